package com.beldezo.vault_utils;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.beldezo.util.VaultScreens;
import com.dalrotia.mydevicelock.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VaultFileExtractorActivityTest {
    @Rule
    public final VaultScreens screens = new VaultScreens();

    /** Two photos in the photo vault; returns the extractor screen once it has counted them. */
    static VaultFileExtractorActivity screenWithTwoPhotos() throws Exception {
        for (String n : new String[]{"a.jpg", "b.jpg"}) {
            VaultScreens.inVault(".PhotoVault", "B", Environment.getExternalStorageDirectory() + "/DCIM/B/" + n, n);
        }
        final VaultFileExtractorActivity a = VaultScreens.start(VaultFileExtractorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VaultFileExtractorActivity.class));
        VaultScreens.waitFor(() -> ((TextView) a.findViewById(R.id.tv_photo_count)).getText().toString().startsWith("2"));
        return a;
    }

    /** Ticks the photo vault, confirms the unload and runs the move the screen starts. */
    static void unloadPhotos(VaultFileExtractorActivity a) {
        a.findViewById(R.id.cb_photo_vault).performClick();
        a.findViewById(R.id.unload_files_btn).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(ExtractAllFromVaultIntentService.class, sent).create().get().onHandleIntent(sent);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void unloadMovesThePhotoVaultOutUnderNumberedNames() throws Exception {
        VaultFileExtractorActivity a = screenWithTwoPhotos();
        unloadPhotos(a);
        File dest = new File(((TextView) a.findViewById(R.id.tv_destination_path)).getText().toString(), "Photo/B");
        String[] names = dest.list();
        Arrays.sort(names);
        assertArrayEquals(new String[]{"Photo_1.jpg", "Photo_2.jpg"}, names);
        assertFalse(VaultScreens.vault(".PhotoVault", "B").exists());
    }

    /** Once the move has finished, the unload button is enabled again for a further move. */
    @Test
    public void unloadButtonIsEnabledAgainAfterTheMove() throws Exception {
        VaultFileExtractorActivity a = screenWithTwoPhotos();
        unloadPhotos(a);
        assertTrue(a.findViewById(R.id.unload_files_btn).isEnabled());
    }

    /** One service instance handles two queued moves; the second moves its files too. */
    @Test
    public void oneServiceHandlesASecondMove() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File root = VaultScreens.vault(".PhotoVault", "B").getParentFile().getParentFile();
        File out = new File(Environment.getExternalStorageDirectory(), "Unloaded");
        VaultScreens.inVault(".PhotoVault", "B", out + "/a.jpg", "a");
        VaultScreens.inVault(".VideoVault", "C", out + "/v.mp4", "v");
        ExtractAllFromVaultIntentService.startMoveOutAllFiles(app, new File[]{new File(root, ".PhotoVault")}, root.getPath(), out + "/1");
        ExtractAllFromVaultIntentService.startMoveOutAllFiles(app, new File[]{new File(root, ".VideoVault")}, root.getPath(), out + "/2");
        ExtractAllFromVaultIntentService service = Robolectric.buildService(ExtractAllFromVaultIntentService.class).create().get();
        service.onHandleIntent(shadowOf(app).getNextStartedService());
        service.onHandleIntent(shadowOf(app).getNextStartedService());
        assertArrayEquals(new String[]{"Video_1.mp4"}, new File(out, "2/Video/C").list());
    }

    @Test
    public void clearEmptiesThePhotoVaultAfterConfirming() throws Exception {
        VaultFileExtractorActivity a = screenWithTwoPhotos();
        a.findViewById(R.id.iv_clear_photo_vault).performClick();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertFalse(confirm.getActionButton(DialogAction.POSITIVE).isEnabled());
        confirm.getCustomView().findViewById(R.id.cb_confirm_vault_delete).performClick();
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        final File vault = new File(Environment.getExternalStorageDirectory(), ".SecureArea/.VaultData/.PhotoVault");
        VaultScreens.waitFor(() -> vault.list().length == 0);
        VaultScreens.waitFor(() -> ((TextView) a.findViewById(R.id.tv_photo_count)).getText().toString().startsWith("0"));
    }
}
