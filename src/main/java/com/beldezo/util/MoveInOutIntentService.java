/*
 * Moves a batch of photo or video files between shared storage and a hidden vault folder on a
 * worker thread, in the direction the intent selects. onHandleIntent stores the per-request
 * settings in fields, then moveFiles walks the list one item at a time: copy, compare lengths,
 * delete the source, and update MediaStore. Each step reports through publishProgress as a
 * prefixed string, which is sent as a local broadcast and also mirrored into one notification. The
 * first failure ends the batch with an error:: message, and success:: is published only after
 * every item has been moved.
 */
package com.beldezo.util;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.provider.DocumentFile;
import android.util.Log;

import com.beldezo.documentvault.DocVaultDetailAdapter;
import com.dalrotia.mydevicelock.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class MoveInOutIntentService extends IntentService {

    /**
     * Message prefixes for publishProgress strings; handlers test which prefix a string contains
     * to decide what to do with it. Item-moved messages carry three more ::-separated fields, as
     * in item_moved::9001::2::5.
     */
    public static final String PREFIX_SUCCESS = "success::";
    public static final String PREFIX_ERROR = "error::";
    public static final String PREFIX_PERCENTAGE = "percentage::";
    public static final String PREFIX_ITEM_MOVED = "item_moved::";
    public static final String PREFIX_FILENAME = "filename::";

    /**
     * Direction codes carried in EXTRA_MOVE_TYPE and echoed back in item-moved messages. MOVE_IN
     * goes from the gallery into the vault, and MOVE_OUT goes back out.
     */
    public static final int MOVE_IN = 9001;
    public static final int MOVE_OUT = 9002;

    public static final String ACTION_RESULT_RECEIVE = "com.applocker.action.moving_files_result_action";

    public static final String EXTRA_MOVE_TYPE = "moveType";
    public static final String EXTRA_MEDIA_TYPE = "mediaType";
    public static final String EXTRA_BUCKET_NAME = "bucketName";
    public static final String EXTRA_FOLDER_NAME = "folderName";
    public static final String EXTRA_BUCKET_INFO = "bucketInfo";
    public static final String MOVING_RESULT_EXTRA = "moveInOutServiceResult";
    public static final String MIME_TYPE_VIDEO = "video";
    /**
     * Path segments joined under external storage as .SecureArea/.VaultData/<.PhotoVault or
     * .VideoVault>/<bucket>. getVaultFolder builds the same path without the bucket.
     */
    private final static String FILE_PATH_VAULT_DATA = ".VaultData";
    private final static String FILE_PATH_PHOTO_VAULT = ".PhotoVault";
    private final static String FILE_PATH_VIDEO_VAULT = ".VideoVault";
    private final static String FILE_PATH_SECURE_AREA = ".SecureArea";
    private final static String IMAGE_MIME_TYPE = "image/jpeg";
    public static final int PHOTO_TYPE = 9901;
    public static final int VIDEO_TYPE = 9902;
    /**
     * Static and volatile, so a cancel request set on the UI thread (MovingResultReceiver does
     * this) is visible to the worker thread. It is reset to false at the start of each intent.
     */
    public static volatile boolean isCancelled = false;
    private final int notificationId = 3003;
    /**
     * Per-request state, overwritten in onHandleIntent before moveFiles runs. publishProgress and
     * updateNotification read mediaType, notificationManager and notifBuilder, so all of them must
     * be set before the first message is published.
     */
    private int moveType = MOVE_IN;
    private int mediaType = PHOTO_TYPE;
    private String mimeType = IMAGE_MIME_TYPE;
    private String bucketName = "";
    private ArrayList<String> galleryData;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notifBuilder;
    /**
     * Path of the current item on the shared-storage side. It is put in front of no-access errors
     * so the receiver can name the file in its access prompt.
     */
    private String fileOnSd;
    private String vaultFilePath;

    public MoveInOutIntentService() {
        super("MoveInOutIntentService");
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time. A null intent is ignored and
     * publishes nothing.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            isCancelled = false;

            moveType = intent.getIntExtra(EXTRA_MOVE_TYPE, MOVE_IN);
            mediaType = intent.getIntExtra(EXTRA_MEDIA_TYPE, PHOTO_TYPE);

            // Video selects the video vault folder and the plain MIME string video, which is
            // passed to createDirsAndDocumentFile only when moving out. Any other media type is
            // handled as a photo.
            if (mediaType == VIDEO_TYPE) {
                vaultFilePath = FILE_PATH_VIDEO_VAULT;
                mimeType = MIME_TYPE_VIDEO;
            } else {
                vaultFilePath = FILE_PATH_PHOTO_VAULT;
                mimeType = IMAGE_MIME_TYPE;
            }

            String receivedAction = intent.getAction();
            // Files shared into the app with ACTION_SEND are always moved in, whatever move type
            // the extra held.
            if (receivedAction != null && receivedAction.equals("android.intent.action.SEND")) {
                moveType = MoveInOutIntentService.MOVE_IN;
            }

            // The folder name becomes the bucket subfolder under the vault. galleryData holds one
            // entry per file to move.
            bucketName = intent.getStringExtra(EXTRA_FOLDER_NAME);
            galleryData = intent.getStringArrayListExtra(EXTRA_BUCKET_INFO);

            // Created here, before moveFiles, because the very first publishProgress call already
            // updates the notification.
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notifBuilder = new NotificationCompat.Builder(this);

            moveFiles();
        }
    }

    private void moveFiles() {
        //  Move all files from gallery to locker directory
        if (moveType == MOVE_IN) {
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                publishProgress(PREFIX_ERROR + getResources().getString(R.string.storage_is_not_ready));
                return;
            }

            int i = 0;
            // Initial count message, for example item_moved::9001::0::5 for five files, so the
            // notification shows 0/5 before any copy starts. An empty list publishes 0/0 and then
            // success.
            publishProgress(PREFIX_ITEM_MOVED + moveType + "::" + i + "::" + galleryData.size());

            File folder = new File(Environment.getExternalStorageDirectory() + File.separator
                    + FILE_PATH_SECURE_AREA + File.separator
                    + FILE_PATH_VAULT_DATA + File.separator + vaultFilePath + File.separator + bucketName);
            // The canonical-path check keeps the bucket folder under the vault. A bucket name of
            // ../x resolves to .VaultData/x, which does not start with the vault path plus a
            // separator, so the move is refused before any folder is created.
            if (!isInsideFolder(getVaultFolder(), folder)) {
                publishProgress(PREFIX_ERROR + getResources().getString(R.string.failed_to_move_the_file));
                return;
            }
            if (!folder.exists()) {
                folder.mkdirs();
            }

            for (String srcPathFileWithDate : galleryData) {
                // Each entry is a source path followed by DATE_TAKEN and a date value. The whole
                // entry, date included, becomes the vault file name:
                // /sdcard/DCIM/a.jpgDATE_TAKEN123 turns into #sdcard#DCIM#a.jpgDATE_TAKEN123
                // before encoding. Keeping the date in the name lets MOVE_OUT restore both the
                // original path and the date.
                String temp = srcPathFileWithDate;

                // replace / with # so the whole path becomes a single file name
                String srcPathFileEncoded = temp.replace(File.separator, "#");
                // Encode the file name
                srcPathFileEncoded = LockerUtil.encodeString(srcPathFileEncoded);

                try {
                    // Only the part before DATE_TAKEN is the real path on disk.
                    File srcPathFile = new File(srcPathFileWithDate.split("DATE_TAKEN")[0]);
                    fileOnSd = srcPathFile.getAbsolutePath();

                    // Abort if the source file is missing
                    if (!srcPathFile.exists()) {
                        publishProgress(PREFIX_ERROR + getResources().getString(R.string.file_not_found)
                                + " " + srcPathFile.getAbsolutePath());
                        return;
                    }

                    // On Lollipop and later, a source on a removable SD card needs a document tree
                    // that was granted earlier and stored in preferences. If there is no stored
                    // tree, or no matching DocumentFile, the batch stops with the path-first
                    // no-access message that MovingResultReceiver turns into an access prompt.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                            && FileUtil.isOnExtSdCard(srcPathFile, MoveInOutIntentService.this)) {
                        boolean haveAccess = false;
                        String sdRootUri = PreferenceManager.getDefaultSharedPreferences(MoveInOutIntentService.this).getString("SHARED_PREF_KEY_SD_ROOT_DOC_TREE", null);
                        if (sdRootUri == null) {
                            haveAccess = false;
                        } else {
                            DocumentFile targetDocument = FileUtil.findDocumentFile(srcPathFile, MoveInOutIntentService.this);
                            if (targetDocument != null) {
                                haveAccess = true;
                            }
                        }

                        if (!haveAccess) {
                            // The path comes before the error prefix, so splitting on error::
                            // gives the path on one side and the message text on the other.
                            publishProgress(fileOnSd + PREFIX_ERROR + getResources().getString(R.string.aborted_operation_due_to_no_access));
                            return;
                        }
                    }

                    // Per-file message. MovingResultReceiver opens or updates its progress dialog
                    // with the text that follows filename::.
                    publishProgress(PREFIX_FILENAME + getResources().getString(R.string.moving_file, srcPathFile.getName(),
                            FileUtil.bytesToHumanReadableFormat(srcPathFile.length())));

                    File destPathFile = new File(folder.getAbsolutePath(), File.separator + srcPathFileEncoded);

                    //  Create the destination file if not exists
                    boolean destExisted = destPathFile.exists();
                    // destExisted records whether the vault already held this name, so the
                    // low-space branch below deletes only a file that this run created.
                    if (!destPathFile.exists()) {
                        destPathFile.createNewFile();
                    }

                    // The result of createNewFile is not used, so checking existence again is what
                    // decides whether creation worked.
                    if (!destPathFile.exists()) {
                        publishProgress(PREFIX_ERROR + getResources().getString(R.string.couldnt_create_file_in_the_vault));
                        return;
                    }

                    //  Check free space
                    if (!FileUtil.isEnoughSpaceForFile(srcPathFile, destPathFile)) {
                        if (!destExisted)
                            FileUtil.deleteFile(destPathFile, this);
                        publishProgress(PREFIX_ERROR + getResources().getString(R.string.not_enough_free_space));
                        return;
                    }

                    // An InterruptedException from the copy is reported as a cancellation. For
                    // either exception the partial copy is deleted, so no truncated file is left
                    // in the vault.
                    try {
                        FileUtil.copyFileBytes(srcPathFile, destPathFile, this);
                    } catch (InterruptedException e) {
                        publishProgress(PREFIX_ERROR + getResources().getString(R.string.moving_cancelled));

                        //  Delete the file destPathFile since this is canceled
                        FileUtil.deleteFile(destPathFile, this);

                        return;
                    } catch (IOException e) {
                        Log.e(getClass().getName(), String.valueOf(e.getMessage()));
                        e.printStackTrace();

                        publishProgress(PREFIX_ERROR + getResources().getString(R.string.failed_to_move_the_file));

                        //  Delete the file destPathFile to make sure no issues
                        FileUtil.deleteFile(destPathFile, this);

                        return;
                    }

                    //  Make sure it was copied properly
                    if (srcPathFile.length() != destPathFile.length()) {
                        //  Delete the file destPathFile to make sure no issues
                        FileUtil.deleteFile(destPathFile, this);

                        publishProgress(PREFIX_ERROR + getResources().getString(R.string.failed_to_move_the_file));

                        return;
                    }

                    //  Delete the source file
                    boolean srcIsDeleted = false;
                    // The source is deleted only after the copy has passed the length check. An
                    // exception during deletion counts as not deleted.
                    try {
                        srcIsDeleted = FileUtil.deleteFile(srcPathFile, this);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("LOG_TAG", e.getMessage());
                    }

                    // If the source could not be removed, the vault copy is deleted so the file
                    // stays only in its original place rather than in both.
                    if (!srcIsDeleted) {
                        FileUtil.deleteFile(destPathFile, this);
                        publishProgress(PREFIX_ERROR + getResources().getString(R.string.file_not_found)
                                + " " + srcPathFile.getAbsolutePath());
                        return;
                    }

                    // remove from the media store
                    if (mediaType == PHOTO_TYPE) {
                        // Removes the media index row whose DATA column equals the old path, so
                        // the gallery stops listing the moved file.
                        getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                MediaStore.Images.Media.DATA + "=?",
                                new String[]{srcPathFile.getAbsolutePath()});
                    } else {
                        getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                MediaStore.Video.Media.DATA + "=?",
                                new String[]{srcPathFile.getAbsolutePath()});
                    }

                    // The count rises only after an item is fully moved, so the notification's
                    // num/size shows completed files.
                    i++;
                    publishProgress(PREFIX_ITEM_MOVED + moveType + "::" + i + "::" + galleryData.size());
                } catch (Exception e) {
                    // Any other exception ends the whole batch. Items moved in earlier iterations
                    // stay in the vault.
                    e.printStackTrace();

                    publishProgress(PREFIX_ERROR + getResources().getString(R.string.failed_to_move_the_file) +
                            "\n" + e.getMessage());
                    return;
                }
            }
        } else {
            //  Move all files from locker to gallery directory with original file name
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                publishProgress(PREFIX_ERROR + getResources().getString(R.string.storage_is_not_ready));
                return;
            }

            int i = 0;
            publishProgress(PREFIX_ITEM_MOVED + moveType + "::" + i + "::" + galleryData.size());

            File folder = new File(Environment.getExternalStorageDirectory() + File.separator
                    + FILE_PATH_SECURE_AREA + File.separator
                    + FILE_PATH_VAULT_DATA + File.separator + vaultFilePath + File.separator + bucketName);
            // Same containment check as moving in, against the same vault root.
            if (!isInsideFolder(getVaultFolder(), folder)) {
                publishProgress(PREFIX_ERROR + getResources().getString(R.string.failed_to_move_the_file));
                return;
            }
            for (String vaultPath : galleryData) {
                String temp = vaultPath;

                // The entry must sit under this bucket's folder both as text and after canonical
                // resolution. The substring below strips exactly that prefix plus one separator,
                // so any other path would be cut in the wrong place.
                if (vaultPath == null || !vaultPath.startsWith(folder.getAbsolutePath() + File.separator)
                        || !isInsideFolder(folder, new File(vaultPath))) {
                    publishProgress(PREFIX_ERROR + getResources().getString(R.string.file_not_found));
                    return;
                }

                // get real file path
                temp = temp.substring(folder.getAbsolutePath().length() + 1);
                // Worked example: with folder /sdcard/.SecureArea/.VaultData/.PhotoVault/B, the
                // substring keeps only the encoded name. Decoded, it is
                // #sdcard#DCIM#a.jpgDATE_TAKEN123, which gives dateTaken 123 and, after # is
                // replaced with /, the path /sdcard/DCIM/a.jpg.
                temp = LockerUtil.decodeString(temp);
                String dateTaken = temp.split("DATE_TAKEN")[1];

                // replace # with / to make file path
                temp = temp.split("DATE_TAKEN")[0];

                String galleryPath = temp.replace("#", File.separator);

                try {
                    File sourcefile = new File(vaultPath);

                    // Abort if the vault file is missing
                    if (!sourcefile.exists()) {
                        publishProgress(PREFIX_ERROR + getResources().getString(R.string.file_not_found));
                        return;
                    }

                    // The restored original path is the destination. fileOnSd is set to it in case
                    // a no-access message is needed.
                    File destinationFile = new File(galleryPath);
                    fileOnSd = destinationFile.getAbsolutePath();
                    File destParentDir = new File(destinationFile.getParent());

                    // For an SD-card destination, the parent folders and the document are created
                    // through the stored document tree first. Access counts only if that creation
                    // succeeds and the document can then be found.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                            FileUtil.isOnExtSdCard(destinationFile, MoveInOutIntentService.this)) {

                        boolean haveAccess;
                        String sdRootUri = PreferenceManager.getDefaultSharedPreferences(MoveInOutIntentService.this).getString("SHARED_PREF_KEY_SD_ROOT_DOC_TREE", null);
                        if (sdRootUri == null) {
                            haveAccess = false;
                        } else if (FileUtil.createDirsAndDocumentFile(destinationFile, this, mimeType)) {
                            DocumentFile targetDocument = FileUtil.findDocumentFile(destinationFile, MoveInOutIntentService.this);
                            if (targetDocument != null) {
                                haveAccess = true;
                            } else {
                                haveAccess = false;
                            }
                        } else {
                            haveAccess = false;
                        }

                        if (!haveAccess) {
                            publishProgress(fileOnSd + PREFIX_ERROR + getResources().getString(R.string.aborted_operation_due_to_no_access));
                            return;
                        }
                    }

                    publishProgress(PREFIX_FILENAME + getResources().getString(R.string.moving_file, destinationFile.getName(),
                            FileUtil.bytesToHumanReadableFormat(sourcefile.length())));

                    // destExisted is captured before anything is created, so a low-space abort
                    // deletes the destination only when this run made it.
                    boolean destExisted = destinationFile.exists();
                    // Missing parent folders are recreated, which brings the original directory
                    // layout back.
                    if (!destParentDir.exists()) {
                        destParentDir.mkdirs();
                        destinationFile.createNewFile();
                    } else if (!destinationFile.exists()) {
                        destinationFile.createNewFile();
                    }

                    if (!destinationFile.exists()) {
                        publishProgress(PREFIX_ERROR + getResources().getString(R.string.couldnt_create_file_in_the_dest, destParentDir.getAbsolutePath()));
                        return;
                    }

                    //  Check free space
                    if (!FileUtil.isEnoughSpaceForFile(sourcefile, destinationFile)) {
                        if (!destExisted)
                            FileUtil.deleteFile(destinationFile, this);
                        publishProgress(PREFIX_ERROR + getResources().getString(R.string.not_enough_free_space));
                        return;
                    }

                    try {
                        // copyFile signals failure by returning false and cancellation by throwing
                        // InterruptedException. Both cases remove the partial destination before
                        // stopping.
                        if (!FileUtil.copyFile(sourcefile, destinationFile, this, this)) {
                            publishProgress(PREFIX_ERROR + getResources().getString(R.string.failed_to_move_the_file));

                            //  Delete the file destinationFile to make sure no issues
                            FileUtil.deleteFile(destinationFile, this);

                            return;
                        }
                    } catch (InterruptedException e) {
                        publishProgress(PREFIX_ERROR + getResources().getString(R.string.moving_cancelled));

                        //  Delete the file destinationFile since this is canceled
                        FileUtil.deleteFile(destinationFile, this);

                        return;
                    }

                    //  Make sure it was copied properly
                    if (sourcefile.length() != destinationFile.length()) {
                        //  Delete the file destinationFile to make sure no issues
                        FileUtil.deleteFile(destinationFile, this);

                        publishProgress(PREFIX_ERROR + getResources().getString(R.string.failed_to_move_the_file));

                        return;
                    }

                    //  Delete the source file
                    boolean srcIsDeleted = false;
                    try {
                        srcIsDeleted = FileUtil.deleteFile(sourcefile, this);
                    } catch (Exception e) {
                        Log.e("LOG_TAG", e.getMessage());
                    }
                    // If the vault file could not be removed, the gallery copy is deleted so the
                    // file stays only in the vault.
                    if (!srcIsDeleted) {
                        FileUtil.deleteFile(destinationFile, this);
                        publishProgress(PREFIX_ERROR + getResources().getString(R.string.file_not_found)
                                + " " + sourcefile.getAbsolutePath());
                        return;
                    }

                    // add to the media store
                    if (mediaType == PHOTO_TYPE) {
                        // Registers the restored file so the gallery lists it again. DATE_TAKEN
                        // comes from the date kept in the encoded name, not from the file.
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.MIME_TYPE, IMAGE_MIME_TYPE);
                        values.put(MediaStore.Images.ImageColumns.DATA, galleryPath);
                        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, dateTaken);
                        this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    } else {
                        ContentValues values = new ContentValues();
                        // The video MIME type is derived from the restored path by
                        // DocVaultDetailAdapter.getMimeType instead of being a fixed value.
                        values.put(MediaStore.Video.Media.MIME_TYPE, DocVaultDetailAdapter.getMimeType(galleryPath));
                        values.put(MediaStore.Video.VideoColumns.DATA, galleryPath);
                        values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, dateTaken);
                        this.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                    }

                    i++;
                    publishProgress(PREFIX_ITEM_MOVED + moveType + "::" + i + "::" + galleryData.size());
                } catch (Exception e) {
                    e.printStackTrace();

                    publishProgress(PREFIX_ERROR + getResources().getString(R.string.failed_to_move_the_file) + "\n" + e.getMessage());
                    return;
                }
            }
        }

        // Reached only when the loop ran through every item without an early return.
        publishProgress(PREFIX_SUCCESS);
    }

    /**
     * Vault root for the current media type, without the bucket. Bucket folders are checked
     * against it for containment.
     */
    private File getVaultFolder() {
        return new File(Environment.getExternalStorageDirectory() + File.separator
                + FILE_PATH_SECURE_AREA + File.separator
                + FILE_PATH_VAULT_DATA + File.separator + vaultFilePath);
    }

    /**
     * True when file, after resolving . and .. segments and symbolic links, is base itself or lies
     * beneath it. Appending the separator stops a sibling such as .PhotoVault2 from matching
     * .PhotoVault. An IOException while resolving counts as outside.
     */
    private static boolean isInsideFolder(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.equals(basePath) || path.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Single reporting channel: each message goes to local broadcast listeners, tagged with the
     * media type, and then into the notification.
     */
    public void publishProgress(String string) {
        Intent intent = new Intent(ACTION_RESULT_RECEIVE);
        intent.putExtra(MOVING_RESULT_EXTRA, string);
        intent.putExtra(EXTRA_MEDIA_TYPE, mediaType);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        updateNotification(string);
    }

    /**
     * Only item-moved, error and success messages change the notification; filename and other
     * messages leave it as it is. Every update reuses one notification id, so each call replaces
     * the previous one.
     */
    private void updateNotification(String message) {

        if (message.contains(MoveInOutIntentService.PREFIX_ITEM_MOVED)) {
            if (mediaType == PHOTO_TYPE) {
                notifBuilder.setContentTitle(getResources().getString(R.string.photo_vault_menu));
            } else {
                notifBuilder.setContentTitle(getResources().getString(R.string.video_vault_menu));
            }

            int moveType = MOVE_IN;
            int num = 0, size = 0;
            try {
                // Fields 1 to 3 of item_moved::9001::2::5 give direction 9001, done 2 and total 5.
                // A field that fails to parse leaves itself and the fields after it at MOVE_IN, 0
                // and 0.
                moveType = Integer.parseInt(message.split("::")[1]);
                num = Integer.parseInt(message.split("::")[2]);
                size = Integer.parseInt(message.split("::")[3]);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (moveType == MOVE_IN) {
                notifBuilder.setSmallIcon(R.drawable.ic_file_download_white_24dp);
                notifBuilder.setContentText(getResources().getString(R.string.photo_vault_move_in_progress));
            } else {
                notifBuilder.setSmallIcon(R.drawable.ic_file_upload_white_24dp);
                notifBuilder.setContentText(getResources().getString(R.string.photo_vault_move_out_progress));
            }

            // For the example above this shows 2/5 and a determinate bar at 2 of 5.
            notifBuilder.setContentInfo(num + "/" + size);
            notifBuilder.setProgress(size, num, false);
            notificationManager.notify(notificationId, notifBuilder.build());
        } else if (message.contains(PREFIX_ERROR) || message.contains(PREFIX_SUCCESS)) {

            String failureMessage = "";

            if (message.contains(PREFIX_SUCCESS)) {
                notifBuilder.setContentText(getResources().getString(R.string.video_vault_completed));
                notifBuilder.setSmallIcon(R.drawable.ic_done_white_24dp);
            } else if (message.contains(getResources().getString(R.string.aborted_operation_due_to_no_access))) {
                failureMessage = message.split("error::")[1];

                notifBuilder.setContentText(failureMessage);
                notifBuilder.setSmallIcon(R.drawable.ic_block_white_24dp);
            } else {
                failureMessage = message.split(PREFIX_ERROR)[1];

                notifBuilder.setSmallIcon(R.drawable.ic_block_white_24dp);
                notifBuilder.setContentText(failureMessage);
            }

            notificationManager.notify(notificationId, notifBuilder.build());
        }
    }
}
