/*
 * Read-only reply wrapper holding a numeric code and a data object with a level number and a
 * reward string. getData returns null until filled, so callers check it.
 */
package com.belvalix.answer.home.answer.entity;

/**
 * Reply of envelopes/get_level_envelopes.
 */
public class LevelEnvelopesEntry {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int level;
        private String reward;

        public int getLevel() {
            return level;
        }

        public String getReward() {
            return reward;
        }
    }
}
