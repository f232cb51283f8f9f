// Stand-in for the lock-pattern library's (group.pals.android.lib.ui.lockpattern) IEncrypter:
// only what this app calls.
package group.pals.android.lib.ui.lockpattern.util;

import android.content.Context;

import group.pals.android.lib.ui.lockpattern.widget.LockPatternView;

import java.util.List;

/**
 * Turns a stored pattern back into its cells. Implementations need a public no-argument
 * constructor: they are created by class name.
 */
public interface IEncrypter {

    List<LockPatternView.Cell> decrypt(Context context, char[] encryptedPattern);
}
