package com.beldezo.misig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.beldezo.applocker.AppLockerManager;
import com.beldezo.util.SignatureWizardActivity;
import com.dalrotia.misiglock.MisigController;
import com.dalrotia.mydevicelock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Random;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TrainActivityTest {

    /** Lets the AsyncTasks of MisigController finish and their results reach the main looper. */
    public static void pump() throws Exception {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Draws a loop-and-tail stroke on the pad; wob bends it, rot turns it; then waits for the hand-off. */
    public static void draw(View pad, Random r, int n, float wob, double rot) throws Exception {
        long t0 = SystemClock.uptimeMillis();
        for (int i = 0; i < n; i++) {
            double t = 2 * Math.PI * i / (n - 1);
            double x = 100 * Math.cos(t) + 60 * t + wob * Math.sin(5 * t) + 1.5 * r.nextGaussian();
            double y = 80 * Math.sin(2 * t) + 1.5 * r.nextGaussian();
            float px = (float) (300 + x * Math.cos(rot) - y * Math.sin(rot));
            float py = (float) (400 + x * Math.sin(rot) + y * Math.cos(rot));
            int a = i == 0 ? MotionEvent.ACTION_DOWN : i == n - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pad.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + i * 16, a, px, py, 0));
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        pump();
    }

    /** The owner's signature: the same loop with a little jitter. */
    public static void drawOwner(View pad, Random r) throws Exception {
        draw(pad, r, 60 + r.nextInt(30), 5 + r.nextFloat() * 6, 0.05 * r.nextGaussian());
    }

    /** Trains the device-lock signature through TrainActivity as the settings screen starts it. */
    public static TrainActivity train(Application app, Random r) throws Exception {
        Intent i = new Intent(app, TrainActivity.class).putExtra("datadir", "lockDevice")
                .putExtra("extraSettingsUnlockModeSignature", true);
        TrainActivity a = Robolectric.buildActivity(TrainActivity.class, i).setup().get();
        View pad = a.findViewById(R.id.misiginput);
        for (int k = 0; k < 10; k++) {
            drawOwner(pad, r);
        }
        pump();
        return a;
    }

    @Test
    public void tenSignaturesTrainTheDeviceLock() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TrainActivity a = train(app, new Random(3));
        assertTrue(a.isFinishing());
        File dir = new File(app.getFilesDir(), "lockDevice");
        assertTrue(new File(dir, "model.txt").exists());
        assertTrue(MisigController.isDeviceLockTrained(app));
        assertEquals(503, AppLockerManager.getInstance(app).getPasswordMode());
        // the first training ever opened the how-to wizard
        assertEquals(SignatureWizardActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
