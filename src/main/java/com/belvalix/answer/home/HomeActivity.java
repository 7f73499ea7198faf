/*
 * Sets up the home screen by showing the answer fragment from the layout and wiring the tab bar,
 * so that each accepted tap shows or hides that fragment and updates its visibility hint.
 * switchTab goes through the same path by clicking the tab's own view, so a switch made in code
 * behaves exactly like a tap. On creation, a logged-in user's account figures are refreshed.
 */
package com.belvalix.answer.home;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.belvalix.answer.customview.BottomNavigationView;
import com.belvalix.answer.home.answer.AnswerFragment;
import com.liquid.box.R;

import ddcg.AccountManager;
import ddcg.PageNavigator;

/**
 * Home page: the answer page above the tab bar. Only the answer tab has a page in this app; on
 * another tab the answer page is hidden and told it is not seen.
 */
public class HomeActivity extends Activity {
    private BottomNavigationView bottomNavigationView;
    private AnswerFragment answerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        PageNavigator.attach(this);
        answerFragment = (AnswerFragment) getFragmentManager().findFragmentById(R.id.answer_fragment);
        bottomNavigationView = findViewById(R.id.bottom_navigation);
        bottomNavigationView.setOnItemClickListener(new BottomNavigationView.OnItemClickListener() {
            @Override
            public void onClick(int index, BottomNavigationView.TabItem item) {
                // The tab bar refuses other tabs while logged out, but still reports the tap.
                if (index != 0 && !AccountManager.getInstance().isLoggedIn()) {
                    return;
                }
                // Both the answer key and the video key count as the answer page; any other key
                // hides it.
                boolean answerPage = "key_answer_page".equals(item.key) || "key_video_page".equals(item.key);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                if (answerPage) {
                    transaction.show(answerFragment);
                } else {
                    transaction.hide(answerFragment);
                }
                // commitNow applies the show or hide at once, so the fragment's hidden state
                // already matches when the hint is set below.
                transaction.commitNow();
                answerFragment.setUserVisibleHint(answerPage);
            }
        });
        // Refreshed only when logged in; a later login triggers its own refresh inside
        // AccountManager.login.
        if (AccountManager.getInstance().isLoggedIn()) {
            AccountManager.getInstance().refreshAccountInfo();
        }
    }

    /**
     * Goes to the "my" tab, as a tap on it would.
     */
    public void setCurrentItem() {
        switchTab("key_my_page");
    }

    public void switchTab(String key) {
        // The key must name a tab the bar knows. The child at that index receives a real click,
        // which runs the listener above along with its login check.
        bottomNavigationView.getChildAt(bottomNavigationView.getTabIndex(key)).performClick();
    }
}
