/*
 * Robolectric tests of the answer page: header and title binding, question text sizing, right and
 * wrong answers and the dialogs that follow, login gating, submit and load failures, double taps,
 * the offline state and the end of the song list. Requests recorded by the test server are read
 * with waitPosted and posted, and both MusicManager instances are checked for what is playing.
 */
package com.belvalix.answer;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.belvalix.answer.customview.MusicHeaderView;
import com.belvalix.answer.home.answer.AnswerFragment;
import com.belvalix.answer.home.answer.entity.QuestionEntity;
import com.google.gson.Gson;
import com.liquid.box.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;

import ddcg.MusicManager;

public class AnswerPageTest extends AppHarness {

    /**
     * A question counts as loaded only when its title and all four answer rows are on screen.
     */
    private void waitQuestion(final String question) {
        waitFor(() -> text(R.id.tv_question_title).equals(question) && answers().getChildCount() == 4);
    }

    /**
     * dialog() may be null before any dialog exists, so it is checked first; contains lets the
     * message carry extra text.
     */
    private void waitDialog(final String message) {
        waitFor(() -> dialog() != null && dialog().isShowing() && dialogText().contains(message));
    }

    /**
     * Reads the title view's canUpdateCoin flag by reflection; tests expect it false while a
     * result dialog is open and true after a button is pressed.
     */
    private boolean coinUpdates() {
        return ReflectionHelpers.getField(view(R.id.title_view), "canUpdateCoin");
    }

    @Test
    public void songFillsHeaderLotteryAndTitle() {
        // Before login the header and title areas show zeros and default labels, and the show
        // event is tracked with the song id m101.
        launch();
        assertEquals("0", text(R.id.tv_music_level));
        assertEquals("0", text(R.id.tv_total_music));
        assertEquals("0.0%", text(R.id.tv_progress));
        assertEquals("0", text(R.id.tv_progress2));
        assertEquals("/5", text(R.id.tv_progress_all));
        assertEquals("幸运日", text(R.id.tv_lottery));
        assertEquals("点击领取", text(R.id.tv_timer_red));
        assertEquals("0.0%", text(R.id.tv_level_up_progress));
        assertEquals("已签到0天", text(R.id.tv_money_progress));
        assertTrue(tracked("b_answer_show", "musicId=m101"));
    }

