/*
 * Gives the Robolectric tests a common setup. Each test starts a QuizServer on a free port and
 * puts its address in the quiz.server system property. It pauses frame callbacks and resets static
 * state: ClickGuard times, the lucky dialog and the first-enter flag. launch() builds HomeActivity
 * and polls until the first question's answers or the empty-network layout appear. Replies arrive
 * on server threads, so waitFor alternates due main-looper work with short real sleeps. stopAll
 * closes any open activity, stops both servers and puts back the AppConfig switches that tests
 * change.
 */
package com.belvalix.answer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalix.answer.home.HomeActivity;
import com.belvalix.answer.home.answer.AnswerFragment;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import com.liquid.box.R;
import ddcg.AppConfig;
import ddcg.ClickGuard;
import ddcg.RewardDialogs;
import quizserver.QuizServer;

/**
 * Shared by the tests: the quiz server stand-in, HomeActivity started as a launcher would, and
 * waiting for replies that arrive from background threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    /**
     * A new server every test; its requests list, filled as requests arrive, is what posted()
     * filters.
     */
    protected QuizServer server;
    /**
     * Null until launch(); stopAll uses it to close an activity the test left running.
     */
    protected ActivityController<HomeActivity> controller;
    protected HomeActivity home;
    /**
     * Set only by replyWith; stopped before each new replyWith and in stopAll.
     */
    private HttpServer fake;
    /** Requests the server of replyWith has answered. */
    protected volatile int fakeHits;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server take a free port; whatever start() returns becomes the
        // quiz.server property the app reads.
        server = new QuizServer(0);
        System.setProperty("quiz.server", server.start());
        // Every media source reports a 30000 ms duration and no preparation delay, so players in
        // the app can prepare and play without real audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        // frames, and so animations, move only as the test moves the clock
        ShadowChoreographer.setPaused(true);
        // ClickGuard keeps its last click times in static fields that outlive a test; zeroing them
        // keeps an earlier test's taps from blocking the first tap here.
        ReflectionHelpers.setStaticField(ClickGuard.class, "lastClickTime", 0L);
        ReflectionHelpers.setStaticField(ClickGuard.class, "lastViewClickTime", 0L);
        // a new app process: no dialog is left over from an earlier test's activity
        RewardDialogs.luckyDialog = null;
        // Marks first entry as done so the welcome dialog stays away; tests of that dialog remove
        // this key before launching.
        prefs("file_user_data").edit().putBoolean("is_first_enter_home", false).commit();
    }

    @After
    public void stopAll() {
        // Tests may already have destroyed the activity through close() or restart(); the check
        // keeps teardown from driving it a second time.
        if (controller != null && !controller.get().isDestroyed()) {
            close();
        }
        server.stop();
        stopFake();
        // These AppConfig fields are static and survive between tests in one JVM, so each one a
        // test may set goes back to null or 0.
        AppConfig.endText = null;
        AppConfig.noviceMode = 0;
        AppConfig.reviewMode = 0;
        AppConfig.barrageFlagA = 0;
    }

    protected static android.content.SharedPreferences prefs(String file) {
        return org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    protected void logIn() {
        // Only the saved flag is set, with no request; tests set it before launch or between taps
        // to get past the login dialog.
        prefs("file_user_data").edit().putBoolean("key_is_login", true).commit();
    }

    /** Starts HomeActivity and waits for the first song's answers. */
    protected HomeActivity launch() {
        // setup() runs create, start, postCreate and resume, and makes the activity visible, as a
        // launcher start would.
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        // Four rows means the first question arrived; the empty-network layout means the request
        // failed, so a bad reply also returns instead of timing out.
        waitFor(() -> answers().getChildCount() == 4 || view(R.id.layout_net_empty).getVisibility() == View.VISIBLE);
        return home;
    }

    /** Closes the app and starts it again. */
    protected void restart() {
        close();
        launch();
    }

    protected void close() {
        // Runs pause, stop and destroy in that order, as leaving the app would.
        controller.pause().stop().destroy();
    }

    protected AnswerFragment fragment() {
        return (AnswerFragment) home.getFragmentManager().findFragmentById(R.id.answer_fragment);
    }

    /** Runs main-thread work that is due, through the next frame. */
    protected void idle() {
        // 20 ms of clock covers one frame at about 60 fps (16.7 ms), so posted work and one frame
        // callback both run while the choreographer is paused.
        idleFor(20);
    }

    protected void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs main-thread work until the condition holds, as replies arrive. */
    protected void waitFor(BooleanSupplier condition) {
        // Up to 500 rounds of 20 ms clock and 10 ms real sleep: at least 5 s of wall time and 10 s
        // of looper clock before it fails.
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The real sleep gives server and HTTP threads time to deliver, which advancing
                // the paused looper clock does not do.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last check after the loop, so running out of rounds fails with "timed out" instead
        // of returning quietly.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Waits until the server has handled n requests to the path, and their replies have run. */
    protected List<Map<String, String>> waitPosted(final String path, final int n) {
        // A request can be recorded before its reply reaches the app; the 50 ms sleep and idle let
        // that reply's main-thread callbacks run first.
        waitFor(() -> posted(path).size() >= n);
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        idle();
        return posted(path);
    }

    protected List<Map<String, String>> posted(String path) {
        List<Map<String, String>> list = new ArrayList<>();
        // server.requests is also filled on server threads, so it is read under its own lock and
        // copied for the caller.
        synchronized (server.requests) {
            for (Map<String, String> request : server.requests) {
                if (path.equals(request.get("path"))) {
                    list.add(request);
                }
            }
        }
        return list;
    }

    /** A tap a user makes: past the double-tap guard, then the view's click. */
    protected void tap(View view) {
        // 600 ms of clock first takes the tap past ClickGuard's interval from any earlier tap; the
        // assert fails if the view has no click listener.
        idleFor(600);
        assertTrue(view.performClick());
        idle();
    }

    protected void tap(int id) {
        tap(view(id));
    }

    protected <T extends View> T view(int id) {
        return home.findViewById(id);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected ViewGroup answers() {
        return view(R.id.recycler_question);
    }

    /** Index of the row that shows the given answer, once it shows. */
    protected int row(final String name) {
        // An array so the lambda can store the index; if a name appears twice, the last matching
        // row wins.
        final int[] found = {-1};
        waitFor(() -> {
            for (int i = 0; i < answers().getChildCount(); i++) {
                // Every row is taken to be a TextView; a row of another type throws
                // ClassCastException.
                if (((TextView) answers().getChildAt(i)).getText().toString().equals(name)) {
                    found[0] = i;
                }
            }
            return found[0] >= 0;
        });
        return found[0];
    }

    protected void tapAnswer(String name) {
        tap(answers().getChildAt(row(name)));
    }

    protected AlertDialog dialog() {
        // Robolectric keeps the latest dialog even after it is dismissed, so callers check
        // isShowing where that matters.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected String dialogText() {
        return String.valueOf(shadowOf(dialog()).getMessage());
    }

    protected void waitTitle(String title) {
        // String.valueOf turns a null title into "null" instead of throwing, so the poll simply
        // keeps waiting.
        waitFor(() -> dialog() != null && dialog().isShowing() && title.equals(String.valueOf(shadowOf(dialog()).getTitle())));
    }

    protected void waitToast(String text) {
        waitFor(() -> text.equals(toast()));
    }

    protected View tab(int index) {
        return ((ViewGroup) view(R.id.bottom_navigation)).getChildAt(index);
    }

    protected void press(int button) {
        tap(dialog().getButton(button));
    }

    protected String toast() {
        // Null until a toast has shown; waitToast calls equals on the expected text, so null never
        // matches.
        return ShadowToast.getTextOfLatestToast();
    }

    protected boolean tracked(String event, String params) {
        // A match needs the event name followed by a space, so a longer event sharing the prefix
        // does not count; params only has to appear somewhere, and an empty string always matches.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EventTracker")) {
            if (item.msg.startsWith(event + " ") && item.msg.contains(params)) {
                return true;
            }
        }
        return false;
    }

    /** Points the app at a server that gives every path the same reply. */
    protected void replyWith(String body) throws Exception {
        replyWith(body.getBytes(StandardCharsets.UTF_8));
    }

    protected void replyWith(final byte[] bytes) throws Exception {
        stopFake();
        // Port 0 picks a free port, and a backlog of 0 leaves the queue size to the system.
        fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fake.createContext("/", exchange -> {
            // The length is the byte count, which differs from the string length for non-ASCII
            // bodies: each Chinese character takes 3 bytes in UTF-8.
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
            // Runs on the HttpServer's thread; the field is volatile so the test thread sees the
            // new count.
            fakeHits++;
        });
        fake.start();
        // Replaces the address set in startServer; the next test's startServer sets it again.
        System.setProperty("quiz.server", "http://127.0.0.1:" + fake.getAddress().getPort());
    }

    protected void stopFake() {
        if (fake != null) {
            // A delay of 0 stops at once without waiting for open exchanges.
            fake.stop(0);
        }
    }
}
