/*
 * Mutable static switches that any code can read and write. Their defaults are 0 or 1, and endText
 * stays null until assigned.
 */
package ddcg;

/**
 * Switches the server hands the app; the defaults apply until it says otherwise.
 */
public class AppConfig {
    public static int noviceMode = 0;
    public static int reviewMode = 0;
    public static int hideTitleMode = 0;
    public static int barrageFlagA = 0;
    public static int barrageFlagB = 0;
    public static int luckyDayEnabled = 1;
    public static int barrageEnabled = 1;
    public static int luckyDrawFlag = 0;
    public static String endText;
}
