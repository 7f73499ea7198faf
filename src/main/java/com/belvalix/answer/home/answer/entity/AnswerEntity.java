/*
 * Two read-only fields, is_right as an int flag and reward kept as text, filled from the parsed
 * reply; nothing here sets them.
 */
package com.belvalix.answer.home.answer.entity;

/**
 * Data of the game/submit_answer reply.
 */
public class AnswerEntity {
    private int is_right;
    private String reward;

    public int getIs_right() {
        return is_right;
    }

    public String getReward() {
        return reward;
    }
}
