package com.beldezo.intruder_selfie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalrotia.mydevicelock.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** An intruder photo from the front camera, shown to the owner by SelfieShow and deleted from the popup. */
@RunWith(RobolectricTestRunner.class)
public class SelfieTakeTest {

    @Test
    public void photoAndInfoAreWrittenShownAndDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        new SelfieTake(app, app.getPackageName()).takePhoto();
        shadowOf(Looper.getMainLooper()).idle();
        File folder = SelfieTake.getInitialFolderForSelfies();
        File[] photos = folder.listFiles((dir, name) -> name.endsWith(".jpg"));
        assertEquals(1, photos.length);
        File info = new File(photos[0].getPath().replace(".jpg", ".txt"));
        String text = new String(Files.readAllBytes(info.toPath()), StandardCharsets.UTF_8);
        String timeStamp = text.substring(text.indexOf("timeStamp:") + 10).trim();
        try (FileOutputStream out = new FileOutputStream(photos[0])) { // the shadow camera hands over no image bytes
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        new SelfieShow(app, false).executeOnExecutor(Runnable::run);
        Intent popup = shadowOf(app).getNextStartedActivity();
        ActivityController<SelfiePopupActivity> shown = Robolectric.buildActivity(SelfiePopupActivity.class, popup).setup();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(timeStamp, ((TextView) dialog.findViewById(R.id.intruder_date)).getText().toString());
        assertEquals(app.getString(R.string.app_name), ((TextView) dialog.findViewById(R.id.intruder_app_name)).getText().toString());

        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(photos[0].exists());
        assertFalse(info.exists());
        shown.pause().stop().destroy();
    }
}
