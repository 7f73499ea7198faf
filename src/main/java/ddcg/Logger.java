/*
 * Thin wrappers over android.util.Log: messages go out at debug level, throwables at error level
 * with their stack trace.
 */
package ddcg;

import android.util.Log;

public class Logger {

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logError(Throwable e) {
        logError("Logger", e);
    }

    public static void logError(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e), e);
    }
}
