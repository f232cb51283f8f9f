/*
 * Resolves a file or content Uri to an absolute filesystem path with the DATE_TAKEN marker and a
 * millisecond timestamp appended, such as ".../a.jpg" + "DATE_TAKEN" + lastModified. file: Uris
 * use the file's modification time. content: Uris are dispatched by authority to external-storage,
 * downloads or media-document handlers, which use the file, MediaStore columns or Downloads
 * provider rows. Every route returns null when no existing path or row is found, and callers must
 * treat null as unresolved.
 */
package com.beldezo.vault_utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.File;
import java.util.LinkedList;

import org.apache.commons.io.FileUtils;

public class FilePathHelper {

    /**
     * Separator between the path and the timestamp. ExtractAllFromVaultIntentService splits
     * decoded names on it to recover the extension.
     */
    public static final String DATE_TAKEN = "DATE_TAKEN";

    /**
     * Returns null for a null Uri, for schemes other than file and content, and whenever the
     * chosen handler cannot resolve a path.
     */
    @Nullable
    public static String getFilePathWithDateTakenFromUri(final Context context, final Uri uri) {
        if (uri == null) {
            return null;
        }

        String path = null;

        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            path = getPathWithDateTakenForFileScheme(uri);
        } else if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            path = getPathWithDateTakenForContentScheme(context, uri);
        }

        if (path != null) {
            return path;
        }

        return null;
    }

    /**
     * Uses the Uri path directly. A nonexistent file yields null rather than a path with no
     * timestamp.
     */
    private static String getPathWithDateTakenForFileScheme(Uri uri) {
        String path = uri.getPath();

        if (path == null) {
            return null;
        }

        File file = new File(path);
        if (file.exists()) {
            return path + DATE_TAKEN + file.lastModified();
        }
        return null;
    }


    /**
     * Only these three document authorities are handled; any other content Uri gives null.
     */
    private static String getPathWithDateTakenForContentScheme(final Context context, final Uri uri) {
        // DocumentProvider
        if (isExternalStorageDocument(uri)) {
            return getPathWithDateTakenFromExternalDoc(context, uri);
        }
        if (isDownloadsDocument(uri)) {
            return getPathWithDateTakenFromDownloads(context, uri);
        }
        if (isMediaDocument(uri)) {
            return getPathWithDateTakenForMediaDocument(context, uri);
        }
        return null;
    }

    private static String getPathWithDateTakenFromExternalDoc(Context context, Uri uri) {
        final String docId = DocumentsContract.getDocumentId(uri);
        // A document id has the form "<volume>:<relative path>". A "primary" volume means primary
        // storage; the part after the colon is the relative path.
        final String[] split = docId.split(":");
        String filePath;

        File[] externalFilesDirs = context.getExternalFilesDirs("external");
        // With fewer than two app storage dirs there is no secondary volume, so the relative part
        // is joined to the primary external storage directory. For example, "primary:DCIM/a.jpg"
        // gives "<external storage>/DCIM/a.jpg".
        if (externalFilesDirs.length < 2 || "primary".equalsIgnoreCase(split[0])) { // no secondary storage, or the primary volume
            filePath = Environment.getExternalStorageDirectory() + "/" + split[1];
        } else {
            // For a non-primary volume id, each mounted volume root is searched for the relative
            // path instead.
            filePath = checkFileExistenceOnExternalStorage(context, "/" + split[1]);
            if (filePath == null) {
                return null;
            }
        }
        File file = new File(filePath);
        if (file.exists()) {
            return filePath + DATE_TAKEN + file.lastModified();
        }
        return null;
    }

    private static String getPathWithDateTakenFromDownloads(Context context, Uri uri) {
        final String id = DocumentsContract.getDocumentId(uri);
        // Document ids with a "raw:" prefix already hold a filesystem path.
        if (id.startsWith("raw:")) {
            return getPathWithDateTakenFromDownloadsWithRaw(id);
        }

        String result = null;
        // Before O the id is treated as a numeric row in the public downloads provider. A
        // non-numeric id throws NumberFormatException, which is caught so the display-name lookup
        // still runs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

            try {
                final Uri contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));

                // "lastmod" is the Downloads provider's modification-time column, appended in
                // place of a date taken.
                result = getPathWithDateTakenUsingCursor(context, contentUri, "lastmod", null, null);
                if (result != null) {
                    return result;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // Used on O and later, and whenever the numeric lookup found nothing.
        result = getPathWithDateTakenFromDownloadsWithDisplayName(context, uri);
        if (result != null) {
            return result;
        }

        return null;
    }

    /**
     * The part before the colon picks the MediaStore collection, and the part after it is the row
     * _id. For example, "image:42" queries Images with _id=42.
     */
    private static String getPathWithDateTakenForMediaDocument(Context context, Uri uri) {
        final String docId = DocumentsContract.getDocumentId(uri);
        final String[] split = docId.split(":");
        final String type = split[0];

        // For types other than image, video and audio, the document Uri itself is queried with
        // only the DATA column.
        Uri contentUri = uri;
        String dateTakenColumnName = null;

        if ("image".equals(type)) {
            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            dateTakenColumnName = MediaStore.Images.Media.DATE_TAKEN;
        } else if ("video".equals(type)) {
            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            dateTakenColumnName = MediaStore.Video.Media.DATE_TAKEN;
        } else if ("audio".equals(type)) {
            contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            // MediaStore stores DATE_MODIFIED in seconds and DATE_TAKEN in milliseconds, so the
            // audio value is converted to milliseconds when appended.
            dateTakenColumnName = MediaStore.Audio.AudioColumns.DATE_MODIFIED;
        }

        return getPathWithDateTakenUsingCursor(context, contentUri, dateTakenColumnName, "_id=?", new String[] {split[1]});
    }

    private static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Derives each volume root from the app-specific storage dir and tests root + relativePath.
     * The loop does not break, so when several volumes hold the file the last one wins. It returns
     * null if none do.
     */
    private static String checkFileExistenceOnExternalStorage(Context context, String relativePath) {
        String result = null;
        String root = null;
        File[] externalFilesDirs = context.getExternalFilesDirs("external"); // returns app specific folder, ex /storage/9C33-6BBD/Android/data/com.example.appname/files/
        for (File folder : externalFilesDirs) {
            if (folder != null) {
                // Cutting at "/Android/data" turns "/storage/XXXX/Android/data/<pkg>/files" into
                // the volume root "/storage/XXXX".
                int index = folder.getAbsolutePath().lastIndexOf("/Android/data");
                if (index < 0) {
                    Log.w("LOG_TAG", "Unexpected external file dir: " + folder.getAbsolutePath());
                } else {
                    root = folder.getAbsolutePath().substring(0, index);
                    File file = new File(root + relativePath);
                    if (file.exists()) {
                        result = file.getAbsolutePath();
                    }
                }
            }
        }
        return result;
    }

    @Nullable
    private static String getPathWithDateTakenFromDownloadsWithRaw(final String id) {
        // "raw:/storage/emulated/0/Download/a.pdf" becomes "/storage/emulated/0/Download/a.pdf".
        // The file must exist for a result.
        String filePath = id.replaceFirst("raw:", "");
        File file = new File(filePath);
        if (file.exists()) {
            return filePath + DATE_TAKEN + file.lastModified();
        }
        return null;
    }

    /**
     * Reads the first matching row's DATA path and appends a timestamp from the given column. If
     * that column is absent, it uses the file's lastModified, or the current time when the file
     * does not exist. With no date column, only DATA is projected.
     */
    private static String getPathWithDateTakenUsingCursor(final Context context,
                                                         final Uri contentUri,
                                                         String dateTakenColumnName,
                                                         final String selection,
                                                         final String[] selectionArgs) {

        String[] projection;
        if (dateTakenColumnName != null) {
            projection = new String[]{MediaStore.Files.FileColumns.DATA, dateTakenColumnName};
        } else {
            projection = new String[]{MediaStore.Images.Media.DATA};
        }

        // try-with-resources closes the cursor. Any query or read exception is printed and turns
        // into null.
        try (Cursor cursor = context.getContentResolver().query(contentUri, projection, selection, selectionArgs, null)) {
            if (cursor == null) {
                return null;
            }

            if (cursor.moveToFirst()) {
                int filePathColumnIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);

                if (filePathColumnIndex == -1) {
                    return null;
                }

                String filePath = cursor.getString(filePathColumnIndex);

                if (filePath == null) {
                    return null;
                }

                int dateTakenColumnIndex = cursor.getColumnIndex(dateTakenColumnName);

                if (dateTakenColumnIndex == -1) {
                    File file  = new File(filePath);
                    if (file.exists()) {
                        return filePath + DATE_TAKEN + file.lastModified();
                    }
                    return filePath + DATE_TAKEN + System.currentTimeMillis();
                }

                // The isNull check keeps an empty audio value from becoming 0. Such a value falls
                // through to getString below.
                if (MediaStore.Audio.AudioColumns.DATE_MODIFIED.equals(dateTakenColumnName) && !cursor.isNull(dateTakenColumnIndex)) {
                    return filePath + DATE_TAKEN + cursor.getLong(dateTakenColumnIndex) * 1000;
                }

                // Other date columns are appended as their stored text, with no conversion.
                return filePath + DATE_TAKEN + cursor.getString(dateTakenColumnIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Finds a download by its display name: first directly in the Download folder under external
     * storage, then by a recursive search.
     */
    private static String getPathWithDateTakenFromDownloadsWithDisplayName(Context context, Uri uri) {
        final Uri contentUri = uri;

        String[] projection = {MediaStore.MediaColumns.DISPLAY_NAME};

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(contentUri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int nameIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME);
                String fileName = cursor.getString(nameIndex);
                if (fileName != null) {
                    String filePath = Environment.getExternalStorageDirectory().toString() + "/Download/" + fileName;
                    File file = new File(filePath);
                    if (file.exists()) {
                        return filePath + DATE_TAKEN + file.lastModified();
                    } else {
                        // The fallback walks the entire external storage tree and returns the
                        // first file with the same name whose path contains "/download", compared
                        // in lower case.
                        LinkedList<File> files = (LinkedList<File>) FileUtils.listFiles(Environment.getExternalStorageDirectory(), null, true);
                        for (File fileFromList : files) {
                            if (fileFromList.getAbsolutePath().toLowerCase().contains("/download")) {
                                if (fileFromList.getName().equals(fileName)) {
                                    return fileFromList.getAbsolutePath() + DATE_TAKEN + fileFromList.lastModified();
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including early returns and exceptions.
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }
}
