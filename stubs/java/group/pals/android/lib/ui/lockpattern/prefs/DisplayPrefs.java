// Stand-in for the lock-pattern library's (group.pals.android.lib.ui.lockpattern) DisplayPrefs:
// only what this app calls.
package group.pals.android.lib.ui.lockpattern.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Display settings of the pattern screens, kept in the library's own preferences file.
 */
public class DisplayPrefs {

    static final String PREFS_NAME = "lockpattern_prefs";
    private static final String KEY_STEALTH_MODE = "display_stealth_mode";
    private static final String KEY_MIN_WIRED_DOTS = "display_min_wired_dots";
    private static final String KEY_MAX_RETRY = "display_max_retry";

    public static final int DEFAULT_MIN_WIRED_DOTS = 4;
    public static final int DEFAULT_MAX_RETRY = 5;

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isStealthMode(Context context) {
        return prefs(context).getBoolean(KEY_STEALTH_MODE, false);
    }

    public static void setStealthMode(Context context, boolean value) {
        prefs(context).edit().putBoolean(KEY_STEALTH_MODE, value).commit();
    }

    public static int getMinWiredDots(Context context) {
        return prefs(context).getInt(KEY_MIN_WIRED_DOTS, DEFAULT_MIN_WIRED_DOTS);
    }

    public static int getMaxRetry(Context context) {
        return prefs(context).getInt(KEY_MAX_RETRY, DEFAULT_MAX_RETRY);
    }
}
