package com.beldezo.photovault;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.beldezo.landing.LandingScreen;
import com.beldezo.util.VaultScreens;
import com.dalrotia.mydevicelock.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoVaultTest {
    @Rule
    public final VaultScreens screens = new VaultScreens();

    static String put(String bucket, String name) throws Exception {
        return VaultScreens.inVault(".PhotoVault", bucket, Environment.getExternalStorageDirectory() + "/DCIM/" + bucket + "/" + name, name).getPath();
    }

    @Test
    public void vaultMenuListsBucketsAndOpensOne() throws Exception {
        put("B", "a.jpg");
        put("B", "b.jpg");
        LandingScreen landing = VaultScreens.start(LandingScreen.class, null);
        ((ListView) landing.findViewById(R.id.left_drawer)).performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        final GridView grid = landing.findViewById(R.id.photovault_gallery_gridview);
        VaultScreens.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        android.view.View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("B(2)", ((TextView) cell.findViewById(R.id.gallery_bucket_name)).getText().toString());
        cell.performClick();
        Intent open = shadowOf(landing).getNextStartedActivity();
        assertEquals(PhotoVaultDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("B", open.getStringExtra("bucketName"));
        assertEquals(2, open.getStringArrayListExtra("bucketInfo").size());
    }

    @Test
    public void zoomShowsTheTappedPhotoAndDeletesIt() throws Exception {
        String a = put("B", "a.jpg");
        String b = put("B", "b.jpg");
        PhotoVaultDetailActivity detail = VaultScreens.start(PhotoVaultDetailActivity.class, "B", a, b);
        GridView grid = detail.findViewById(R.id.photvaultdetail_gridview);
        grid.getAdapter().getView(1, null, grid).performClick();
        Intent zoomIntent = shadowOf(detail).getNextStartedActivityForResult().intent;

        PhotoZoomActivity zoom = VaultScreens.start(PhotoZoomActivity.class, zoomIntent);
        TextView name = zoom.findViewById(R.id.photozoom_header_middle_text);
        assertEquals("b.jpg", name.getText().toString());
        assertNotNull(((ViewPager) zoom.findViewById(R.id.photozoom_pager)).findViewWithTag("pager1"));
        zoom.findViewById(R.id.photozoom_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(new File(b).exists());
        assertEquals("a.jpg", name.getText().toString());
        zoom.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(zoom).getResultCode());
        assertEquals(1, shadowOf(zoom).getResultIntent().getStringArrayListExtra(PhotoZoomActivity.EXTRA_PHOTO_ZOOM_DATA).size());
    }
}
