/*
 * A static flag shared across the app, true until some code sets it false.
 */
package com.belvalix.answer.home.video;

public class AnswerVideoPlayer {
    /**
     * Whether the answer page is the one the user sees.
     */
    public static boolean isAnswerPageVisible = true;
}
