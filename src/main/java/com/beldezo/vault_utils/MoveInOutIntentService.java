/*
 * Moves media and document files between public storage and a hidden vault folder tree on external
 * storage, in either direction, with one queued background job per intent. onHandleIntent reads
 * the direction, vault kind, folder and path list from the intent into fields, then calls
 * moveFiles. For each file, moveFiles copies it, checks the copy's length, deletes the source and
 * updates the MediaStore. Every step is reported through publishProgress as a prefixed string,
 * which goes out as a local broadcast and, except for the close-dialogs message, is mirrored into
 * one notification by updateNotification. The first failure stops the whole batch, and files
 * already moved stay where they are.
 */
package com.beldezo.vault_utils;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.beldezo.documentvault.DocVaultDetailAdapter;
import com.beldezo.documentvault.MimeTypesUtil;
import com.beldezo.firebase.FirebaseAnalyticsUtil;
import com.beldezo.util.LockerUtil;
import com.dalrotia.mydevicelock.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * As an IntentService, intents are handled one after another on a single worker thread, so the
 * instance fields below hold the state of the current run and are overwritten by the next intent.
 */
public class MoveInOutIntentService extends IntentService {

    /**
     * Values of EXTRA_MOVE_TYPE. MOVE_IN is also the default when the extra is missing, and it is
     * the value the notification shows as the download direction.
     */
    public static final int MOVE_OUT = 9002;
    public static final int MOVE_IN = 9001;

    private static final String IMAGE_MIME_TYPE = "image/jpeg";

    /**
     * Action of the local broadcasts sent by publishProgress; receivers read the message from
     * MOVING_RESULT_EXTRA and the vault kind from EXTRA_VAULT_TYPE.
     */
    public final static String ACTION_RESULT_RECEIVE = "com.applocker.action.moving_files_result_action";

    /**
     * Prefixes that begin each progress message. Item-moved messages continue as
     * moveType::index::total, and storage-access errors put the file path before the error prefix.
     */
    public static final String PREFIX_PERCENTAGE = "percentage::";
    public static final String PREFIX_SUCCESS = "success::";
    public static final String PREFIX_ITEM_MOVED = "item_moved::";
    public static final String PREFIX_FILENAME = "filename::";
    public static final String PREFIX_ERROR = "error::";
    public static final String PREFIX_CLOSE_DIALOGS = "closeDialogs";

    public static final String MOVING_RESULT_EXTRA = "moveInOutServiceResult";

    /**
     * Values of EXTRA_VAULT_TYPE; each selects a vault folder name below and the notification
     * title, and any value other than photo or video is treated as documents.
     */
    public static final int VAULT_TYPE_PHOTO = 9801;
    public static final int VAULT_TYPE_VIDEO = 9802;
    public static final int VAULT_TYPE_DOC = 9803;

    /**
     * Media kinds compared with the result of MimeTypesUtil.getMediaType to decide whether a
     * MediaStore row is removed or added for a moved file.
     */
    public static final int VIDEO_TYPE = 9902;
    public static final int PHOTO_TYPE = 9901;
    public static final int DOC_TYPE = 9903;

    /**
     * Folder names joined as external storage root / .SecureArea / .VaultData / vault folder /
     * bucket to form the folder that holds vault files.
     */
    public static final String FILE_PATH_PHOTO_VAULT = ".PhotoVault";
    public static final String FILE_PATH_VIDEO_VAULT = ".VideoVault";
    public static final String FILE_PATH_DOC_VAULT = ".DocVault";
    public static final String FILE_PATH_VAULT_DATA = ".VaultData";
    public static final String FILE_PATH_SECURE_AREA = ".SecureArea";

    /**
     * Marker inside each path string: the text before it is the file path and the text after it is
     * the date taken stored with the file.
     */
    public static final String DATE_TAKEN = "DATE_TAKEN";
    public static final String MIME_TYPE_VIDEO = "video";

