/*
 * Read-only wrapper around a list of days, each with a title and a reward string. getData hands
 * back the list itself, which is null if never filled.
 */
package com.belvalix.answer.home.answer.entity;

import java.util.List;

/**
 * Reply of reward/lucky_day_info: the lucky days with their rewards.
 */
public class LuckListEntry {
    private List<DayBean> data;

    public List<DayBean> getData() {
        return data;
    }

    public static class DayBean {
        private String title;
        private String reward;

        public String getTitle() {
            return title;
        }

        public String getReward() {
            return reward;
        }
    }
}
