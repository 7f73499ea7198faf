/*
 * String checks through TextUtils that accept null: two null keys count as a match, and null or
 * empty text is never to be shown.
 */
package ddcg;

import android.text.TextUtils;

public class TipPopupChecker {

    public static boolean matchesKey(String key, String expected) {
        return TextUtils.equals(key, expected);
    }

    public static boolean isNotEmpty(String text) {
        return !TextUtils.isEmpty(text);
    }

    public static boolean shouldShow(String text) {
        return isNotEmpty(text);
    }
}
