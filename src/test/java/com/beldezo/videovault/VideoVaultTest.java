package com.beldezo.videovault;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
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
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoVaultTest {
    @Rule
    public final VaultScreens screens = new VaultScreens();

    static void putVideo() throws Exception {
        VaultScreens.inVault(".VideoVault", "M", Environment.getExternalStorageDirectory() + "/Movies/M/v.mp4", "v");
    }

    @Test
    public void vaultMenuListsVideosAndPlaysOne() throws Exception {
        putVideo();
        LandingScreen landing = VaultScreens.start(LandingScreen.class, null);
        ((ListView) landing.findViewById(R.id.left_drawer)).performItemClick(null, 2, 2);
        ShadowLooper.idleMainLooper();
        final GridView grid = landing.findViewById(R.id.videovault_gallery_gridview);
        VaultScreens.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("M(1)", ((TextView) cell.findViewById(R.id.gallery_bucket_name)).getText().toString());
        cell.performClick();

        VideoVaultDetailActivity detail = VaultScreens.start(VideoVaultDetailActivity.class, shadowOf(landing).getNextStartedActivity());
        GridView videos = detail.findViewById(R.id.videovaultdetail_gridview);
        assertEquals(1, videos.getAdapter().getCount());
        videos.getAdapter().getView(0, null, videos).performClick();
        Intent play = shadowOf(detail).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        VideoPlayerActivity player = VaultScreens.start(VideoPlayerActivity.class, play);
        assertEquals("v.mp4", ((TextView) player.findViewById(R.id.videoplayer_header_middle_text)).getText().toString());
    }

    @Test
    public void leavingTheVideoVaultBeforeItHasLoadedIsSafe() throws Exception {
        putVideo();
        PausedExecutorService loader = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(loader);
        try {
            LandingScreen landing = VaultScreens.start(LandingScreen.class, null);
            ListView menu = landing.findViewById(R.id.left_drawer);
            menu.performItemClick(null, 2, 2);
            ShadowLooper.idleMainLooper();
            menu.performItemClick(null, 1, 1);
            ShadowLooper.idleMainLooper();
            loader.runAll();
            ShadowLooper.idleMainLooper();
            assertNull(landing.getSupportFragmentManager().findFragmentByTag(VideoVaultFragment.class.getName()));
        } finally {
            ShadowPausedAsyncTask.reset();
        }
    }
}
