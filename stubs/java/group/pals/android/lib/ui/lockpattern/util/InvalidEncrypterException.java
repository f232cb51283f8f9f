// Stand-in for the lock-pattern library's (group.pals.android.lib.ui.lockpattern)
// InvalidEncrypterException: only what this app calls.
package group.pals.android.lib.ui.lockpattern.util;

/**
 * Thrown when the configured encrypter class cannot be loaded or created. Unchecked.
 */
public class InvalidEncrypterException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public InvalidEncrypterException() {
        super();
    }
}
