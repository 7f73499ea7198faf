/*
 * Checks the first screen after launch: the question title, four different answer names including
 * the expected song, and is_relive "0" on the first get_question request.
 */
package com.belvalix.answer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.liquid.box.R;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

public class AppStartTest extends AppHarness {

    @Test
    public void startShowsFirstSongWithItsFourAnswers() {
        launch();
        assertEquals("这首歌的歌名是什么？", text(R.id.tv_question_title));
        Set<String> names = new HashSet<>();
        for (int i = 0; i < answers().getChildCount(); i++) {
            names.add(((TextView) answers().getChildAt(i)).getText().toString());
        }
        // Collected in a set, so a repeated answer would bring the count below four.
        assertEquals(4, names.size());
        assertTrue(names.contains("月光小夜曲"));
        assertEquals("0", posted("/game/get_question").get(0).get("is_relive"));
    }
}
