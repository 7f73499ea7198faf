/*
 * Mutable answer row that AnswerListAdapter reads only for answer_name. The id and name can be
 * read back, while wrong_status and wrong_mask can only be written. answer_id, answer_name and
 * wrong_mask match the fields of QuestionEntity's ErrorAnswerBean.
 */
package com.belvalix.answer.home.answer.entity;

/**
 * One answer row; wrong_status 1 is wrong, 0 right.
 */
public class AnswerModule {
    private String answer_id;
    private String answer_name;
    private int wrong_status;
    private int wrong_mask;

    public String getAnswer_id() {
        return answer_id;
    }

    public void setAnswer_id(String answer_id) {
        this.answer_id = answer_id;
    }

    public String getAnswer_name() {
        return answer_name;
    }

    public void setAnswer_name(String answer_name) {
        this.answer_name = answer_name;
    }

    public void setWrong_status(int wrong_status) {
        this.wrong_status = wrong_status;
    }

    public void setWrong_mask(int wrong_mask) {
        this.wrong_mask = wrong_mask;
    }
}
