/*
 * Drives the home page header and the events it reacts to: the head icon, barrage, win streak,
 * lucky progress, guides, first-entry and novice dialogs, and the lottery entry. Each test
 * launches HomeActivity through AppHarness and changes replies through server.extra or AppConfig
 * switches, or posts EventBus events directly. It then checks views, saved preferences, dialog
 * titles, logged tracking events and recorded requests. Dialogs are found by title. An unchanged
 * count of ShadowDialog's shown dialogs proves that a repeated trigger opened nothing new.
 */
package com.belvalix.answer;

import static quizserver.QuizServer.map;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.belvalix.answer.customview.BarrageView;
import com.belvalix.answer.customview.MusicHeaderView;
import com.belvalix.answer.home.answer.entity.QuestionEntity;
import com.google.gson.Gson;
import com.liquid.box.R;
import com.liquid.box.message.AnswerRefreshMessageEvent;
import com.liquid.box.message.BarrageMessageEvent;
import com.liquid.box.message.PersonRefreshMessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import ddcg.AppConfig;
import ddcg.MusicManager;

public class HeaderEventsTest extends AppHarness {

    /**
     * Gives the drawable resource a background was created from, so icon swaps compare directly
     * with R.drawable ids.
     */
    private int drawable(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /**
     * The activity's content root; an overlay added over the page shows up as a second child.
     */
    private ViewGroup content() {
        return home.findViewById(android.R.id.content);
    }

    @Test
    public void headTapOpensLevelDialogOrLoginAndNothingInReviewMode() {
        launch();
        // Logged out, a head tap only asks for login.
        tap(R.id.lay_head);
        waitTitle("登录");
        logIn();
        tap(R.id.lay_head);
        waitTitle("等级红包");
        assertEquals("Lv.1 奖励0.5元", dialogText());
        AppConfig.reviewMode = 1;
        tap(R.id.lay_head);
        // With review mode on, the third tap fetches nothing: the count stays at the one request
        // from the logged-in tap.
        assertEquals(1, posted("/envelopes/get_level_envelopes").size());
    }

    @Test
    public void barrageToggleFlipsSavedSwitchIconAndBarrage() {
        launch();
        BarrageView barrage = view(R.id.barrage_view);
        assertTrue(barrage.isRunning());
        tap(R.id.checkbox_icon);
        // getBoolean defaults to true here, so false proves the tap saved the switch as off.
        assertFalse(prefs("file_user_data").getBoolean("key_barrage_status", true));
        assertEquals(R.drawable.close_persion_barrage, drawable(view(R.id.checkbox_icon)));
        assertEquals(View.GONE, barrage.getVisibility());
        // A pause and resume must not restart a barrage the user turned off.
        controller.pause().resume();
        assertFalse(barrage.isRunning());
        tap(R.id.checkbox_icon);
        assertEquals(R.drawable.open_persion_barrage, drawable(view(R.id.checkbox_icon)));
        assertEquals(View.VISIBLE, barrage.getVisibility());
        // Once switched back on, the barrage follows the lifecycle: stopped on pause, running
        // again on resume.
        controller.pause();
        assertFalse(barrage.isRunning());
        controller.resume();
        assertTrue(barrage.isRunning());
    }

    @Test
    public void barrageShowsTheSongsMessagesInTurnAndAddsNewOnes() {
        launch();
        BarrageView barrage = view(R.id.barrage_view);
        assertEquals("用户5210 刚刚提现了0.3元", barrage.getText().toString());
        // Advancing the clock 2000 ms moves the barrage on to the song's next message.
        idleFor(2000);
        assertEquals("用户1314 连续答对了10首", barrage.getText().toString());
        EventBus.getDefault().post(new BarrageMessageEvent(1, "用户7 刚刚猜对了"));
        // A posted message waits its turn; up to three more 2000 ms steps are allowed before it
        // must show.
        for (int i = 0; i < 3 && !barrage.getText().toString().startsWith("用户7"); i++) {
            idleFor(2000);
        }
        assertEquals("用户7 刚刚猜对了", barrage.getText().toString());
    }

    @Test
    public void barrageStaysOffWhileAServerSwitchIsOn() {
        // Set before launch so the switch is already on when the page starts its barrage.
        AppConfig.barrageFlagA = 1;
        launch();
        assertFalse(((BarrageView) view(R.id.barrage_view)).isRunning());
    }

    @Test
    public void winStreakDigitsRewardTipAndStreakDialog() {
        launch();
        MusicHeaderView header = view(R.id.music_header_view);
        int[] streaks = {4, 5, 15, 30, 50};
        String[] tips = {"", "收益+10%", "收益+20%", "收益+30%", "收益+50%"};
        // Streak 4 shows no tip; 5, 15, 30 and 50 show 10%, 20%, 30% and 50%.
        for (int i = 0; i < streaks.length; i++) {
            header.showNumbers(streaks[i], header.winStreakNumLayout);
            assertEquals(i == 0 ? View.GONE : View.VISIBLE, view(R.id.lay_reward_desc).getVisibility());
            // For streak 4 the tip text is not read; only the hidden layout is checked.
            assertEquals(i == 0 ? "" : tips[i], i == 0 ? "" : text(R.id.tv_reward_desc));
        }
        Gson gson = new Gson();
        // Gson accepts this lenient JSON with unquoted keys and single quotes; '123' gives one
        // digit image per character, sone first and sthree third.
        header.updateWinStreak(gson.fromJson("{total_game_count:3,continuous_win:'123',continuous_content:'连对3首'}", QuestionEntity.DataBean.class));
        assertEquals(R.drawable.sone, drawable(header.winStreakNumLayout.getChildAt(0)));
        assertEquals(R.drawable.sthree, drawable(header.winStreakNumLayout.getChildAt(2)));
        // Same total_game_count and no continuous_content: the three digits from '123' are still
        // shown.
        header.updateWinStreak(gson.fromJson("{total_game_count:3,continuous_win:'7'}", QuestionEntity.DataBean.class));
        assertEquals(3, header.winStreakNumLayout.getChildCount());
        // A new game count with content replaces them, so '7' now shows a single sseven first.
        header.updateWinStreak(gson.fromJson("{total_game_count:4,continuous_win:'7',continuous_content:'连对7首'}", QuestionEntity.DataBean.class));
        assertEquals(R.drawable.sseven, drawable(header.winStreakNumLayout.getChildAt(0)));
        tap(R.id.paird_view);
        waitTitle("连胜奖励");
        assertEquals("连对7首", dialogText());
        // The count of shown dialogs proves the second tap opened no second streak dialog.
        int shown = ShadowDialog.getShownDialogs().size();
        tap(R.id.paird_view);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void luckyProgressAndIconFollowCanLuck() {
        logIn();
        launch();
        assertEquals("0", text(R.id.tv_progress2));
        // Logged in with no lucky level yet, the progress is 0 and the icon only shows a toast.
        tap(R.id.red_cg_icon);
        assertEquals("再猜对3首歌即可提现", toast());
        // server.extra adds fields to later get_question replies; the refresh event makes the page
        // ask again.
        server.extra.put("/game/get_question", map("can_luck", 1, "can_luck_level", 4));
        EventBus.getDefault().post(new AnswerRefreshMessageEvent(1));
        waitFor(() -> view(R.id.red_cg_anim).getVisibility() == View.VISIBLE);
        assertEquals("4", text(R.id.tv_progress2));
        // can_luck_level 4 becomes the progress, shown over a total of 5.
        assertEquals("/5", text(R.id.tv_progress_all));
        tap(R.id.red_cg_anim);
        // Tapping the animated icon leaves the answer page, which hides its fragment.
        assertTrue(fragment().isHidden());
    }

    @Test
    public void levelGuideShowsOnceAndItsRemovalReloadsLevelData() {
        logIn();
        server.extra.put("/game/get_question", map("is_red_guide", true));
        launch();
        idle();
        // The guide overlay is the second child of content, and its first child is a frame drawn
        // over layout_top.
        assertEquals(2, content().getChildCount());
        View frame = ((ViewGroup) content().getChildAt(1)).getChildAt(0);
        View top = view(R.id.layout_top);
        int[] at = new int[2];
        int[] want = new int[2];
        frame.getLocationInWindow(at);
        top.getLocationInWindow(want);
        // The frame must match layout_top in window position and size; the height check rules out
        // both being zero-sized.
        assertArrayEquals(want, at);
        assertTrue(top.getHeight() > 0);
        assertEquals(top.getWidth() + "x" + top.getHeight(), frame.getWidth() + "x" + frame.getHeight());
        // The guide's button removes the overlay and then requests level envelopes again.
        tap(R.id.img_btn);
        assertEquals(1, content().getChildCount());
        waitPosted("/envelopes/get_level_envelopes", 1);
        restart();
        // After a restart with the same reply the guide stays away, so it was remembered as shown.
        assertEquals(1, content().getChildCount());
    }

    @Test
    public void firstEnterDialogShowsOncePerInstallAndKeepsTheMusicOff() {
        // Removing the key undoes the startServer setting so the welcome dialog can show.
        prefs("file_user_data").edit().remove("is_first_enter_home").commit();
        launch();
        waitTitle("欢迎");
        // Music waits until the welcome dialog is accepted.
        assertFalse(MusicManager.getInstance().isPlaying());
        press(BUTTON_POSITIVE);
        waitFor(() -> MusicManager.getInstance().isPlaying());
        restart();
        // The latest dialog is not showing, so the restart brought no new welcome dialog.
        assertFalse(dialog().isShowing());
    }

    @Test
    public void noviceModeSkipsFirstEnterDialogAndGuideAndHidesExtras() {
        AppConfig.noviceMode = 1;
        prefs("file_user_data").edit().remove("is_first_enter_home").commit();
        server.extra.put("/game/get_question", map("is_red_guide", true));
        launch();
        assertTrue(prefs("file_user_data").getBoolean("is_first_enter_home", true));
        // No dialog at all and a single content child: neither the welcome dialog nor the level
        // guide was added.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertEquals(1, content().getChildCount());
        assertEquals(View.GONE, view(R.id.checkbox_icon).getVisibility());
        assertEquals(View.GONE, view(R.id.paird_view).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.lay_lottery2).getVisibility());
    }

    @Test
    public void noviceExtractDialogNeverStacksAndNeedsTheVisiblePage() {
        logIn();
        server.extra.put("/game/get_question", map("show_novice_extract", 1));
        launch();
        waitTitle("新人提现");
        int shown = ShadowDialog.getShownDialogs().size();
        // A second reply that asks again while the dialog is open must not stack another.
        EventBus.getDefault().post(new AnswerRefreshMessageEvent(1));
        waitPosted("/game/get_question", 2);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        dialog().dismiss();
        // After dismissing, switching to the third tab hides the answer page, so a third reply
        // that asks again still opens nothing.
        tab(2).performClick();
        EventBus.getDefault().post(new AnswerRefreshMessageEvent(1));
        waitPosted("/game/get_question", 3);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void marketGuideDialogFollowsTheSong() {
        server.extra.put("/game/get_question", map("show_market_guide", 1));
        launch();
        waitTitle("喜欢猜歌吗");
    }

    @Test
    public void lotteryEntryHidesItsHintTracksAndOpensLuckyDays() {
        launch();
        // Logged out, the lottery entry asks for login first; its hint stays until a logged-in
        // tap.
        tap(R.id.lay_lottery2);
        waitTitle("登录");
        logIn();
        assertEquals(View.VISIBLE, view(R.id.img_guide_item).getVisibility());
        tap(R.id.lay_lottery2);
        assertEquals(View.GONE, view(R.id.img_guide_item).getVisibility());
        // An empty params string matches any message that begins with the event name and a space.
        assertTrue(tracked("u_click_reward_icon", ""));
        waitTitle("幸运日");
        // The dialog's first list row is day one's entry.
        assertEquals("第1天  0.3元（猜对2首）", dialog().getListView().getAdapter().getItem(0));
    }

    @Test
    public void refreshEventsLoadLuckyDaysSwapTheIconPlayCoinsAndTapTheLottery() {
        logIn();
        launch();
        // A PersonRefreshMessageEvent whose first value is 9 opens the lucky-days dialog.
        EventBus.getDefault().post(new PersonRefreshMessageEvent(9, 0, 0, 0));
        waitTitle("幸运日");
        // With the dialog open, a first value of 8 fetches lucky-day data again; the loop counts
        // showing dialogs with that title to prove no second one opened.
        EventBus.getDefault().post(new PersonRefreshMessageEvent(8, 0, 0, 0));
        waitPosted("/reward/lucky_day_info", 2);
        int lucky = 0;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            lucky += shown.isShowing() && "幸运日".equals(String.valueOf(shadowOf((AlertDialog) shown).getTitle())) ? 1 : 0;
        }
        assertEquals(1, lucky);
        dialog().dismiss();
        EventBus.getDefault().post(new PersonRefreshMessageEvent(8, 0, 0, 0));
        // With the dialog closed, these two events leave img_lottery4 showing in place of
        // img_lottery3.
        EventBus.getDefault().post(new AnswerRefreshMessageEvent(3));
        assertEquals(View.INVISIBLE, view(R.id.img_lottery3).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.img_lottery4).getVisibility());
        EventBus.getDefault().post(new AnswerRefreshMessageEvent(4));
        // Event 4 plays the coin sound and shows the coin animation.
        assertTrue(MusicManager.getSoundInstance().isPlaying());
        assertEquals(View.VISIBLE, view(R.id.lottie_coin).getVisibility());
        // 600 ms first, as tap() does, to get past the click guard before event 10 opens the
        // lottery.
        idleFor(600);
        EventBus.getDefault().post(new AnswerRefreshMessageEvent(10));
        // Event 10 fetches lucky-day data a third time and opens the dialog again.
        assertEquals(3, waitPosted("/reward/lucky_day_info", 3).size());
        waitTitle("幸运日");
        dialog().dismiss();
        restart();
        idleFor(600);
        EventBus.getDefault().post(new AnswerRefreshMessageEvent(10));
        waitTitle("幸运日");
        // Three requests before the restart plus this event's one make 4, so launching made no
        // lucky-day request of its own.
        assertEquals(4, posted("/reward/lucky_day_info").size());
        EventBus.getDefault().post(new AnswerRefreshMessageEvent(4));
        // After the restart, event 4 ends with the coin animation gone.
        waitFor(() -> view(R.id.lottie_coin).getVisibility() == View.GONE);
    }
}
