package com.beldezo.documentvault;

import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.beldezo.util.VaultScreens;
import com.dalrotia.mydevicelock.R;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TextEditorActivityTest {
    @Rule
    public final VaultScreens screens = new VaultScreens();

    @Test
    public void textDocumentOpensFromItsBucketAndIsSaved() throws Exception {
        File doc = VaultScreens.inVault(".DocVault", "Work", Environment.getExternalStorageDirectory() + "/Work/n.txt", "hello");
        DocVaultDetailActivity bucket = VaultScreens.start(DocVaultDetailActivity.class, "Work", doc.getPath());
        GridView grid = bucket.findViewById(R.id.vaultdetail_gridview);
        android.view.View row = grid.getAdapter().getView(0, null, grid);
        assertEquals("n.txt", ((TextView) row.findViewById(R.id.tv_file_name_label)).getText().toString());
        row.performClick();

        final TextEditorActivity editor = VaultScreens.start(TextEditorActivity.class, shadowOf(bucket).getNextStartedActivity());
        final EditText text = editor.findViewById(R.id.edit_text);
        VaultScreens.waitFor(() -> text.getText().toString().equals("hello"));
        assertEquals("n.txt", ((TextView) editor.findViewById(R.id.txt_name)).getText().toString());
        editor.findViewById(R.id.edit_txt_btn).performClick();
        text.setText("hello world");
        editor.findViewById(R.id.cancel_edit_mode_btn).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("hello world", FileUtils.readFileToString(doc, "UTF-8"));
        assertTrue(editor.findViewById(R.id.edit_txt_btn).isShown());
    }

    /** An empty vault text file opens like any other: the field is enabled, so it can be filled. */
    @Test
    public void emptyTextDocumentOpensEditable() throws Exception {
        File doc = VaultScreens.inVault(".DocVault", "Work", Environment.getExternalStorageDirectory() + "/Work/e.txt", "");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), TextEditorActivity.class)
                .putExtra(TextEditorActivity.EXTRA_KEY_FILE_NAME, doc.getPath()).putExtra("bucketName", "Work");
        TextEditorActivity editor = VaultScreens.start(TextEditorActivity.class, open);
        EditText text = editor.findViewById(R.id.edit_text);
        VaultScreens.waitFor(text::isEnabled);
    }
}
