/*
 * Robolectric tests of the home page title area: login and cash display, the lucky icon and tab
 * badges, the timed red packet, the level and sign-in entries, the withdraw button, the tip popup
 * and the novice withdraw dialog. Tests set reply fields with server.extra or canned bodies with
 * replyWith before acting. They then wait for views or requests to change instead of asserting at
 * once, since replies arrive asynchronously.
 */
package com.belvalix.answer;

import static quizserver.QuizServer.map;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.animation.AnimatorSet;
import android.view.View;
import android.widget.TextView;

import com.liquid.box.R;
import com.liquid.box.message.AnswerRefreshMessageEvent;
import com.liquid.box.message.PersonRefreshMessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import ddcg.AccountManager;

public class AccountTitleTest extends AppHarness {

    /**
     * EventBus subscriber that records every PersonRefreshMessageEvent posted while it is
     * registered, so a test can check code and isGet afterwards.
     */
    public static class Heard {
        final List<PersonRefreshMessageEvent> events = new ArrayList<>();

        @Subscribe
        public void on(PersonRefreshMessageEvent event) {
            events.add(event);
        }
    }

    /**
     * Polls until the cash label shows exactly the given text, unit included.
     */
    private void waitCash(String cash) {
        waitFor(() -> text(R.id.cash_tv).equals(cash));
    }

    @Test
    public void loginReloadsTheSongShowsTheCashAndLastsAcrossARestart() {
        launch();
        // A logged-out tap on an answer opens the login dialog, and its positive button logs in.
        tapAnswer("晚风");
        press(BUTTON_POSITIVE);
        assertTrue(AccountManager.getInstance().isLoggedIn());
        // Logging in is expected to cause a second question request, after which the cash label
        // shows the account's 123元.
        waitPosted("/game/get_question", 2);
        waitCash("123元");
        // After a restart the login must persist, and the account info is requested again, making
        // two such requests in all.
        restart();
        assertTrue(AccountManager.getInstance().isLoggedIn());
        waitPosted("/user/account_info", 2);
    }

    @Test
    public void cashIsWholeYuanUpToTenThousandAndWanAbove() {
        logIn();
        // Exactly 10000 is still shown in whole yuan; 25000 switches to wan with two decimals,
        // 25000 / 10000 = 2.50, giving 2.50万元.
        server.extra.put("/user/account_info", map("cash", 10000));
        launch();
        waitCash("10000元");
        server.extra.put("/user/account_info", map("cash", 25000));
        AccountManager.getInstance().refreshAccountInfo();
        waitCash("2.50万元");
    }

    @Test
    public void luckyIconPulsesOnlyForCanLuckOneAndTabBadgesRefresh() {
        logIn();
        // can_luck 1 should show the lucky entry and start its pulse, and task_red_point 3 should
        // put "3" on the badge of tab 1.
        server.extra.put("/user/account_info", map("can_luck", 1, "task_red_point", 3));
        launch();
        waitFor(() -> view(R.id.to_get_money).getVisibility() == View.VISIBLE);
        // The animator is read by reflection from the title view's pulseAnimatorSet field.
        AnimatorSet pulse = ReflectionHelpers.getField(view(R.id.title_view), "pulseAnimatorSet");
        assertTrue(pulse.isRunning());
        assertEquals("3", ((TextView) tab(1).findViewById(R.id.red_point_tv)).getText().toString());
        // Any can_luck other than 1, here 2, should hide the lucky entry again after a refresh.
        server.extra.put("/user/account_info", map("can_luck", 2));
        AccountManager.getInstance().refreshAccountInfo();
        waitFor(() -> view(R.id.to_get_money).getVisibility() == View.GONE);
    }

    @Test
    public void redPacketCountsDownIsClaimedOnceAndThenTellsHowManySongsToGo() throws Exception {
        logIn();
        launch();
        assertEquals("点击领取", text(R.id.tv_timer_red));
        // After 10 seconds the countdown should read 00:49 or 00:50; both are accepted because the
        // tick may fall on either side of the boundary.
        idleFor(10000);
        assertTrue(text(R.id.tv_timer).matches("\\(00:(49|50)\\)"));
        tap(R.id.lay_circle_red);
        waitTitle("恭喜获得限时奖励");
        assertEquals("0.30元", dialogText());
        // A second tap is expected to end in the network-error toast, and so is a tap answered
        // with an unparsable body.
        tap(R.id.lay_circle_red);
        waitToast("网络异常，请稍后再试");
        // Clears recorded toasts so that the next wait cannot match the previous toast.
        ShadowToast.reset();
        replyWith("not json");
        tap(R.id.lay_circle_red);
        waitToast("网络异常，请稍后再试");
        // 10 s plus 51 s passes the end of the countdown, after which the packet should say how
        // many songs remain and hide the timer.
        idleFor(51000);
        assertEquals("5题之后\n大额奖励", text(R.id.tv_timer_red));
        assertEquals(View.GONE, view(R.id.tv_timer).getVisibility());
        tap(R.id.lay_circle_red);
        assertEquals("5题之后可以领取大额奖励", toast());
        // Exactly one request reached the canned reply, the one answered with the unparsable body.
        assertEquals(1, fakeHits);
    }

