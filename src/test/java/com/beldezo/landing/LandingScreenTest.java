package com.beldezo.landing;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.beldezo.passwordlock.PinLockOverlayTest;
import com.beldezo.settings_combined.SettingsFragmentCombined;
import com.beldezo.util.LockerUtil;
import com.dalrotia.misiglock.utils.LockUtil;
import com.dalrotia.mydevicelock.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class LandingScreenTest {

    @Test
    public void closeExtraFinishesLockExtraShowsTheLock() {
        Application app = TestApps.grantedApp();
        LockUtil.getInstance().unlock();
        Intent close = new Intent(app, LandingScreen.class).putExtra(LandingScreen.EXTRA_CLOSE, true);
        assertTrue(Robolectric.buildActivity(LandingScreen.class, close).create().get().isFinishing());

        Intent lock = new Intent(app, LandingScreen.class).putExtra(LandingScreen.EXRA_LOCK, true);
        Robolectric.buildActivity(LandingScreen.class, lock).setup();
        assertTrue(LockUtil.isLockScreenShowing);
        LockUtil.getInstance().unlock();
    }

    /** The universal-unlock notice's Settings action opens LandingScreen behind the lock; the PIN shows the settings. */
    @Test
    public void notificationSettingsActionOpensTheSettingsAfterThePin() throws Exception {
        PinLockOverlayTest.lockedApp(500).putString("pinpassword", LockerUtil.encodeString("1234")).commit();
        Application app = RuntimeEnvironment.getApplication();
        LockerUtil.showUniversalUnlockHeadsUpNotification(app, "");
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        shadowOf(notifications).getNotification(LockerUtil.UNIVERSAL_UNLOCK_NOTIF_ID).actions[1].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(notifications).getNotification(LockerUtil.UNIVERSAL_UNLOCK_NOTIF_ID));

        LandingScreen landing = Robolectric.buildActivity(LandingScreen.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        assertTrue(LockUtil.isLockScreenShowing);
        // the lock was added in onCreate, before the screen's own window
        PinLockOverlayTest.type(PinLockOverlayTest.windows(app).get(0), R.id.key_one, R.id.key_two, R.id.key_three, R.id.key_four);
        assertFalse(LockUtil.isLockScreenShowing);
        assertTrue(landing.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof SettingsFragmentCombined);
    }

    /** The daily update check reads the store page the setting names: a higher version shows the update dialog. */
    @Test
    public void updateCheckShowsTheDialogOnlyForAHigherVersion() throws Exception {
        String[] online = {"1.1"};
        HttpServer store = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        store.createContext("/", exchange -> {
            byte[] page = ("<div itemprop=\"softwareVersion\">" + online[0] + "</div>").getBytes(UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        store.start();
        try {
            Application app = TestApps.grantedApp();
            LockerUtil.getPreferences(app).edit().putString(AppUpdater.PREF_UPDATE_CHECK_URL,
                    "http://127.0.0.1:" + store.getAddress().getPort() + "/details?id=").commit();
            LandingScreen landing = Robolectric.buildActivity(LandingScreen.class).setup().get();
            for (int i = 0; i < 500 && updateDialog() == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("1.1", ((TextView) updateDialog().findViewById(R.id.app_version_on_play_store)).getText().toString());
            updateDialog().dismiss();
            ShadowDialog.reset();

            online[0] = "1.0";
            new AppUpdater(landing).execute().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(updateDialog());

            online[0] = "2"; // fewer parts than the installed "1.0", yet higher
            new AppUpdater(landing).execute().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("2", ((TextView) updateDialog().findViewById(R.id.app_version_on_play_store)).getText().toString());
        } finally {
            store.stop(0);
        }
    }

    private static Dialog updateDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.app_version_on_play_store) != null) {
                return dialog;
            }
        }
        return null;
    }
}
