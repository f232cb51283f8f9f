package com.beldezo.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;

import com.beldezo.landing.TestApps;
import com.beldezo.photovault.GalleryActivity;

import org.apache.commons.io.FileUtils;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the vault tests; as a rule, it sets up the device before each test and stops the screens the test
 * started after it: LocalBroadcastManager outlives a test in the shared sandbox, so their move-result receivers must
 * not answer the next test's broadcasts.
 */
public class VaultScreens extends ExternalResource {
    private static final List<ActivityController<?>> started = new ArrayList<>();

    /** External storage mounted, the media store of the devices the app targets, and the permissions the landing screen needs. */
    @Override
    protected void before() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(TestApps.grantedApp()).grantPermissions(GalleryActivity.requiredPermissions);
        Robolectric.setupContentProvider(MediaRows.class, "media");
    }

    @Override
    protected void after() {
        for (ActivityController<?> c : started) {
            try { c.pause().stop().destroy(); } catch (RuntimeException ignored) { }
        }
        started.clear();
        ShadowLooper.idleMainLooper();
    }

    public static <T extends Activity> T start(Class<T> c, Intent i) {
        ActivityController<T> controller = Robolectric.buildActivity(c, i).setup();
        started.add(controller);
        return controller.get();
    }

    /** Starts a bucket screen with the intent the vault lists send: the bucket's files and its name. */
    public static <T extends Activity> T start(Class<T> c, String bucket, String... files) {
        return start(c, new Intent(RuntimeEnvironment.getApplication(), c)
                .putExtra("bucketInfo", new ArrayList<>(Arrays.asList(files))).putExtra("bucketName", bucket));
    }

    /** The vault folder of a kind (.PhotoVault, .VideoVault, .DocVault) and bucket. */
    public static File vault(String kind, String bucket) {
        return new File(Environment.getExternalStorageDirectory(), ".SecureArea/.VaultData/" + kind + "/" + bucket);
    }

    /** Writes the vault file of an original path, named as the mover names it. */
    public static File inVault(String kind, String bucket, String orig, String text) throws IOException {
        File f = new File(vault(kind, bucket), LockerUtil.encodeString((orig + "DATE_TAKEN1500000000000").replace("/", "#")));
        FileUtils.write(f, text, "UTF-8");
        return f;
    }

    /** Runs the main looper until the background loading tasks have delivered. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            SystemClock.sleep(10);
        }
        assertTrue(done.call());
    }
}
