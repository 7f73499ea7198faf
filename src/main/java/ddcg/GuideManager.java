/*
 * Sets up one guide page for an activity through a fluent chain. show then decides from a
 * per-label counter in the file_guide preferences whether to display it. The counter goes up on
 * every display, including those forced by alwaysShow, and a controller is returned either way.
 */
package ddcg;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Builds a guide for an activity and shows it, at most setShowCounts times per label unless
 * alwaysShow is set; the count is kept in preferences.
 */
public class GuideManager {
    private final Activity activity;
    private String label;
    private boolean alwaysShow;
    private int showCounts = 1;
    private GuideBuilder page;
    private GuideListener listener;

    private GuideManager(Activity activity) {
        this.activity = activity;
    }

    public static GuideManager with(Activity activity) {
        return new GuideManager(activity);
    }

    public GuideManager setLabel(String label) {
        this.label = label;
        return this;
    }

    public GuideManager alwaysShow(boolean alwaysShow) {
        this.alwaysShow = alwaysShow;
        return this;
    }

    public GuideManager setShowCounts(int showCounts) {
        this.showCounts = showCounts;
        return this;
    }

    public GuideManager addGuidePage(GuideBuilder page) {
        this.page = page;
        return this;
    }

    public GuideManager setOnGuideChangedListener(GuideListener listener) {
        this.listener = listener;
        return this;
    }

    public GuideController show() {
        GuideController controller = new GuideController(activity, page, listener);
        SharedPreferences preferences = activity.getSharedPreferences("file_guide", Context.MODE_PRIVATE);
        int shown = preferences.getInt(label, 0);
        // With the default showCounts of 1, the first call finds 0, shows the guide and stores 1.
        // Later calls find 1 and return an unshown controller whose remove does nothing. A
        // showCounts of 0 never shows the guide unless alwaysShow is set.
        if (!alwaysShow && shown >= showCounts) {
            return controller;
        }
        // apply writes to disk asynchronously but updates the in-memory value at once, so an
        // immediate second show already sees the new count.
        preferences.edit().putInt(label, shown + 1).apply();
        controller.show();
        return controller;
    }
}
