package com.beldezo.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.beldezo.landing.LandingScreen;
import com.beldezo.photovault.GalleryDetailActivity;
import com.beldezo.photovault.PhotoVaultDetailActivity;
import com.beldezo.videovault.VideoGalleryDetailActivity;
import com.beldezo.videovault.VideoPlayerActivity;
import com.dalrotia.mydevicelock.R;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import static com.beldezo.util.VaultScreens.inVault;
import static com.beldezo.util.VaultScreens.vault;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The photo and video screens hand files to this mover with "mediaType" 9901/9902. */
@RunWith(RobolectricTestRunner.class)
public class MoveInOutIntentServiceTest {
    @Rule
    public final VaultScreens screens = new VaultScreens();

    static File file(String path, String text) throws Exception {
        File f = new File(path);
        FileUtils.write(f, text, "UTF-8");
        return f;
    }

    static ArrayList<String> list(String... s) {
        return new ArrayList<>(Arrays.asList(s));
    }

    /** Runs the service as Android would with the intent given, returns the text of the result dialog. */
    static String run(Intent sent) {
        Robolectric.buildService(MoveInOutIntentService.class, sent).create().get().onHandleIntent(sent);
        ShadowLooper.idleMainLooper();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Clicks OK on the confirm dialog and runs the service the screen started; the move must succeed. */
    static void confirmAndRun() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MoveInOutIntentService.class.getName(), sent.getComponent().getClassName());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.video_vault_operation_completed), run(sent));
    }

    @Test
    public void galleryMovesPhotosIntoThePhotoVault() throws Exception {
        File src = file(Environment.getExternalStorageDirectory() + "/DCIM/Cam/a.jpg", "photo");
        String entry = src.getPath() + "DATE_TAKEN1500000000000";
        GalleryDetailActivity a = VaultScreens.start(GalleryDetailActivity.class, "Cam", entry);
        a.findViewById(R.id.gallery_detail_select_all).performClick();
        a.findViewById(R.id.gallery_detail_movetovault).performClick();
        confirmAndRun();
        File moved = new File(vault(".PhotoVault", "Cam"), LockerUtil.encodeString(entry.replace("/", "#")));
        assertEquals("photo", FileUtils.readFileToString(moved, "UTF-8"));
        assertFalse(src.exists());
    }

    @Test
    public void photoBucketMovesPhotosOutToTheirPlace() throws Exception {
        String orig = Environment.getExternalStorageDirectory() + "/DCIM/Cam/a.jpg";
        File in = inVault(".PhotoVault", "Cam", orig, "photo");
        PhotoVaultDetailActivity a = VaultScreens.start(PhotoVaultDetailActivity.class, "Cam", in.getPath());
        a.findViewById(R.id.photvaultdetail_edit_button_lay).performClick();
        a.findViewById(R.id.photvaultdetail_select_all).performClick();
        a.findViewById(R.id.photvaultdetail_movetovault).performClick();
        confirmAndRun();
        assertEquals("photo", FileUtils.readFileToString(new File(orig), "UTF-8"));
        assertFalse(in.exists());
    }

    @Test
    public void videoGalleryMovesVideosIntoTheVideoVault() throws Exception {
        File src = file(Environment.getExternalStorageDirectory() + "/Movies/v.mp4", "video");
        String entry = src.getPath() + "DATE_TAKEN1500000000000";
        VideoGalleryDetailActivity a = VaultScreens.start(VideoGalleryDetailActivity.class, "Movies", entry);
        a.findViewById(R.id.video_gallery_detail_select_all).performClick();
        a.findViewById(R.id.video_gallery_detail_movetovault).performClick();
        confirmAndRun();
        assertTrue(new File(vault(".VideoVault", "Movies"), LockerUtil.encodeString(entry.replace("/", "#"))).exists());
        assertFalse(src.exists());
        assertFalse(vault(".PhotoVault", "Movies").exists());
    }

    @Test
    public void videoPlayerMovesTheVideoOut() throws Exception {
        String orig = Environment.getExternalStorageDirectory() + "/Movies/v.mp4";
        File in = inVault(".VideoVault", "Movies", orig, "video");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class).putExtra("videoPath", in.getPath()).putExtra("bucketName", "Movies");
        VideoPlayerActivity a = VaultScreens.start(VideoPlayerActivity.class, i);
        a.findViewById(R.id.videoplayer_movetovault).performClick();
        confirmAndRun();
        assertEquals("video", FileUtils.readFileToString(new File(orig), "UTF-8"));
        assertFalse(in.exists());
    }

    @Test
    public void refusesPathsOutsideTheVaultAndStopsAtAMissingFile() throws Exception {
        File src = file(Environment.getExternalStorageDirectory() + "/DCIM/Cam/a.jpg", "photo");
        String entry = src.getPath() + "DATE_TAKEN1";
        VaultScreens.start(GalleryDetailActivity.class, "Cam");
        Intent in = new Intent().putExtra("moveType", 9001).putExtra("mediaType", 9901).putExtra("bucketInfo", list(entry));
        String failed = RuntimeEnvironment.getApplication().getString(R.string.failed_to_move_the_file);
        assertEquals(failed, run(new Intent(in).putExtra("folderName", "../../x")));
        assertTrue(src.exists());
        assertFalse(new File(Environment.getExternalStorageDirectory(), ".SecureArea/x").exists());

        File outside = file(vault(".PhotoVault", "Other") + "/" + LockerUtil.encodeString("#x.jpgDATE_TAKEN1"), "p");
        Intent out = new Intent().putExtra("moveType", 9002).putExtra("mediaType", 9901).putExtra("folderName", "Cam");
        String notFound = RuntimeEnvironment.getApplication().getString(R.string.file_not_found);
        assertEquals(notFound, run(new Intent(out).putExtra("bucketInfo", list(vault(".PhotoVault", "Cam") + "/../Other/" + outside.getName()))));
        assertTrue(outside.exists());

        String gone = Environment.getExternalStorageDirectory() + "/DCIM/Cam/gone.jpgDATE_TAKEN1";
        assertTrue(run(new Intent(in).putExtra("folderName", "Cam").putExtra("bucketInfo", list(entry, gone))).startsWith(notFound));
        assertFalse(src.exists());
        assertTrue(new File(vault(".PhotoVault", "Cam"), LockerUtil.encodeString(entry.replace("/", "#"))).exists());
    }

    @Test
    public void noAccessToTheSdCardLeadsToPickingItsTree() throws Exception {
        GalleryDetailActivity a = VaultScreens.start(GalleryDetailActivity.class, "Cam");
        LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent(MoveInOutIntentService.ACTION_RESULT_RECEIVE).putExtra(
                MoveInOutIntentService.MOVING_RESULT_EXTRA, "/storage/sd/a.jpg" + MoveInOutIntentService.PREFIX_ERROR
                        + a.getString(R.string.aborted_operation_due_to_no_access)));
        ShadowLooper.idleMainLooper();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(a.isFinishing());

        LandingScreen landing = VaultScreens.start(LandingScreen.class, shadowOf(a).getNextStartedActivity());
        Intent pick = shadowOf(landing).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.getAction());
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/1234-5678%3A");
        shadowOf(landing).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(tree));
        assertEquals(tree.toString(), PreferenceManager.getDefaultSharedPreferences(landing).getString("SHARED_PREF_KEY_SD_ROOT_DOC_TREE", null));
    }
}