    @Test
    public void questionTextShrinksPastTwentyThirtyAndFortyCharacters() {
        launch();
        MusicHeaderView header = view(R.id.music_header_view);
        // Paired by index: 20 characters keep 19sp, 21 give 18sp, 31 give 17sp and 41 give 16sp,
        // so each step down starts one past a multiple of ten.
        float[] expected = {19, 18, 17, 16};
        int[] lengths = {20, 21, 31, 41};
        for (int i = 0; i < lengths.length; i++) {
            // Builds a string of the given length by replacing every NUL in a fresh char array.
            String question = new String(new char[lengths[i]]).replace('\0', '歌');
            header.bindData(home, new Gson().fromJson("{subject_info:{question:'" + question + "'}}", QuestionEntity.DataBean.class));
            // Text size is in pixels, so the expected sp is converted with the activity's display
            // metrics and compared within 0.01.
            assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, expected[i],
                    home.getResources().getDisplayMetrics()), header.questionTitle.getTextSize(), 0.01f);
        }
    }

    @Test
    public void rightAnswerIsJudgedRewardedAndLeadsToTheNextSong() {
        logIn();
        launch();
        waitFor(() -> text(R.id.cash_tv).equals("123元"));
        idleFor(600);
        long now = System.currentTimeMillis();
        // The times are stored 125.9 s and 65.9 s in the past. The extra 900 ms leaves room for
        // time to pass before the submit without changing the whole-second values of 125 and 60
        // that the request must carry.
        prefs("adx_sdk").edit().putLong("local_used_time", now - 125900).putLong("agreement_time", now - 65900).commit();
        answers().getChildAt(row("月光小夜曲")).performClick();
        Map<String, String> sent = waitPosted("/game/submit_answer", 1).get(0);
        assertEquals("101", sent.get("question_id"));
        assertEquals("a101", sent.get("answer_id"));
        assertEquals("125", sent.get("local_used_time"));
        assertEquals("60", sent.get("agreement_time"));
        waitDialog("1200金币");
        // The correct-answer tracking event should report a correct count of 1 and a total count
        // of 0.
        assertTrue(tracked("b_submit_correct", "correct_count=1"));
        assertTrue(tracked("b_submit_correct", "total_count=0"));

        press(BUTTON_POSITIVE);
        waitQuestion("听前奏猜歌名，这首在雨天里最常被人想起的老歌叫什么？");
        // The coin sound plays on the sound instance while the song instance is silent.
        assertTrue(MusicManager.getSoundInstance().isPlaying());
        assertEquals(View.VISIBLE, view(R.id.lottie_coin).getVisibility());
        assertFalse(MusicManager.getInstance().isPlaying());
        // After one second the coin animation has gone, the title coin icon animates and the cash
        // reads 135元; the next song starts about half a second later.
        idleFor(1000);
        assertEquals(View.GONE, view(R.id.lottie_coin).getVisibility());
        assertNotNull(view(R.id.title_left_no_gold).getAnimation());
        assertEquals("135元", text(R.id.cash_tv));
        idleFor(500);
        assertTrue(MusicManager.getInstance().isPlaying());
    }

    @Test
    public void doubleRewardAlsoLoadsTheNextSongWithTheCoinEffect() {
        logIn();
        launch();
        tapAnswer("月光小夜曲");
        waitDialog("1200金币");
        // The neutral button is the doubled reward and must load the next song with the same coin
        // effect.
        press(BUTTON_NEUTRAL);
        waitQuestion("听前奏猜歌名，这首在雨天里最常被人想起的老歌叫什么？");
        assertTrue(MusicManager.getSoundInstance().isPlaying());
        assertEquals(View.VISIBLE, view(R.id.lottie_coin).getVisibility());
        // Leaves and closes the page while the coin effect is still pending, then idles past it so
        // its delayed work runs with the page gone; the test passes if nothing throws.
        home.onBackPressed();
        close();
        idleFor(1000);
    }

    @Test
    public void wrongAnswerOffersTheSameSongAfterAVideoOrTheNextOne() {
        logIn();
        launch();
        tapAnswer("晚风");
        waitDialog("正确答案：月光小夜曲");
        // Coin updates are off while the result dialog shows and back on once a button is pressed,
        // in both branches.
        assertFalse(coinUpdates());
        press(BUTTON_POSITIVE);
        assertTrue(coinUpdates());
        // The revive request is the second question request and carries is_relive 1 with the same
        // question id 101, bringing back the first song's question.
        Map<String, String> relive = waitPosted("/game/get_question", 2).get(1);
        assertEquals("1", relive.get("is_relive"));
        assertEquals("101", relive.get("question_id"));
        waitQuestion("这首歌的歌名是什么？");

        tapAnswer("晚风");
        waitDialog("正确答案：月光小夜曲");
        assertFalse(coinUpdates());
        // The negative button skips to the next song instead of reviving.
        press(BUTTON_NEGATIVE);
        assertTrue(coinUpdates());
        waitQuestion("听前奏猜歌名，这首在雨天里最常被人想起的老歌叫什么？");
    }

    @Test
    public void pageViewMadeAgainStillActsOnTheResultDialog() {
        logIn();
        // Hosts the page in a plain activity and detaches and reattaches it, so the fragment
        // builds its view a second time. The result dialog's button must still act, shown by the
        // third question request.
        ActivityController<Activity> hostController = Robolectric.buildActivity(Activity.class).setup();
        Activity host = hostController.get();
        AnswerFragment page = new AnswerFragment();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        host.getFragmentManager().beginTransaction().detach(page).commitNow();
        host.getFragmentManager().beginTransaction().attach(page).commitNow();
        ViewGroup list = page.getView().findViewById(R.id.recycler_question);
        waitFor(() -> list.getChildCount() == 4);
        tap(list.getChildAt(0));
        waitFor(() -> dialog() != null && dialog().isShowing());
        press(BUTTON_POSITIVE);
        waitPosted("/game/get_question", 3);
        // Tears down the host activity so it does not outlive the test.
        hostController.pause().stop().destroy();
    }

    @Test
    public void loggedOutTapOpensLoginAndPostsNothing() {
        launch();
        tapAnswer("月光小夜曲");
        // The shadow exposes the AlertDialog title, which must be the login dialog's, and no
        // answer may be submitted.
        assertEquals("登录", shadowOf(dialog()).getTitle().toString());
        assertTrue(posted("/game/submit_answer").isEmpty());
    }

    @Test
    public void submitFailuresShowTheServerMessageDataErrorOrNetworkError() throws Exception {
        logIn();
        launch();
        // Three failures in turn: code 0 with a message shows that message, an unparsable body
        // shows the data-error text, and a stopped server shows the network-error text.
        replyWith("{\"code\":0,\"message\":\"答题太快了\"}");
        tapAnswer("晚风");
        waitDialog("答题太快了");
        replyWith("not json");
        tapAnswer("晚风");
        waitDialog("数据异常");
        stopFake();
        tapAnswer("晚风");
        waitDialog("网络异常");
    }

    @Test
    public void secondTapWhileSubmittingPostsNothing() throws Exception {
        logIn();
        launch();
        idleFor(600);
        answers().getChildAt(0).performClick();
        // Moving the clock 600 ms ahead between taps means a rejection cannot come only from the
        // two taps being close in time.
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        answers().getChildAt(1).performClick();
        waitPosted("/game/submit_answer", 1);
        // Waits 200 ms of real time after the first submit is seen, so a late second request would
        // have arrived before the count.
        Thread.sleep(200);
        assertEquals(1, posted("/game/submit_answer").size());
    }

    @Test
    public void noNetworkShowsTheEmptyStateWhoseTapLoadsAgain() {
        // Saves the real active network, clears it so the page starts offline, and restores it
        // before the retry tap.
        ConnectivityManager manager = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        ShadowConnectivityManager connectivity = shadowOf(manager);
        connectivity.setActiveNetworkInfo(null);
        launch();
        assertEquals(View.VISIBLE, view(R.id.layout_net_empty).getVisibility());
        assertTrue(posted("/game/get_question").isEmpty());
        connectivity.setActiveNetworkInfo(network);
        tap(R.id.layout_net_empty);
        Map<String, String> sent = waitPosted("/game/get_question", 1).get(0);
        // A fresh load sends empty is_relive and question_id, unlike the revive request.
        assertEquals("", sent.get("is_relive"));
        assertEquals("", sent.get("question_id"));
        waitPosted("/user/account_info", 1);
        waitQuestion("这首歌的歌名是什么？");
        assertEquals(View.GONE, view(R.id.layout_net_empty).getVisibility());
    }

    @Test
    public void loadFailuresShowTheEmptyStateOrToastTheMessage() throws Exception {
        // With the server stopped, the first load fails into the empty state. Afterwards, code 0
        // with a message toasts that message, and code 0 without one toasts 请重试.
        server.stop();
        launch();
        assertEquals(View.VISIBLE, view(R.id.layout_net_empty).getVisibility());
        replyWith("{\"code\":0,\"message\":\"维护中\"}");
        tap(R.id.layout_net_empty);
        waitFor(() -> "维护中".equals(toast()));
        replyWith("{\"code\":0}");
        tap(R.id.layout_net_empty);
        waitFor(() -> "请重试".equals(toast()));
    }

    @Test
    public void whenTheSongsRunOutTheEndTextReplacesTheList() {
        logIn();
        launch();
        String[] wrong = {"晚风", "雨夜", "远方", "长街"};
        for (int i = 0; i < wrong.length; i++) {
            // Four wrong answers, each skipped; the first question request came from launch, so
            // skip i waits for request i + 2, reaching 5 after the fourth.
            tapAnswer(wrong[i]);
            waitDialog("正确答案");
            press(BUTTON_NEGATIVE);
            waitPosted("/game/get_question", i + 2);
        }
        // Once the songs run out, a behaviors config request follows, and the end text replaces
        // the answer list and the lottery block.
        waitPosted("/behaviors/config", 1);
        assertEquals(View.VISIBLE, view(R.id.tv_end_text).getVisibility());
        assertTrue(text(R.id.tv_end_text).contains("今天的歌曲都猜完了"));
        assertEquals(View.GONE, answers().getVisibility());
        assertEquals(View.GONE, view(R.id.lay_lottery2).getVisibility());
    }
}
