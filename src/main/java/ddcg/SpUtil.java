/*
 * Reads and writes single booleans in a private SharedPreferences file, looked up by name through
 * the application context on every call so callers need no Context. Writes use apply, which
 * updates memory at once and saves to disk in the background.
 */
package ddcg;

import android.content.Context;
import android.content.SharedPreferences;

import com.liquid.box.BaseApplication;

/**
 * Booleans kept in the SharedPreferences file of the given name.
 */
public class SpUtil {

    private static SharedPreferences prefs(String file) {
        return BaseApplication.getContext().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String file, String key, boolean defValue) {
        return prefs(file).getBoolean(key, defValue);
    }

    public static void putBoolean(String file, String key, boolean value) {
        prefs(file).edit().putBoolean(key, value).apply();
    }
}