    @Test
    public void refreshEventTwoSetsTheRedPacketNotCollectedAndBroadcastsIt() {
        launch();
        Heard heard = new Heard();
        EventBus.getDefault().register(heard);
        // EventBus delivers to default-mode subscribers on the posting thread, so the event is
        // recorded before unregister. Code 2 should reset the packet to its not-collected text and
        // send one PersonRefreshMessageEvent with code 11 and isGet 0.
        EventBus.getDefault().post(new AnswerRefreshMessageEvent(2));
        EventBus.getDefault().unregister(heard);
        assertEquals("5题之后\n大额奖励", text(R.id.tv_timer_red));
        assertEquals(11, heard.events.get(0).code);
        assertEquals(0, heard.events.get(0).isGet);
    }

    @Test
    public void levelAndMoneyEntriesOpenTheirDialogsForCodeOneOnly() throws Exception {
        launch();
        // While logged out, the level entry opens the login dialog instead of its own.
        tap(R.id.lay_level_up);
        waitTitle("登录");
        logIn();
        tap(R.id.lay_level_up);
        waitTitle("等级红包");
        tap(R.id.lay_money);
        waitTitle("签到赚钱");
        // With the default reply, the sign-in dialog shows 1 day and a reward of 0.1元.
        assertEquals("已签到1天，奖励0.1元", dialogText());
        // Replies with code 0 should open no new dialog: after both requests are served, the
        // dialog on top is still the earlier sign-in one.
        replyWith("{\"code\":0}");
        tap(R.id.lay_level_up);
        tap(R.id.lay_money);
        waitFor(() -> fakeHits == 2);
        idle();
        assertTrue(dialogText().startsWith("已签到"));
    }

    @Test
    public void withdrawGoesToTheMyTabAndFastRepeatsDoNothing() {
        launch();
        tap(R.id.img_withdraw);
        waitTitle("登录");
        logIn();
        tap(R.id.img_withdraw);
        // Withdraw should hide the current fragment in favour of the my tab.
        assertTrue(fragment().isHidden());
        tab(0).performClick();
        assertFalse(fragment().isHidden());
        // A tap right after switching back to tab 0 counts as a fast repeat and should leave the
        // fragment visible.
        view(R.id.img_withdraw).performClick();
        assertFalse(fragment().isHidden());
    }

    @Test
    public void tipPopShowsTheAccountTextAndComesBackAfterItsDelay() {
        logIn();
        launch();
        // The popup shows the account's tip text; a tap hides it, and it reappears after 10
        // seconds: still hidden at 9 s and visible again at 10 s.
        waitFor(() -> view(R.id.title_tip_pop_view).getVisibility() == View.VISIBLE);
        assertEquals("再答对3题可提现", text(R.id.tips_title_normal));
        tap(R.id.title_tip_pop_view);
        assertEquals(View.INVISIBLE, view(R.id.title_tip_pop_view).getVisibility());
        idleFor(9000);
        assertEquals(View.INVISIBLE, view(R.id.title_tip_pop_view).getVisibility());
        idleFor(1000);
        assertEquals(View.VISIBLE, view(R.id.title_tip_pop_view).getVisibility());
    }

    @Test
    public void noviceExtractDialogAddsCoinsRoundedToTheMoney() {
        logIn();
        // show_novice_extract 1 opens the dialog on launch; its amount is filled in after the
        // dialog appears, hence the wait for 0.62元.
        server.extra.put("/game/get_question", map("show_novice_extract", 1));
        launch();
        waitTitle("新人提现");
        TextView content = dialog().findViewById(com.video.box.R.id.content);
        waitFor(() -> content.getText().toString().equals("当前可提现0.62元"));
    }
}
