/*
 * Chained builder: with wraps a fragment, setDarkFont records the choice, and apply writes it to
 * the host activity's window by setting or clearing the light-status-bar flag. apply does nothing
 * while the fragment has no activity.
 */
package ddcg;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;

/**
 * Sets the status bar font of the fragment's window.
 */
public class VisibilityHelper {
    private final Fragment fragment;
    private boolean darkFont;

    private VisibilityHelper(Fragment fragment) {
        this.fragment = fragment;
    }

    public static VisibilityHelper with(Fragment fragment) {
        return new VisibilityHelper(fragment);
    }

    public VisibilityHelper setDarkFont(boolean darkFont) {
        this.darkFont = darkFont;
        return this;
    }

    public void apply() {
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        // Starting from the current flags keeps the other system UI bits as they were, so only the
        // light-status-bar bit changes.
        int flags = decorView.getSystemUiVisibility();
        if (darkFont) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }
}
