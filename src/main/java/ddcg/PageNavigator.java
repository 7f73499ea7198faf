/*
 * Keeps the home activity through a weak reference set by attach, so switchTab forwards the key
 * only while that activity is still reachable and otherwise does nothing.
 */
package ddcg;

import com.belvalix.answer.home.HomeActivity;

import java.lang.ref.WeakReference;

/**
 * Switches tabs on the running home page.
 */
public class PageNavigator {
    private static WeakReference<HomeActivity> homeRef = new WeakReference<>(null);

    public static void attach(HomeActivity homeActivity) {
        homeRef = new WeakReference<>(homeActivity);
    }

    public static void switchTab(String key) {
        HomeActivity homeActivity = homeRef.get();
        if (homeActivity != null) {
            homeActivity.switchTab(key);
        }
    }
}