    public static final String EXTRA_MOVE_TYPE = "moveType";
    private static final String MIME_TYPE_DOC = "text/plain";
    public static final String EXTRA_VAULT_TYPE = "vaultType";
    public static final String EXTRA_BUCKET_INFO = "bucketInfo";
    public static final String EXTRA_BUCKET_NAME = "bucketName";
    public static final String EXTRA_FOLDER_NAME = "folderName";

    public static final String EXTRA_OPEN_AFTER_MOVING = "openAfterMoving";

    // By adding a flag "-volatile-" to this field, all threads accessing the field
    // will read the field's value from the computer's main memory rather than from
    // a cache.
    public static volatile boolean isCancelled;

    /**
     * Run parameters set from the intent in onHandleIntent; vaultFilePath is the vault folder name
     * chosen from vaultType.
     */
    private int moveType = MOVE_IN;
    private int vaultType = VAULT_TYPE_PHOTO;
    private String vaultFilePath;

    /**
     * Bucket folder below the vault folder. It is set from EXTRA_FOLDER_NAME, keeps its previous
     * value when that extra is empty, and is replaced for each file during a move in.
     */
    private String bucketName = "unknown";
    private NotificationManager notificationManager;
    private final int notificationId = 3003;
    private android.support.v4.app.NotificationCompat.Builder notifBuilder;

    /**
     * Path on public storage of the file being handled, used to look up its media type.
     */
    private String fileOnSd;

    /**
     * Paths to move, from EXTRA_BUCKET_INFO: public paths with an optional DATE_TAKEN suffix for a
     * move in, and vault file paths for a move out.
     */
    private ArrayList<String> galleryData;
    private boolean isOpenAfterMovingOut;

    public MoveInOutIntentService() {
        super("MoveInOutIntentService");
    }

    /**
     * {@link ContextWrapper#startService} 异步方法出发此方法并完成
     *
     * @param intent
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // On Android 8.0 and later the foreground notification is posted before the null check, so
        // the service meets the foreground requirement even when the intent is null.
        final int SDK_INT = Build.VERSION.SDK_INT;
        if (SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = getDummyNotification(intent);
            startForeground(notificationId, notification);
        }

        if (intent == null)
            return;

        // Reset for each run so a cancel flag left from an earlier batch does not carry over.
        isCancelled = false;

        this.moveType = intent.getIntExtra(EXTRA_MOVE_TYPE, MOVE_IN);
        this.vaultType = intent.getIntExtra(EXTRA_VAULT_TYPE, VAULT_TYPE_PHOTO);

        // Vault folder chosen from the vault kind; any unknown value falls back to the document
        // vault.
        if (vaultType == VAULT_TYPE_PHOTO)
            vaultFilePath = FILE_PATH_PHOTO_VAULT;
        else if (vaultType == VAULT_TYPE_VIDEO)
            vaultFilePath = FILE_PATH_VIDEO_VAULT;
        else
            vaultFilePath = FILE_PATH_DOC_VAULT;

        // 判断互相读取过来的 是MOVE_IN
        String action = intent.getAction();
        // Files shared in through ACTION_SEND are always moved into the vault, whatever move type
        // the extras carry.
        if (action != null && Intent.ACTION_SEND.equals(action)) {
            moveType = MOVE_IN;
        }

        String folderName = intent.getStringExtra(EXTRA_FOLDER_NAME);
        if (folderName != null && !folderName.isEmpty())
            bucketName = folderName;

        galleryData = intent.getStringArrayListExtra(EXTRA_BUCKET_INFO);

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Builder reused by updateNotification for every progress message, posted under the same
        // channel id and notification id as the startup notification.
        notifBuilder = new android.support.v4.app.NotificationCompat.Builder(this,
                "silentNotificationChannel");

        // Only matters for a move out: each restored file is opened, and the run ends with
        // close-dialogs instead of success.
        isOpenAfterMovingOut = intent.getBooleanExtra(EXTRA_OPEN_AFTER_MOVING, false);

        // Runs synchronously on the worker thread, so the whole batch finishes or aborts before
        // the foreground state is dropped.
        moveFiles();

        //避免通知其在Android 8.0和更高版本，它们具有自后台持续执行的权利
        if (SDK_INT >= Build.VERSION_CODES.O)
            stopForeground(STOP_FOREGROUND_DETACH);
    }

    /**
     * Builds the startup notification titled with the vault kind. It also assigns vaultType from
     * the intent as a side effect, before onHandleIntent assigns it again.
     */
    private Notification getDummyNotification(Intent intent) {
        String NContent = getString(R.string.app_name);
        if (intent != null) {
            vaultType = intent.getIntExtra(EXTRA_VAULT_TYPE, VAULT_TYPE_PHOTO);

            if (vaultType == VAULT_TYPE_PHOTO) {
                NContent = getResources().getString(R.string.photo_vault_menu);
            } else if (vaultType == VAULT_TYPE_VIDEO) {
                NContent = getResources().getString(R.string.video_vault_menu);
            } else {
                NContent = getResources().getString(R.string.doc_vault_menu);
            }
        }
        //Do the dummy notification creation part here either using the NotificationManager or NotificationCompat
        Notification notification = new NotificationCompat.Builder(this, "silentNotificationChannel")
                .setContentTitle(NContent)
                .setContentText(getString(R.string.updating_files))
                .setSmallIcon(R.drawable.ic_file_download_white_24dp)
                .build();
        return notification;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the foreground notification when the service is destroyed on Android 8.0 and
        // later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            stopForeground(true);
    }

