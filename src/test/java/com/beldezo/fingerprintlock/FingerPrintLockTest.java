package com.beldezo.fingerprintlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.security.keystore.KeyGenParameterSpec;
import android.view.View;
import android.widget.TextView;

import com.beldezo.applocker.AppLockerManager;
import com.beldezo.passwordlock.PinLockOverlayTest;
import com.beldezo.util.LockerUtil;
import com.dalrotia.misiglock.utils.LockUtil;
import com.dalrotia.mydevicelock.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/** The fingerprint overlay (mode 504) with Robolectric's fingerprint manager. */
@RunWith(RobolectricTestRunner.class)
public class FingerPrintLockTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PinLockOverlayTest.lockedApp(504).putBoolean("appseting_allow_keep_unlocked", true)
                .putString("pinpassword", LockerUtil.encodeString("1234")).commit();
        Security.addProvider(new TestKeyStoreProvider());
    }

    @After
    public void tearDown() {
        LockUtil.getInstance().unlock();
        Security.removeProvider("AndroidKeyStore");
    }

    private ShadowFingerprintManager fingerprints() {
        return Shadow.extract(app.getSystemService(Context.FINGERPRINT_SERVICE));
    }

    private void enrolledScanner() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        fingerprints().setIsHardwareDetected(true);
        fingerprints().setDefaultFingerprints(1);
    }

    @Test
    public void enrolledFingerUnlocksTheLockedApp() {
        enrolledScanner();
        View lock = PinLockOverlayTest.lockApp(app);
        assertEquals(View.GONE, lock.findViewById(R.id.fp_not_available_dialog).getVisibility());

        fingerprints().authenticationFails();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(LockUtil.isLockScreenShowing);
        assertEquals(app.getString(R.string.fp_auth_failed), ((TextView) lock.findViewById(R.id.textview_info)).getText().toString());

        fingerprints().authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(LockUtil.isLockScreenShowing);
        assertTrue(LockerUtil.getPreferences(app).contains("keep_unlocked_last_unlock"));
    }

    @Test
    public void withoutScannerOrFingerTheLockShowsWhyAndOffersThePin() {
        View lock = PinLockOverlayTest.lockApp(app);
        assertEquals(View.VISIBLE, lock.findViewById(R.id.fp_not_available_dialog).getVisibility());
        assertEquals(app.getString(R.string.fp_scanner_not_detected), ((TextView) lock.findViewById(R.id.dialog_msg)).getText().toString());
        LockUtil.getInstance().unlock();

        enrolledScanner();
        fingerprints().setDefaultFingerprints(0);
        lock = PinLockOverlayTest.lockApp(app);
        assertEquals(app.getString(R.string.fp_is_not_set_up), ((TextView) lock.findViewById(R.id.dialog_msg)).getText().toString());

        lock.findViewById(R.id.switch_to_pin_dialog_btn).performClick();
        View pin = PinLockOverlayTest.topWindow(app);
        assertEquals(504, AppLockerManager.getInstance(app).getPasswordMode());
        for (int key : new int[]{R.id.key_one, R.id.key_two, R.id.key_three, R.id.key_four}) {
            pin.findViewById(key).performClick();
        }
        assertFalse(LockUtil.isLockScreenShowing);
    }

    /** Robolectric has no "AndroidKeyStore": a keystore and AES key generator that keep keys in memory. */
    public static class TestKeyStoreProvider extends Provider {
        static final Map<String, Key> KEYS = new HashMap<>();

        public TestKeyStoreProvider() {
            super("AndroidKeyStore", "1.0", "test keystore");
            put("KeyStore.AndroidKeyStore", Store.class.getName());
            put("KeyGenerator.AES", Generator.class.getName());
        }

        public static class Generator extends KeyGeneratorSpi {
            private String alias;

            @Override
            protected void engineInit(SecureRandom random) {
            }

            @Override
            protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
                alias = ((KeyGenParameterSpec) params).getKeystoreAlias();
            }

            @Override
            protected void engineInit(int keysize, SecureRandom random) {
            }

            @Override
            protected SecretKey engineGenerateKey() {
                byte[] bytes = new byte[16];
                new SecureRandom().nextBytes(bytes);
                SecretKey key = new SecretKeySpec(bytes, "AES");
                KEYS.put(alias, key);
                return key;
            }
        }

        public static class Store extends KeyStoreSpi {
            @Override public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
            @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
            @Override public Certificate engineGetCertificate(String alias) { return null; }
            @Override public Date engineGetCreationDate(String alias) { return null; }
            @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { KEYS.put(alias, key); }
            @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { }
            @Override public void engineSetCertificateEntry(String alias, Certificate cert) { }
            @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
            @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
            @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
            @Override public int engineSize() { return KEYS.size(); }
            @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
            @Override public boolean engineIsCertificateEntry(String alias) { return false; }
            @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
            @Override public void engineStore(OutputStream stream, char[] password) { }
            @Override public void engineLoad(InputStream stream, char[] password) { }
        }
    }
}
