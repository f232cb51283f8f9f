// Stand-in for the lock-pattern library's (group.pals.android.lib.ui.lockpattern) SecurityPrefs:
// only what this app calls.
package group.pals.android.lib.ui.lockpattern.prefs;

import android.content.Context;

/**
 * Security settings of the pattern screens, kept in the library's own preferences file. Null
 * means not set.
 */
public class SecurityPrefs {

    private static final String KEY_ENCRYPTER_CLASS = "security_encrypter_class";
    private static final String KEY_PATTERN = "security_pattern";

    public static char[] getEncrypterClass(Context context) {
        return toChars(DisplayPrefs.prefs(context).getString(KEY_ENCRYPTER_CLASS, null));
    }

    public static char[] getPattern(Context context) {
        return toChars(DisplayPrefs.prefs(context).getString(KEY_PATTERN, null));
    }

    private static char[] toChars(String value) {
        return value == null ? null : value.toCharArray();
    }
}