    /**
     * Returns on the first failure of any file, so the final success or close-dialogs message is
     * published only when every path in galleryData was moved.
     */
    private void moveFiles() {
        // Any move type other than MOVE_IN is handled as a move out.
        if (moveType == MOVE_IN) {   // MOVE-IN

            // 检查无法读取SD卡
            if (!android.os.Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                publishProgress(PREFIX_ERROR + getResources().getString(R.string.storage_is_not_ready));
                return;
            }

            // Firebase 保存数据
            if (vaultType == VAULT_TYPE_PHOTO) {
                // Logs the batch size per vault kind before any file is touched.
                FirebaseAnalyticsUtil.eventMovePhotoIn(getApplicationContext(), galleryData.size());
            } else if (vaultType == VAULT_TYPE_VIDEO) {
                FirebaseAnalyticsUtil.eventMoveVideoIn(getApplicationContext(), galleryData.size());
            } else if (vaultType == VAULT_TYPE_DOC) {
                FirebaseAnalyticsUtil.eventMoveDocIn(getApplicationContext(), galleryData.size());
            }

            // 将传入的索引变量发送到主线程
            publishProgress(PREFIX_ITEM_MOVED + moveType + "::" + 0 + "::" + String.valueOf(galleryData.size()));

            int fileIndex = 0;
            for (String path : galleryData) {
                String from = path;//屏幕路径0/xxx/xxx.dat
                File file = new File(from);// 所选文件对象
                // The bucket is the source file's parent folder name, so a file in
                // /sdcard/DCIM/Camera goes to the Camera bucket; a file whose parent name is empty
                // lands in "unknown".
                String folderName = "";
                File parent = file.getParentFile();
                if (parent != null) {
                    folderName = parent.getName();
                }
                if (folderName.isEmpty()) {
                    folderName = "unknown";
                }
                bucketName = folderName;

                //Create location if it doesn't exists
                File dest = new File(Environment.getExternalStorageDirectory() + File.separator + FILE_PATH_SECURE_AREA + File.separator
                        + FILE_PATH_VAULT_DATA + File.separator
                        + vaultFilePath + File.separator
                        + bucketName);
                // Creates the bucket folder, and any missing parents up to .SecureArea, on first
                // use.
                if (!dest.exists()) dest.mkdirs();

                // 加密文件名的路径和日期
                String path_TAG = LockerUtil.encodeString(path.replace(File.separator, "#"));
                try {
                    // The part before DATE_TAKEN is the real file path; a path without the marker
                    // is used whole.
                    File file1 = new File(path.split(DATE_TAKEN)[0]);//将命名的路径封装为 File 对象
                    fileOnSd = file1.getAbsolutePath();
                    if (!file1.exists()) {
                        publishProgress(PREFIX_ERROR + getResources().getString(R.string.file_not_found) + " " + file1.getAbsolutePath());
                        return;
                    }

                    // 检测文件是否需要获取SD卡权限
                    if (Build.VERSION.SDK_INT >= 21 && FileUtil.isOnExtSdCard(file1, MoveInOutIntentService.this)) {
                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MoveInOutIntentService.this);
                        String SDRootUri = pref.getString("SHARED_PREF_KEY_SD_ROOT_DOC_TREE", null);
                        if (SDRootUri == null) {
                            publishProgress(file1.getAbsolutePath() + PREFIX_ERROR + getResources().getString(R.string.aborted_operation_due_to_no_access));
                            return;
                        }
                        //DocumentFile#Return null if this file does not exist
                        if (FileUtil.findDocumentFile(file1, MoveInOutIntentService.this) == null) {
                            publishProgress(file1.getAbsolutePath() + PREFIX_ERROR + getResources().getString(R.string.aborted_operation_due_to_no_access));
                            return;
                        }
                    }

                    //透露有关移动的自定义信息
                    publishProgress(PREFIX_FILENAME + getResources().getString(R.string.moving_file, file1.getName(), FileUtil.bytesToHumanReadableFormat(file1.length())));

                    // The leading separator in the child name still resolves to a file directly
                    // inside dest.
                    File enc = new File(dest.getAbsolutePath(), File.separator + path_TAG);//内部存储文件

                    // Remembered so the space check below deletes only a file it has just created,
                    // not an existing vault file with the same name.
                    boolean encExisted = enc.exists();
                    if (!enc.exists())
                        enc.createNewFile();

                    // The second check catches a target that could not be created, and the batch
                    // stops before any copy.
                    if (!enc.exists()) {
                        publishProgress(PREFIX_ERROR + getResources().getString(R.string.couldnt_create_file_in_the_vault));
                        return;
                    }

                    // 检查应用程序的内部存储器中是否有足够的空间
                    if (!FileUtil.isEnoughSpaceForFile(file1, enc)) {
                        if (!encExisted)
                            FileUtil.deleteFile(enc, MoveInOutIntentService.this);
                        String errorMsg = getResources().getString(R.string.not_enough_free_space);
                        publishProgress(PREFIX_ERROR + errorMsg);
                        return;
                    }

                    // An interruption during the copy is reported as a cancellation and an I/O
                    // error as a failure; both remove the partial vault file.
                    try {
                        FileUtil.copyFileBytes(file1, enc, MoveInOutIntentService.this);
                    } catch (InterruptedException ie) {
                        String errorMsg = getResources().getString(R.string.moving_cancelled);
                        publishProgress(PREFIX_ERROR + errorMsg);

                        //删除已复制的目标文件
                        FileUtil.deleteFile(enc, MoveInOutIntentService.this);
                        return;
                    } catch (IOException ioe) {
                        Log.e(getClass().getName(), String.valueOf(ioe.getMessage()));
                        ioe.printStackTrace();

                        String errorMsg = getResources().getString(R.string.failed_to_move_the_file);
                        publishProgress(PREFIX_ERROR + errorMsg);

                        FileUtil.deleteFile(enc, MoveInOutIntentService.this);
                        return;
                    }

                    //如果移动失败
                    if (file1.length() != enc.length()) {
                        FileUtil.deleteFile(enc, MoveInOutIntentService.this);

                        String errorMsg = getResources().getString(R.string.failed_to_move_the_file);
                        publishProgress(PREFIX_ERROR + errorMsg);
                        return;
                    }

                    //--Everything is fine, lets delete the source
                    boolean delRes = false;
                    try {
                        delRes = FileUtil.deleteFile(file1, MoveInOutIntentService.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("LOG_TAG", e.getMessage());
                    }
                    if (!delRes) {
                        FileUtil.deleteFile(enc, MoveInOutIntentService.this);

                        publishProgress(PREFIX_ERROR + getResources().getString(R.string.file_not_found) + " " + file1.getAbsolutePath());
                        return;
                    }

                    // 媒体扫描器
                    int type = MimeTypesUtil.getMediaType(fileOnSd);
                    if (type == PHOTO_TYPE) {
                        ContentResolver resolver = getContentResolver();
                        resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                MediaStore.Images.Media.DATA + "=?",
                                new String[]{file1.getAbsolutePath()});
                    } else if (type == VIDEO_TYPE) {
                        ContentResolver resolver = getContentResolver();
                        resolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                MediaStore.Video.Media.DATA + "=?",
                                new String[]{file1.getAbsolutePath()});
                    }

                    //发布一个索引文件移动，我们得到-> index/总计
                    fileIndex++;
                    publishProgress(PREFIX_ITEM_MOVED + moveType + "::" + fileIndex + "::" + String.valueOf(galleryData.size()));

                } catch (Exception e) {
                    e.printStackTrace();

                    String errorMsg = getResources().getString(R.string.failed_to_move_the_file) + "\n" + e.getMessage();
                    publishProgress(PREFIX_ERROR + errorMsg);
                    return;
                }
            }
        } else {    // MOVE-OUT

            if (!android.os.Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {// 检查无法读取SD卡
                publishProgress(PREFIX_ERROR + getResources().getString(R.string.storage_is_not_ready));
                return;
            }

            if (vaultType == VAULT_TYPE_PHOTO) {
                FirebaseAnalyticsUtil.eventMovePhotoOut(getApplicationContext(), galleryData.size());
            } else if (vaultType == VAULT_TYPE_VIDEO) {
                FirebaseAnalyticsUtil.eventMoveVideoOut(getApplicationContext(), galleryData.size());
            } else if (vaultType == VAULT_TYPE_DOC) {
                FirebaseAnalyticsUtil.eventMoveDocOut(getApplicationContext(), galleryData.size());
            }

            //将传入的索引变量发送到主线程
            publishProgress(PREFIX_ITEM_MOVED + moveType + "::" + 0 + "::" + String.valueOf(galleryData.size()));

            // Vault folder for the bucket taken from EXTRA_FOLDER_NAME; every path in galleryData
            // is expected to lie directly inside it.
            File source = new File(Environment.getExternalStorageDirectory() + File.separator + FILE_PATH_SECURE_AREA + File.separator
                    + FILE_PATH_VAULT_DATA + File.separator
                    + vaultFilePath + File.separator
                    + bucketName);

            int fileIndex = 0;
            // The substring drops the folder path and the separator after it, leaving only the
            // encoded file name; folder ".../.PhotoVault/Camera" and path
            // ".../.PhotoVault/Camera/XYZ" give "XYZ" to decode.
            for (String path : galleryData) {
                // The encoded name holds the original path and, after DATE_TAKEN, the date taken
                String tmpPath = LockerUtil.decodeString(path.substring(source.getAbsolutePath().length() + 1));


                // A missing date, "-1" or "null" becomes the current time in milliseconds, so
                // "...a.jpgDATE_TAKEN1500" gives "1500" and "...a.jpg" gives the current time.
                String dateAdded = "";
                if (tmpPath.contains(DATE_TAKEN) && tmpPath.split(DATE_TAKEN).length > 1) {
                    dateAdded = tmpPath.split(DATE_TAKEN)[1];
                    if (dateAdded.equals("-1") || dateAdded.equals("null"))
                        dateAdded = System.currentTimeMillis() + "";
                } else {
                    dateAdded = System.currentTimeMillis() + "";
                }
                // Rebuilds the original path: "#storage#emulated#0#DCIM#a.jpg" becomes
                // "/storage/emulated/0/DCIM/a.jpg" where the separator is '/'.
                String from = tmpPath.split(DATE_TAKEN)[0].replace("#", File.separator);

                try {
                    //创建源
                    File file = new File(path);// 所选文件对象
                    if (!file.exists()) {
                        publishProgress(PREFIX_ERROR + getResources().getString(R.string.file_not_found));
                        return;
                    }

                    //创建目标文件
                    File dest = new File(from); // destination file object
                    File destDirParent = new File(dest.getParent()); //获取该抽象路径名的父路径名。 目标目录对象
                    // Remembered so a failed space check removes the destination only if this run
                    // created it.
                    boolean destExisted = dest.exists();

                    //检测文件是否需要获取SD卡权限
                    fileOnSd = dest.getAbsolutePath();//目标路径名字符串
                    // The media type is taken from the destination name before copying, and after
                    // the vault file is gone it decides which MediaStore insert runs.
                    int type = MimeTypesUtil.getMediaType(fileOnSd);//获取媒介的类型
                    // For a destination on a removable card, the saved tree URI is required, and
                    // the folders and file are created through the document API before the copy;
                    // any failure aborts with the path before the error prefix.
                    if (Build.VERSION.SDK_INT >= 21 && FileUtil.isOnExtSdCard(dest, MoveInOutIntentService.this)) {
                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MoveInOutIntentService.this);
                        String SDRootUri = pref.getString("SHARED_PREF_KEY_SD_ROOT_DOC_TREE", null);
                        if (SDRootUri == null) {
                            publishProgress(dest.getAbsolutePath() + PREFIX_ERROR + getResources().getString(R.string.aborted_operation_due_to_no_access));
                            return;
                        }
                        //DocumentFile#Return null if this no access file does not exist. or create it!
                        if (!FileUtil.createDirsAndDocumentFile(dest, MoveInOutIntentService.this, null)) {
                            publishProgress(dest.getAbsolutePath() + PREFIX_ERROR + getResources().getString(R.string.aborted_operation_due_to_no_access));
                            return;
                        }

                        if (FileUtil.findDocumentFile(dest, MoveInOutIntentService.this) == null) {
                            publishProgress(dest.getAbsolutePath() + PREFIX_ERROR + getResources().getString(R.string.aborted_operation_due_to_no_access));
                            return;
                        }
                    }

                    //透露有关移动的自定义信息
                    publishProgress(PREFIX_FILENAME + getResources().getString(R.string.moving_file, dest.getName(), FileUtil.bytesToHumanReadableFormat(file.length())));

                    // Creates missing parent folders and then the empty destination, and reuses a
                    // destination file that already exists.
                    if (!destDirParent.exists()) {
                        destDirParent.mkdirs();
                        dest.createNewFile();
                    } else if (!dest.exists()) {
                        dest.createNewFile();
                    }

                    if (!dest.exists()) {
                        publishProgress(PREFIX_ERROR + getResources().getString(R.string.couldnt_create_file_in_the_dest, destDirParent.getAbsolutePath()));
                        return;
                    }

                    //检查应用程序的内部存储器中是否有足够的空间
                    if (!FileUtil.isEnoughSpaceForFile(file, dest)) {
                        if (!destExisted)
                            FileUtil.deleteFile(dest, MoveInOutIntentService.this);
                        String errorMsg = getResources().getString(R.string.not_enough_free_space);
                        publishProgress(PREFIX_ERROR + errorMsg);
                        return;
                    }

                    //--------------------------------------------------------------------------------------------
                    try {
                        // Here the copy can also report failure by returning false. That case,
                        // like an interruption, removes the destination and keeps the vault file.
                        boolean res = FileUtil.copyFile(file, dest, MoveInOutIntentService.this, MoveInOutIntentService.this);//--- this will make a copy and after we delete the source
                        if (!res) {
                            String errorMsg = getResources().getString(R.string.failed_to_move_the_file);
                            publishProgress(PREFIX_ERROR + errorMsg);

                            //删除已复制的目标文件
                            FileUtil.deleteFile(dest, MoveInOutIntentService.this);
                            return;
                        }
                    } catch (InterruptedException ie) {
                        String errorMsg = getResources().getString(R.string.moving_cancelled);
                        publishProgress(PREFIX_ERROR + errorMsg);

                        //delete the destination file
                        FileUtil.deleteFile(dest, MoveInOutIntentService.this);
                        return;
                    }

                    //如果移动失败
                    if (file.length() != dest.length()) {
                        FileUtil.deleteFile(dest, MoveInOutIntentService.this);

                        String errorMsg = getResources().getString(R.string.failed_to_move_the_file);
                        publishProgress(PREFIX_ERROR + errorMsg);
                        return;
                    }
                    //--------------------------------------------------------------------------------------------

                    //--Everything is fine, lets delete the source
                    boolean delRes = false;
                    try {
                        delRes = FileUtil.deleteFile(file, MoveInOutIntentService.this);
                    } catch (Exception e) {
                        Log.e("LOG_TAG", e.getMessage());
                    }
                    // If the vault file cannot be deleted, the restored copy is removed so the
                    // file stays only in the vault.
                    if (!delRes) {
                        FileUtil.deleteFile(dest, MoveInOutIntentService.this);

                        publishProgress(PREFIX_ERROR + getResources().getString(R.string.file_not_found) + " " + file.getAbsolutePath());
                        return;
                    }

                    // Restored photos and videos are registered again with their saved date taken,
                    // so the gallery lists them under that date. Other files get the date as their
                    // modification time instead, which needs dateAdded to be a number.
                    if (type == PHOTO_TYPE) {
                        ContentValues cv = new ContentValues();
                        cv.put(MediaStore.Images.Media.MIME_TYPE, IMAGE_MIME_TYPE);
                        cv.put(MediaStore.Images.Media.DATA, from);
                        cv.put(MediaStore.Images.Media.DATE_TAKEN, dateAdded);
                        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
                    } else if (type == VIDEO_TYPE) {
                        ContentValues cv = new ContentValues();
                        cv.put(MediaStore.Video.Media.MIME_TYPE, DocVaultDetailAdapter.getMimeType(from));
                        cv.put(MediaStore.Video.Media.DATA, from);
                        cv.put(MediaStore.Video.Media.DATE_TAKEN, dateAdded);
                        getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cv);
                    } else {
                        dest.setLastModified(Long.parseLong(dateAdded));//compensate date changed
                    }

                    //Publish an index of file moved, we get -> "index of/total"
                    fileIndex++;
                    publishProgress(PREFIX_ITEM_MOVED + moveType + "::" + fileIndex + "::" + String.valueOf(galleryData.size()));

                    // Each file is opened right after it is restored, so a batch of several files
                    // starts a viewer for each one.
                    if (isOpenAfterMovingOut) {
                        openFile(dest);
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                    String errorMsg = getResources().getString(R.string.failed_to_move_the_file) + "\n" + e.getMessage();
                    publishProgress(PREFIX_ERROR + errorMsg);
                    return;
                }
            }
        }

        // Close-dialogs is sent instead of success when files were opened. Because publishProgress
        // skips the notification for it, the notification keeps its last progress state.
        if (isOpenAfterMovingOut)
            publishProgress(PREFIX_CLOSE_DIALOGS);
        else
            publishProgress(PREFIX_SUCCESS);
    }


    /**
     * Every message goes to local receivers with the current vaultType attached, and all except
     * close-dialogs also update the notification.
     */
    public void publishProgress(String value) {
        Intent intent = new Intent(ACTION_RESULT_RECEIVE);
        intent.putExtra(MOVING_RESULT_EXTRA, value);
        intent.putExtra(EXTRA_VAULT_TYPE, vaultType);

        LocalBroadcastManager.getInstance(MoveInOutIntentService.this).sendBroadcast(intent);

        if (!value.equals(PREFIX_CLOSE_DIALOGS))
            updateNotification(value);
    }

    /**
     * Item-moved messages become a progress bar, and success and error messages become a final
     * text and icon. File-name messages leave the notification unchanged. Success is tested before
     * error.
     */
    private void updateNotification(String value) {
        if (value.contains(PREFIX_ITEM_MOVED)) {
            String title;
            if (vaultType == VAULT_TYPE_PHOTO) {
                title = getResources().getString(R.string.photo_vault_menu);
            } else if (vaultType == VAULT_TYPE_VIDEO) {
                title = getResources().getString(R.string.video_vault_menu);
            } else {
                title = getResources().getString(R.string.doc_vault_menu);
            }
            notifBuilder.setContentTitle(title);
            // Message format: item_moved::moveType::index::total
            int gMoveType = MOVE_IN;
            int index = 0;
            int total = 0;
            try {
                // "item_moved::9002::3::7" splits into item_moved, 9002, 3 and 7, giving a move
                // out at index 3 of total 7. A malformed message leaves the defaults MOVE_IN, 0
                // and 0.
                gMoveType = Integer.parseInt(value.split("::")[1]);
                index = Integer.parseInt(value.split("::")[2]);
                total = Integer.parseInt(value.split("::")[3]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (gMoveType == MOVE_IN) {
                notifBuilder.setSmallIcon(R.drawable.ic_file_download_white_24dp);
                notifBuilder.setContentText(getResources().getString(R.string.photo_vault_move_in_progress));
            } else {
                notifBuilder.setSmallIcon(R.drawable.ic_file_upload_white_24dp);
                notifBuilder.setContentText(getResources().getString(R.string.photo_vault_move_out_progress));
            }
            notifBuilder.setContentInfo(index + "/" + total);
            // A determinate bar with total as its maximum; with a total of 0 the bar shows no
            // progress.
            notifBuilder.setProgress(total, index, false);
            notificationManager.notify(notificationId, notifBuilder.build());
        } else if (value.contains(PREFIX_ERROR) || value.contains(PREFIX_SUCCESS)) {
            if (value.contains(PREFIX_SUCCESS)) {
                notifBuilder.setContentText(getResources().getString(R.string.video_vault_completed));
                notifBuilder.setSmallIcon(R.drawable.ic_done_white_24dp);
            } else if (value.contains(getResources().getString(R.string.aborted_operation_due_to_no_access))) {
                // Shows only the text after the error prefix, which drops the path that access
                // errors put before it; "/x/a.jpgerror::No access" shows "No access".
                String msg = value.split(PREFIX_ERROR)[1];
                notifBuilder.setContentText(msg);
                notifBuilder.setSmallIcon(R.drawable.ic_block_white_24dp);
            } else {
                String msg = value.split(PREFIX_ERROR)[1];
                notifBuilder.setSmallIcon(R.drawable.ic_block_white_24dp);
                notifBuilder.setContentText(msg);
            }
            notificationManager.notify(notificationId, notifBuilder.build());
        }
    }

    /**
     * Opens a restored file in another app through a FileProvider URI, starting the viewer from
     * the service.
     */
    private void openFile(File file) {
        String mimeType = DocVaultDetailAdapter.getMimeType(file.getAbsolutePath());
        if (mimeType.equals("unknownmimetype"))
            mimeType = "*/*";

        // The authority, package name plus ".provider", must match the FileProvider declared for
        // the app, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(getApplicationContext(),
                getPackageName() + ".provider",
                file);

        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service, which
        // has no task of its own.
        int flag = Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        intent.setFlags(flag);
        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resInfoList.isEmpty()) {
            intent.setDataAndType(uri, "*/*");
            startActivity(intent);
        } else {
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            startActivity(intent);
        }
    }
}
