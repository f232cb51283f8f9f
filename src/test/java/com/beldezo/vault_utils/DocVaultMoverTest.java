package com.beldezo.vault_utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.beldezo.documentvault.DocVaultDetailActivity;
import com.beldezo.documentvault.DocVaultFragment;
import com.beldezo.landing.LandingScreen;
import com.beldezo.util.LockerUtil;
import com.beldezo.util.VaultScreens;
import com.dalrotia.mydevicelock.R;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The document vault hands files to this package's mover with "vaultType" 9803. */
@RunWith(RobolectricTestRunner.class)
public class DocVaultMoverTest {
    @Rule
    public final VaultScreens screens = new VaultScreens();

    /** Clicks OK on the confirm dialog and runs the service the screen started; returns the result dialog text. */
    static String confirmAndRun() {
        AlertDialog confirm = null;
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog) confirm = (AlertDialog) d;
        }
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MoveInOutIntentService.class.getName(), sent.getComponent().getClassName());
        Robolectric.buildService(MoveInOutIntentService.class, sent).create().get().onHandleIntent(sent);
        ShadowLooper.idleMainLooper();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void pickedDocumentGoesIntoTheBucketOfItsFolder() throws Exception {
        File doc = new File(Environment.getExternalStorageDirectory(), "Work/n.pdf");
        FileUtils.write(doc, "pdf", "UTF-8");
        String name = LockerUtil.encodeString((doc.getPath() + "DATE_TAKEN" + doc.lastModified()).replace("/", "#"));
        LandingScreen landing = VaultScreens.start(LandingScreen.class, null);
        landing.addFragment(new DocVaultFragment());
        ShadowLooper.idleMainLooper();
        landing.findViewById(R.id.fab_add).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(landing).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        shadowOf(landing).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));
        ShadowLooper.idleMainLooper();
        assertEquals(landing.getString(R.string.video_vault_operation_completed), confirmAndRun());
        assertFalse(doc.exists());
        assertEquals("pdf", FileUtils.readFileToString(new File(VaultScreens.vault(".DocVault", "Work"), name), "UTF-8"));
    }

    @Test
    public void docBucketMovesDocumentsOut() throws Exception {
        String orig = Environment.getExternalStorageDirectory() + "/Work/n.pdf";
        File in = VaultScreens.inVault(".DocVault", "Work", orig, "pdf");
        DocVaultDetailActivity a = VaultScreens.start(DocVaultDetailActivity.class, "Work", in.getPath());
        a.findViewById(R.id.vaultdetail_select_all).performClick();
        a.findViewById(R.id.fab_unlock).performClick();
        assertEquals(a.getString(R.string.video_vault_operation_completed), confirmAndRun());
        assertFalse(in.exists());
        assertEquals(1500000000000L, new File(orig).lastModified());
    }

    @Test
    public void tappedDocumentIsExtractedAndOpened() throws Exception {
        String orig = Environment.getExternalStorageDirectory() + "/Work/n.pdf";
        File in = VaultScreens.inVault(".DocVault", "Work", orig, "pdf");
        DocVaultDetailActivity a = VaultScreens.start(DocVaultDetailActivity.class, "Work", in.getPath());
        android.widget.GridView grid = a.findViewById(R.id.vaultdetail_gridview);
        grid.getAdapter().getView(0, null, grid).performClick();
        ((com.afollestad.materialdialogs.MaterialDialog) ShadowDialog.getLatestDialog())
                .getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(MoveInOutIntentService.class, sent).create().get().onHandleIntent(sent);
        ShadowLooper.idleMainLooper();
        assertEquals("pdf", FileUtils.readFileToString(new File(orig), "UTF-8"));
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
    }
}
