/*
 * Read-only reply wrapper pairing a numeric code with a data object of a day count and a reward
 * string. It has the same shape as LevelEnvelopesEntry, with days in place of level.
 */
package com.belvalix.answer.home.answer.entity;

/**
 * Reply of clock/clock_info.
 */
public class MakeMoneyEntry {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int days;
        private String reward;

        public int getDays() {
            return days;
        }

        public String getReward() {
            return reward;
        }
    }
}
