// Stand-in for the lock-pattern library's (group.pals.android.lib.ui.lockpattern) LockPatternUtils:
// only what this app calls.
package group.pals.android.lib.ui.lockpattern.widget;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class LockPatternUtils {

    /**
     * SHA-1 of the pattern, one byte per cell (row * 3 + column), as 40 lower-case hex digits.
     * A null pattern gives "".
     */
    public static String patternToSha1(List<LockPatternView.Cell> pattern) {
        if (pattern == null) return "";
        byte[] bytes = new byte[pattern.size()];
        for (int i = 0; i < bytes.length; i++) {
            LockPatternView.Cell cell = pattern.get(i);
            bytes[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(bytes);
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
