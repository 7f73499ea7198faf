/*
 * Covers the bottom tab bar, the song's music around answers and the activity lifecycle, and the
 * slot reels. Tab tests read each tab's icon by its drawable resource id. They change static
 * TabConfig and AccountManager fields and restore them afterwards, mostly in finally blocks. A
 * configured tab icon is fetched from replyWith's server, which serves a packaged png. Music
 * checks poll MusicManager's player with waitFor, since playback starts only after replies arrive.
 */
package com.belvalix.answer;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.belvalix.answer.customview.BottomNavigationView;
import com.belvalix.answer.customview.WheelLayout;
import com.belvalix.answer.customview.wheelView.WheelView;
import com.liquid.box.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import ddcg.AccountManager;
import ddcg.MusicManager;
import ddcg.OnWheelScrollListener;
import ddcg.PageNavigator;
import ddcg.TabConfig;

public class TabsMusicReelsTest extends AppHarness {

    private int icon(int tab) {
        return shadowOf(((ImageView) tab(tab).findViewById(R.id.tab_image)).getDrawable()).getCreatedFromResId();
    }

    private static TabConfig.TabInfo tabInfo(String key, String selectedUrl) {
        TabConfig.TabInfo info = new TabConfig.TabInfo();
        info.key = key;
        info.selectedUrl = selectedUrl;
        return info;
    }

    private boolean playing() {
        return MusicManager.getInstance().isPlaying();
    }

    @Test
    public void tabBarHasBuiltInOrConfiguredTabsAndBadges() throws Exception {
        launch();
        BottomNavigationView bar = view(R.id.bottom_navigation);
        assertEquals(3, bar.getChildCount());
        assertEquals(2, bar.getTabIndex("key_my_page"));
        AccountManager account = AccountManager.getInstance();
        account.taskRedPointCount = 0;
        account.mineRedPointCount = 1;
        // A count of 0 hides both badge views on the task tab; a count of 1 shows a plain dot on
        // the mine tab.
        bar.refreshRedPoints();
        assertEquals(View.GONE, tab(1).findViewById(R.id.red_point).getVisibility());
        assertEquals(View.GONE, tab(1).findViewById(R.id.red_point_tv).getVisibility());
        assertEquals(View.VISIBLE, tab(2).findViewById(R.id.red_point).getVisibility());
        account.mineRedPointCount = 2;
        bar.refreshRedPoints();
        // A count of 2 or more hides the dot and shows the number as text.
        assertEquals(View.GONE, tab(2).findViewById(R.id.red_point).getVisibility());
        assertEquals("2", ((android.widget.TextView) tab(2).findViewById(R.id.red_point_tv)).getText().toString());
        // Reset, since AccountManager's singleton would carry the count into later tests.
        account.mineRedPointCount = 0;

        // Every request now gets this png, so the pk tab's remote icon can load.
        replyWith(Files.readAllBytes(Paths.get("src/main/res/drawable/me.png")));
        TabConfig.tabItems.add(tabInfo("key_pk_page", System.getProperty("quiz.server") + "/pk.png"));
        TabConfig.tabItems.add(tabInfo("key_unknown_page", null));
        TabConfig.tabItems.add(tabInfo("key_answer_page", null));
        try {
            BottomNavigationView configured = new BottomNavigationView(home);
            // key_unknown_page yields no tab, leaving 2 children, and key_answer_page keeps its
            // listed place at index 1.
            assertEquals(2, configured.getChildCount());
            assertEquals(1, configured.getTabIndex("key_answer_page"));
            ImageView pk = configured.getChildAt(0).findViewById(R.id.tab_image);
            assertEquals(R.drawable.pk_select, shadowOf(pk.getDrawable()).getCreatedFromResId());
            // The built-in pk_select shows first and is replaced once the downloaded image
            // arrives.
            waitFor(() -> shadowOf(pk.getDrawable()).getCreatedFromResId() != R.drawable.pk_select);
        } finally {
            // Cleared in finally so the added items never reach other tests.
            TabConfig.tabItems.clear();
        }

        List<TabConfig.TabInfo> items = TabConfig.tabItems;
        TabConfig.tabItems = null;
        try {
            // A null list falls back to the three built-in tabs.
            assertEquals(3, new BottomNavigationView(home).getChildCount());
        } finally {
            TabConfig.tabItems = items;
        }
    }

    @Test
    public void tabsSwitchTheAnswerPageAndItsMusic() {
        launch();
        waitFor(this::playing);
        tab(2).performClick();
        // Logged out, the my-page tab only asks for login; the answer page and its game icon stay
        // selected.
        waitTitle("登录");
        assertFalse(fragment().isHidden());
        assertEquals(R.drawable.game, icon(0));
        logIn();
        tab(2).performClick();
        // Leaving the answer page hides its fragment and stops the song.
        assertTrue(fragment().isHidden());
        assertFalse(playing());
        assertEquals(R.drawable.me, icon(2));
        tab(0).performClick();
        assertFalse(fragment().isHidden());
        waitFor(this::playing);
        // Switching by tab key works like a tap on the task tab.
        PageNavigator.switchTab("key_task_page");
        assertTrue(fragment().isHidden());
        assertEquals(R.drawable.task, icon(1));
        // setCurrentItem() brings back tab 2's selected icon.
        home.setCurrentItem();
        assertEquals(R.drawable.me, icon(2));
    }

    @Test
    public void songPlaysWhileSeenAndStopsForAnswersPauseAndDestroy() {
        logIn();
        launch();
        waitFor(this::playing);
        tapAnswer("晚风");
        waitFor(() -> dialog() != null && dialog().isShowing());
        // Picking an answer stops the song while its result dialog shows, and a pause and resume
        // does not restart it.
        assertFalse(playing());
        controller.pause().resume();
        assertFalse(playing());
        // Closing the dialog with the negative button lets the song play again.
        press(BUTTON_NEGATIVE);
        waitFor(this::playing);
        controller.pause();
        assertFalse(playing());
        controller.resume();
        waitFor(this::playing);
        close();
        // After close(), MusicManager's player field is null.
        assertNull(ReflectionHelpers.getField(MusicManager.getInstance(), "player"));
    }

    @Test
    public void slotReelsShowThreeWrappedImagesEachAndIgnoreTouch() {
        // A plain Activity is enough to host a WheelLayout.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WheelLayout reels = new WheelLayout(activity);
        for (int id : new int[]{R.id.dialog_slot_1, R.id.dialog_slot_2, R.id.dialog_slot_3}) {
            WheelView reel = reels.findViewById(id);
            // Each reel holds three views that share one image id.
            assertEquals(3, reel.getChildCount());
            View first = reel.getChildAt(0);
            for (int i = 0; i < 3; i++) {
                assertEquals(R.id.iv_dialog_home_tiger, reel.getChildAt(i).getId());
            }
            assertFalse(reel.isEnabled());
            // A 190 px drag, from y 10 to y 200, on the disabled reel leaves the first child in
            // place.
            reel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            reel.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 10, 200, 0));
            assertEquals(first, reel.getChildAt(0));
        }
        OnWheelScrollListener listener = new OnWheelScrollListener() {
        };
        reels.setScrolledListener(listener);
        // An empty listener is enough: the third reel's scrollingListeners list shows
        // setScrolledListener registered it there.
        List<?> heard = ReflectionHelpers.getField(reels.findViewById(R.id.dialog_slot_3), "scrollingListeners");
        assertTrue(heard.contains(listener));
    }
}
