/*
 * Two independent static debouncers shared by the whole app, one for any tap and one keyed by view
 * id.
 */
package ddcg;

import android.os.SystemClock;

/**
 * Drops a second tap that comes within a short interval of the last accepted one.
 */
public class ClickGuard {
    private static final long INTERVAL = 500;
    private static long lastClickTime;
    private static long lastViewClickTime;
    private static int lastViewId;

    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // A rejected tap does not move the window. Taps at 1000, 1300 and 1600 ms keep the first
        // and third, since 1600 comes 600 ms after the last accepted tap.
        if (lastClickTime != 0 && now - lastClickTime < INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static boolean isFastClick(int viewId) {
        long now = SystemClock.elapsedRealtime();
        // A tap with a different id is always accepted and takes over the window, so quick
        // alternation between two views is never dropped.
        if (viewId == lastViewId && lastViewClickTime != 0 && now - lastViewClickTime < INTERVAL) {
            return true;
        }
        lastViewId = viewId;
        lastViewClickTime = now;
        return false;
    }
}
