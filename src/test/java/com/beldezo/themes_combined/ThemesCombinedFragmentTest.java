package com.beldezo.themes_combined;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;

import com.beldezo.landing.LandingScreen;
import com.beldezo.landing.TestApps;
import com.dalrotia.mydevicelock.R;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThemesCombinedFragmentTest {
    private Application app;

    @Before
    public void setUp() {
        app = TestApps.grantedApp();
        ThemesStorageHelper.initPreInstalledThemes(app); // what the first run's SlideShowSplashActivity leaves
    }

    /** The landing menu's Themes entry lists the stored themes; a tap makes that theme the active one. */
    @Test
    public void tapThemeInLandingMenuMakesItActive() {
        LandingScreen landing = openThemes();
        GridView grid = (GridView) landing.findViewById(R.id.themes_combined_gridview);
        assertEquals(33, grid.getAdapter().getCount());
        ThemeModel picked = (ThemeModel) grid.getAdapter().getItem(1);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(picked.getThemeId(), ThemesStorageHelper.getActiveTheme(app).getThemeId());
        assertTrue(ThemesStorageHelper.isThemeActive(app, picked.getThemeId()));
        assertEquals(android.view.View.VISIBLE,
                grid.getChildAt(1).findViewById(R.id.themes_combined_row_selection).getVisibility());
    }

    /** Custom background: the picked image is copied for the custom theme, which becomes active with it. */
    @Test
    public void customBackgroundIsCopiedAndCustomThemeApplied() throws Exception {
        LandingScreen landing = openThemes();
        landing.findViewById(R.id.themes_combined_custom_bg_lay).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(landing).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File image = new File(app.getCacheDir(), "picked.jpg");
        FileUtils.writeStringToFile(image, "jpeg bytes", "UTF-8");
        shadowOf(landing).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        shadowOf(Looper.getMainLooper()).idle();

        File copy = ThemesStorageHelper.getCustomBgImagePath(app);
        assertEquals("jpeg bytes", FileUtils.readFileToString(copy, "UTF-8"));
        ThemeModel active = ThemesStorageHelper.getActiveTheme(app);
        assertEquals(0, active.getThemeId());
        assertEquals(Uri.fromFile(copy), active.getBgImage());
        assertEquals(Uri.fromFile(copy), ThemesStorageHelper.getCustomTheme(app).getBgImage());
    }

    private LandingScreen openThemes() {
        LandingScreen landing = Robolectric.buildActivity(LandingScreen.class, new Intent(app, LandingScreen.class))
                .setup().get();
        ListView menu = (ListView) landing.findViewById(R.id.left_drawer);
        menu.performItemClick(null, 3, 3);
        shadowOf(Looper.getMainLooper()).idle();
        return landing;
    }
}
