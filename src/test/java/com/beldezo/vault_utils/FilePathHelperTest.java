package com.beldezo.vault_utils;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.beldezo.util.MediaRows;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class FilePathHelperTest {
    /** The downloads documents provider: every document is named "report.pdf". */
    public static class Downloads extends MediaRows {
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.MediaColumns.DISPLAY_NAME});
            c.addRow(new Object[]{"report.pdf"});
            return c;
        }
    }

    @Test
    public void everyKindOfPickedUriGivesThePathWithItsDate() throws Exception {
        File ext = Environment.getExternalStorageDirectory();
        File a = new File(ext, "Work/a.txt");
        FileUtils.write(a, "a", "UTF-8");
        assertEquals(a.getPath() + "DATE_TAKEN" + a.lastModified(),
                FilePathHelper.getFilePathWithDateTakenFromUri(RuntimeEnvironment.getApplication(), Uri.fromFile(a)));
        assertNull(FilePathHelper.getFilePathWithDateTakenFromUri(RuntimeEnvironment.getApplication(), Uri.fromFile(new File(ext, "none"))));

        String downloads = "com.android.providers.downloads.documents";
        assertEquals(a.getPath() + "DATE_TAKEN" + a.lastModified(), FilePathHelper.getFilePathWithDateTakenFromUri(
                RuntimeEnvironment.getApplication(), DocumentsContract.buildDocumentUri(downloads, "raw:" + a.getPath())));

        // Not directly in Download: found by its display name further down.
        File report = new File(ext, "Download/Work/report.pdf");
        FileUtils.write(report, "r", "UTF-8");
        Robolectric.setupContentProvider(Downloads.class, downloads);
        assertEquals(report.getPath() + "DATE_TAKEN" + report.lastModified(), FilePathHelper.getFilePathWithDateTakenFromUri(
                RuntimeEnvironment.getApplication(), DocumentsContract.buildDocumentUri(downloads, "msf:12")));
    }
}
