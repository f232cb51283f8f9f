package com.beldezo.landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import com.dalrotia.mydevicelock.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InstalleAppFragementTest {
    private Context app;
    private LandingScreen landing;

    @Before
    public void setUp() {
        app = TestApps.grantedApp();
        TestApps.install(app, "com.example.notes", "Notes");
        TestApps.install(app, "com.example.mail", "Mail");
        landing = Robolectric.buildActivity(LandingScreen.class).setup().get();
    }

    @Test
    public void rowToggleLocksAndUnlocksTheApp() throws Exception {
        View toggle = TestApps.rowWithText(landing.findViewById(R.id.installed_app_listview), "Notes")
                .findViewById(R.id.toggle_button);
        toggle.performClick();
        assertEquals("-1", TestApps.passwordTime(app, "com.example.notes"));
        toggle.performClick();
        assertNull(TestApps.passwordTime(app, "com.example.notes"));
    }

    @Test
    public void unlockAllConfirmedUnlocksEveryApp() throws Exception {
        TestApps.rowWithText(landing.findViewById(R.id.installed_app_listview), "Notes").findViewById(R.id.toggle_button).performClick();
        TestApps.rowWithText(landing.findViewById(R.id.installed_app_listview), "Mail").findViewById(R.id.toggle_button).performClick();
        assertEquals("-1", TestApps.passwordTime(app, "com.example.mail"));

        landing.findViewById(R.id.unlock_all_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int wait = 0; wait < 500 && TestApps.passwordTime(app, "com.example.mail") != null; wait++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNull(TestApps.passwordTime(app, "com.example.notes"));
        assertNull(TestApps.passwordTime(app, "com.example.mail"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void searchBoxFiltersTheListByName() throws Exception {
        ListView list = landing.findViewById(R.id.installed_app_listview);
        TestApps.rowWithText(list, "Notes");

        ((EditText) landing.findViewById(R.id.app_search_box)).setText("aI");
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Item item = (Item) list.getAdapter().getItem(i);
            if (item.type == Item.ITEM) {
                shown.add(item.text);
            }
        }
        assertEquals(java.util.Collections.singletonList("Mail"), shown);
    }
}
