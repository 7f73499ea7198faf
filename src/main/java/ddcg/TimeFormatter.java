/*
 * Formats elapsed seconds as minutes and seconds; minutes do not wrap, so 3725 gives "62:05".
 */
package ddcg;

import java.util.Locale;

public class TimeFormatter {

    /**
     * Seconds as mm:ss, so 75 becomes "01:15".
     */
    public static String formatSeconds(long seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
