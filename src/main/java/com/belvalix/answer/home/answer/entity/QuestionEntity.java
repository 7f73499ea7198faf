/*
 * Read-only model of one question reply. The top-level data object carries the question id, level
 * and game counters, several int and boolean switches, and nested objects for the subject and its
 * wrong answers, the icon, circle, level and clock blocks, and the scrolling messages. Nothing
 * here writes a field, so every value comes from the parsed reply. Object and list getters can
 * return null, so callers check them before use.
 */
package com.belvalix.answer.home.answer.entity;

import java.util.List;

/**
 * Reply of game/get_question; field names are the JSON keys.
 */
public class QuestionEntity {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Fields mirror the reply one to one. The ints hold flags and counts as the server sends them,
     * while continuous_win, continuous_content and next_extract arrive as text and are not parsed
     * here.
     */
    public static class DataBean {
        private int question_id;
        private String music_id;
        private int total_game_count;
        private int game_level;
        private SubjectInfoBean subject_info;
        /**
         * if_hard and is_red_guide are booleans, unlike the int flags beside them; their getters
         * are getIf_hard and isIs_red_guide.
         */
        private boolean if_hard;
        private int show_market_guide;
        private boolean is_red_guide;
        private int show_novice_extract;
        private DayIconBean day_icon;
        private CircleRedBean circle_red;
        private LevelRedBean level_red;
        private ClockInfoBean clock_info;
        private String continuous_win;
        private String continuous_content;
        private int can_luck;
        private int can_luck_level;
        private int next_luck_level;
        private String next_extract;
        /**
         * Each entry's content feeds BarrageView.setMessages, which walks every entry, so the list
         * handed to it must not be null.
         */
        private List<ScrollMsgListBean> scroll_msg_list;

        public int getQuestion_id() {
            return question_id;
        }

        public String getMusic_id() {
            return music_id;
        }

        public int getTotal_game_count() {
            return total_game_count;
        }

        public int getGame_level() {
            return game_level;
        }

        public SubjectInfoBean getSubject_info() {
            return subject_info;
        }

        public boolean getIf_hard() {
            return if_hard;
        }

        public int getShow_market_guide() {
            return show_market_guide;
        }

        public boolean isIs_red_guide() {
            return is_red_guide;
        }

        public int getShow_novice_extract() {
            return show_novice_extract;
        }

        public DayIconBean getDay_icon() {
            return day_icon;
        }

        public CircleRedBean getCircle_red() {
            return circle_red;
        }

        public LevelRedBean getLevel_red() {
            return level_red;
        }

        public ClockInfoBean getClock_info() {
            return clock_info;
        }

        public String getContinuous_win() {
            return continuous_win;
        }

        public String getContinuous_content() {
            return continuous_content;
        }

        public int getCan_luck() {
            return can_luck;
        }

        public int getCan_luck_level() {
            return can_luck_level;
        }

        public int getNext_luck_level() {
            return next_luck_level;
        }

        public String getNext_extract() {
            return next_extract;
        }

        /**
         * Returns the list itself, not a copy, so any change to it is seen by every holder of this
         * object.
         */
        public List<ScrollMsgListBean> getScroll_msg_list() {
            return scroll_msg_list;
        }

        /**
         * The subject being asked: its id, name, question text, a play URL and a list of wrong
         * answers.
         */
        public static class SubjectInfoBean {
            private String _id;
            private String subject_name;
            private String question;
            private String play_url;
            private List<ErrorAnswerBean> error_answer;

            public String get_id() {
                return _id;
            }

            public String getSubject_name() {
                return subject_name;
            }

            public String getQuestion() {
                return question;
            }

            public String getPlay_url() {
                return play_url;
            }

            public List<ErrorAnswerBean> getError_answer() {
                return error_answer;
            }

            /**
             * Has the same three keys as AnswerModule's id, name and mask, but no wrong_status.
             */
            public static class ErrorAnswerBean {
                private String answer_id;
                private String answer_name;
                private int wrong_mask;

                public String getAnswer_id() {
                    return answer_id;
                }

                public String getAnswer_name() {
                    return answer_name;
                }

                public int getWrong_mask() {
                    return wrong_mask;
                }
            }
        }

        public static class DayIconBean {
            private String bottom_desc;
            private int icon_status;

            public String getBottom_desc() {
                return bottom_desc;
            }

            public int getIcon_status() {
                return icon_status;
            }
        }

        /**
         * Its three values have the same names and types as PersonRefreshMessageEvent's isGet,
         * redTtl and deltaCount.
         */
        public static class CircleRedBean {
            private int is_get;
            private long red_ttl;
            private int delta_count;

            public int getIs_get() {
                return is_get;
            }

            public long getRed_ttl() {
                return red_ttl;
            }

            public int getDelta_count() {
                return delta_count;
            }
        }

        /**
         * advance is a float, unlike the other numbers in this reply, so it keeps fractional
         * values.
         */
        public static class LevelRedBean {
            private float advance;
            private String desc;
            private int status;

            public float getAdvance() {
                return advance;
            }

            public String getDesc() {
                return desc;
            }

            public int getStatus() {
                return status;
            }
        }

        public static class ClockInfoBean {
            private String l_desc;

            public String getL_desc() {
                return l_desc;
            }
        }

        /**
         * Carries only the text. BarrageView copies it into its own list, so later changes here do
         * not reach a running barrage.
         */
        public static class ScrollMsgListBean {
            private String content;

            public String getContent() {
                return content;
            }
        }
    }
}
