package com.beldezo.applocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.beldezo.database.DatabaseManager;
import com.beldezo.database.ProfileAppInfo;
import com.beldezo.landing.Item;
import com.beldezo.landing.TestApps;
import com.beldezo.util.LockerUtil;
import com.dalrotia.misiglock.utils.LockUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockResultReceiverTest {

    @Test
    public void unlockStampsThePasswordTimeOnlyWithBriefExit() throws Exception {
        Context app = TestApps.resetSingletons();
        int id = TestApps.lock(app, "com.example.notes");
        Intent succeeded = new Intent(app, LockResultReceiver.class).setAction(LockResultReceiver.LOCK_SUCCED_ACTION)
                .putExtra(LockResultReceiver.APP_DB_ID, id).putExtra(LockResultReceiver.IS_PROFILE_APP, false);

        new LockResultReceiver().onReceive(app, succeeded);
        assertEquals("-1", DatabaseManager.getInstance(app).getAppPasswordTime(false, id));

        LockerUtil.getPreferences(app).edit().putBoolean("appseting_allowbriefexit", true).commit();
        long before = System.currentTimeMillis();
        new LockResultReceiver().onReceive(app, succeeded);
        assertTrue(Long.parseLong(DatabaseManager.getInstance(app).getAppPasswordTime(false, id)) >= before);
    }

    @Test
    public void launchedAppLocksUnlessReopenedWithinBriefExit() throws Exception {
        Context app = TestApps.grantedApp();
        LockUtil.getInstance().unlock();
        int id = TestApps.lock(app, "com.example.notes");
        Bundle bundle = new Bundle();
        bundle.putString("appPackageNameBundleKey", "com.example.notes");
        bundle.putBoolean("isProfileAppBundleKey", false);
        bundle.putInt("dbIdBundleKey", id);
        Intent launched = new Intent(app, LockResultReceiver.class).setAction(LockResultReceiver.LOCKED_APP_IS_LAUNCHED_ACTION)
                .putExtra(LockResultReceiver.KEY_BUNDLE_FOR_APP_LOCK, bundle);

        LockerUtil.getPreferences(app).edit().putBoolean("appseting_allowbriefexit", true).putInt("appseting_briefexittimer", 3).commit();
        new LockResultReceiver().onReceive(app, new Intent(app, LockResultReceiver.class)
                .setAction(LockResultReceiver.LOCK_SUCCED_ACTION).putExtra(LockResultReceiver.APP_DB_ID, id));
        new LockResultReceiver().onReceive(app, launched);
        assertFalse(LockUtil.isLockScreenShowing);

        LockerUtil.getPreferences(app).edit().putBoolean("appseting_allowbriefexit", false).commit();
        new LockResultReceiver().onReceive(app, launched);
        assertTrue(LockUtil.isLockScreenShowing);
        LockUtil.getInstance().unlock();
    }

    @Test
    public void profileShortcutActivatesTheProfileAndItsAppsGetTracked() throws Exception {
        Context app = TestApps.resetSingletons();
        DatabaseManager.getInstance(app).updateProfileItem(2,
                new Item(Item.ITEM, "Notes", null, "com.example.notes", "Notes", true, "com.example.notes"), app);
        assertTrue(new TrackDataHelper().getAppModels(app).isEmpty());

        new LockResultReceiver().onReceive(app, new Intent(app, LockResultReceiver.class)
                .setAction(LockResultReceiver.SHORTCUT_PROFILE_ACTION)
                .putExtra(LockResultReceiver.PROFILE_ID_EXTRA, "2").putExtra(LockResultReceiver.PROFILE_NAME_EXTRA, "Guest"));

        List<? extends Object> tracked = new TrackDataHelper().getAppModels(app);
        assertEquals(1, tracked.size());
        assertEquals("com.example.notes", ((ProfileAppInfo) tracked.get(0)).getAppPackageName());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Guest "));
    }
}
