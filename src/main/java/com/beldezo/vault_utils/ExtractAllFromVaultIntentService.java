/*
 * Moves the photo and video vault directories out to a chosen destination on a background handler
 * thread, then renames the moved files, asks the media scanner to index them, and reports each
 * stage by local broadcast. startMoveOutAllFiles packs the vault directories, source root and
 * destination into an Intent. onHandleIntent unpacks them and runs moveOutAllFiles. While
 * directories are moved, a Timer-driven task measures the destination tree each second and
 * broadcasts a percentage. The task and the worker share a cancel flag under the task's lock, so
 * no progress update follows the final scanning, success or failure broadcast.
 */
package com.beldezo.vault_utils;

import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.support.annotation.StringDef;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.beldezo.util.LockerUtil;
import com.dalrotia.mydevicelock.R;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.io.FileUtils;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class ExtractAllFromVaultIntentService extends IntentService {
    /**
     * Subfolder names under the destination. getDestDir picks them from the vault folder name, and
     * renameAllFiles reads them back to choose the file prefix and default extension, so both
     * methods depend on these values.
     */
    public static final String DEST_PHOTOS_DIR = "Photo";
    public static final String DEST_VIDEOS_DIR = "Video";

    public static final String ACTION_MOVE_OUT_FILES = "com.beldezo.vault_utils.action.move_all";

    private static final String INTENT_EXTRA_VAULT_DIRS = "com.beldezo.vault_utils.extra.vault_dirs";
    private static final String INTENT_EXTRA_PATH_SOURCE = "com.beldezo.vault_utils.extra.source_path";
    private static final String INTENT_EXTRA_PATH_DEST = "com.beldezo.vault_utils.extra.dest_path";

    /**
     * Action of every progress broadcast. The kind of update goes in EXTRA_UPDATE_PROGRESS as one
     * of the four update constants below, together with the percentage, destination path and
     * message extras.
     */
    public static final String ACTION_MOVE_ALL_SERVICE_UPDATE_PROGRESS = "com.beldezo.vault_utils.update_progress_intent_filter";
    public static final String EXTRA_UPDATE_PROGRESS = "com.beldezo.vault_utils.extra_update_progress";
    public static final String EXTRA_UPDATE_PROGRESS_PCT = "com.beldezo.vault_utils.extra_update_progress_percentage";
    public static final String EXTRA_UPDATE_PROGRESS_DEST_PATH = "com.beldezo.vault_utils.extra_update_progress_dest_path";
    public static final String EXTRA_UPDATE_PROGRESS_MSG = "com.beldezo.vault_utils.extra_update_progress_msg";
    public static final String ACTION_MOVE_ALL_UPDATE_PROGRESS = "com.beldezo.vault_utils.update_progress_move_all";
    public static final String ACTION_UPDATE_PROGRESS_END_FAIL = "com.beldezo.vault_utils.update_progress_end_fail";
    public static final String ACTION_UPDATE_PROGRESS_END_OK = "com.beldezo.vault_utils.update_progress_end_ok";
    public static final String ACTION_UPDATE_PROGRESS_SCANNING = "com.beldezo.vault_utils.update_progress_scanning";


    /**
     * Set true when moveOutAllFiles begins. In this class it is reset only in onDestroy, so it
     * stays true through early returns until the service is destroyed.
     */
    public static boolean isWorking = false;

    /**
     * Drives GetSizeAndPublishTimerTask. It is replaced for each move, and any previous timer is
     * cancelled first.
     */
    private Timer mTimer = null;

    private static final int EXTRACT_ALL_NOTIFICATION_ID = 3432;

    public ExtractAllFromVaultIntentService() {
        super("MoveAllFromVaultIntentService");
    }

    /**
     * Starts this service to move all files out of the given vault directories
     * into the destination path. If the service is already performing a task
     * this action will be queued.
     */
    public static void startMoveOutAllFiles(Context context, File[] sourceVaultsDirs, String sourceVaultPath, String destPath) {
        Intent intent = new Intent(context, ExtractAllFromVaultIntentService.class);
        intent.setAction(ACTION_MOVE_OUT_FILES);
        intent.putExtra(INTENT_EXTRA_VAULT_DIRS, sourceVaultsDirs);
        intent.putExtra(INTENT_EXTRA_PATH_SOURCE, sourceVaultPath);
        intent.putExtra(INTENT_EXTRA_PATH_DEST, destPath);

        // On Android O and later a service started this way must call startForeground soon after
        // starting, which onHandleIntent does first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Runs on the IntentService worker thread, one queued Intent at a time. It validates the
     * extras and hands them to moveOutAllFiles.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(EXTRACT_ALL_NOTIFICATION_ID, getDummyNotification());
        }

        if (intent != null) {
            final String action = intent.getAction();

            File[] vaultDirs = null;

            try {
                // Casting to Object[] and copying yields a File[] whatever array type the extra
                // comes back as. A missing extra throws on objects.length, which is caught and
                // ends the request with no broadcast.
                Object[] objects = (Object[]) intent.getSerializableExtra(INTENT_EXTRA_VAULT_DIRS);
                vaultDirs = Arrays.copyOf(objects, objects.length, File[].class);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            // An empty list also ends silently, so no END_FAIL message reaches listeners on this
            // path.
            if (vaultDirs == null || vaultDirs.length == 0) {
                return;
            }

            String sourceVaultPath = intent.getStringExtra(INTENT_EXTRA_PATH_SOURCE);
            String destinationPath = intent.getStringExtra(INTENT_EXTRA_PATH_DEST);

            if (ACTION_MOVE_OUT_FILES.equals(action)) {
                moveOutAllFiles(vaultDirs, sourceVaultPath, destinationPath);
            }
        }

        // Passing true also removes the foreground notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }
    }

    /**
     * Builds the notification required by startForeground, using string and icon resources.
     */
    private Notification getDummyNotification() {
        return new NotificationCompat.Builder(this, "silentNotificationChannel")
                .setContentTitle(getString(R.string.er_file_extraction_label_text))
                .setContentText(getString(R.string.updating_files))
                .setSmallIcon(R.drawable.ic_file_upload_white_24dp)
                .build();
    }

    @Override
    public void onDestroy() {
        isWorking = false;
        super.onDestroy();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }
    }


    /**
     * Moves the vault directories into the destination path, renames the moved
     * files, triggers a media scan and publishes the progress.
     */
    private void moveOutAllFiles(File[] sourceVaultDirs, String sourceVaultPath, String destinationPath) {
        isWorking = true;

        // Only this early exit broadcasts a failure. The null, missing or empty source and
        // destination checks below return without any broadcast.
        if (sourceVaultDirs == null || sourceVaultDirs.length == 0) {
            publishProgress(ACTION_UPDATE_PROGRESS_END_FAIL, 0, destinationPath, getString(R.string.er_file_extr_no_vaults_found));
            return;
        }

        if (sourceVaultPath == null || sourceVaultPath.isEmpty()) {
            return;
        }

        File sourceVaultRoot = new File(sourceVaultPath);

        if (!sourceVaultRoot.exists()) {
            return;
        }

        if (destinationPath == null || destinationPath.isEmpty()) {
            return;
        }

        File destinationRoot = new File(destinationPath);

        if (!destinationRoot.exists()) {
            destinationRoot.mkdirs();
        }

        // Byte total of all vault directories. It is the 100% reference for the timer task.
        long desiredSize = FileUtil.getTotalSizeOfDirs(sourceVaultDirs);

        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();

        GetSizeAndPublishTimerTask publishProgressAndSize = new GetSizeAndPublishTimerTask(destinationRoot, desiredSize);
        // Runs immediately and then every 1000 ms on the timer's own thread, concurrently with the
        // moves below.
        mTimer.scheduleAtFixedRate(publishProgressAndSize, 0, 1000);

        boolean isAllFilesDeleted = true;
        File[] destinationDirs = new File[sourceVaultDirs.length];

        for (int i = 0; i < sourceVaultDirs.length; i++) {
            try {
                // A missing vault is created empty so that moveDirectory has a source to move
                // instead of throwing because the source does not exist.
                if (!sourceVaultDirs[i].exists()) {
                    sourceVaultDirs[i].mkdirs();
                }
                destinationDirs[i] = getDestDir(sourceVaultDirs[i], destinationPath);
                // Commons IO renames the directory or copies and deletes it. It throws if the
                // target directory already exists, so extracting again into the same destination
                // fails for that vault.
                FileUtils.moveDirectory(sourceVaultDirs[i], destinationDirs[i]);
            } catch (Exception e) {
                // Each failed directory sends its own END_FAIL with the exception message, and the
                // loop goes on to the next vault. A second END_FAIL follows at the end.
                publishProgress(ACTION_UPDATE_PROGRESS_END_FAIL, 0, destinationPath, e.getMessage());
                isAllFilesDeleted = false;
                e.printStackTrace();
            }
        }

        // Setting the flag under the task's lock waits for any broadcast in progress to finish, so
        // no progress update can arrive after the scanning message below.
        synchronized (publishProgressAndSize) {
            publishProgressAndSize.isCanceled = true;
        }
        mTimer.cancel();

        publishProgress(ACTION_UPDATE_PROGRESS_SCANNING, 0, destinationPath, "");

        // Renaming comes before listing so that the media scanner receives the new names.
        renameAllFiles(destinationDirs);

        Collection<File> files = new ArrayList();
        for (File destinationDir : destinationDirs) {
            files.addAll(FileUtils.listFiles(destinationDir, null, true));
        }

        // A move that left no files at all is reported as a failure, even if no exception
        // occurred.
        if (files.size() == 0) {
            isAllFilesDeleted = false;
        }
        // Null MIME types and a null callback; the call returns without waiting for the scan.
        MediaScannerConnection.scanFile(ExtractAllFromVaultIntentService.this,
                                        FileUtil.convertFileCollectionIntoStringArray(files),
                                        null,
                                        null);

        if (isAllFilesDeleted) {
            publishProgress(ACTION_UPDATE_PROGRESS_END_OK, 0, destinationPath, "");
        } else {
            publishProgress(ACTION_UPDATE_PROGRESS_END_FAIL, 0, destinationPath, getString(R.string.er_file_extr_not_all_files_copied));
        }
    }

    /**
     * Chooses the target by the last path component. For example, "/sdcard/.PhotoVault" with
     * destination "/sdcard/Out" gives "/sdcard/Out/Photo". Any other folder name yields null.
     */
    private File getDestDir(File sourceVaultDirs, String destinationPath) {
        if (sourceVaultDirs == null || destinationPath == null || destinationPath.isEmpty()) {
            return null;
        }

        String[] dirName = sourceVaultDirs.getAbsolutePath().split(File.separator);
        if (dirName[dirName.length - 1].equals(".PhotoVault")) {
            return new File(destinationPath + File.separator + DEST_PHOTOS_DIR);
        } else if (dirName[dirName.length - 1].equals(".VideoVault")) {
            return new File(destinationPath + File.separator + DEST_VIDEOS_DIR);
        } else {
            return null;
        }
    }

    /**
     * Renames every file under each destination directory to "<prefix>_<n><ext>". The prefix is
     * Photo, Video or unrecognized_type, taken from the directory's last path component.
     */
    private void renameAllFiles(File[] destDirs) {
        for (File destDir : destDirs) {
            String[] dirName = destDir.getAbsolutePath().split(File.separator);
            if (dirName.length == 0) {
                continue;
            }
            String newFileName;
            String extension;
            if (dirName[dirName.length - 1].equals(DEST_PHOTOS_DIR)) {
                extension = ".jpg";
                newFileName = DEST_PHOTOS_DIR;
            } else if (dirName[dirName.length - 1].equals(DEST_VIDEOS_DIR)) {
                extension = ".mp4";
                newFileName = DEST_VIDEOS_DIR;
            } else {
                extension = "";
                newFileName = "unrecognized_type";
            }


            Collection<File> files = FileUtils.listFiles(destDir, null, true);
            if (!files.isEmpty()) {
                // The counter runs across the whole subtree of one directory, giving Photo_1.jpg,
                // Photo_2.png and so on, even when files sit in different subfolders. It restarts
                // at 1 for each destination directory.
                int serialNumber = 0;
                for (File file : files) {
                    serialNumber ++;
                    // The extension comes from the decoded original name when one is found.
                    // Otherwise the folder's default is used: .jpg, .mp4 or none.
                    String fileExt = getFileExtension(file, extension);
                    String parentDir = file.getParent();
                    file.renameTo(new File(parentDir + File.separator + newFileName + '_' + serialNumber + fileExt));

                }
            }
        }
    }

    /**
     * @return file extension string
     */
    private String getFileExtension(File file, String defaultExtension) {
        // Vault files carry an encoded name that LockerUtil.decodeString turns back into text. An
        // empty result means no extension can be recovered.
        String decodedName = LockerUtil.decodeString(file.getName());
        if (decodedName.isEmpty()) {
            return defaultExtension;
        }

        // Everything from the DATE_TAKEN marker onward is dropped. For example,
        // "a.jpgDATE_TAKEN123" leaves "a.jpg".
        String[] splitName = decodedName.split(FilePathHelper.DATE_TAKEN);
        String fileName = splitName[0];

        if (fileName.length() < 4) {
            // file name lenght is greater then extension lenght + 1
            return defaultExtension;
        }

        // Only 3- or 4-letter extensions are recognised. "a.jpg" has '.' at length-4 and gives
        // ".jpg". "song.flac" fails that test but has '.' at length-5 and gives ".flac". "x.js"
        // falls back to the default.
        if (fileName.charAt(fileName.length() - 4) == '.') { // 3 letters extension
            return fileName.substring(fileName.length() - 4);
        } else if (fileName.length() >= 5 && fileName.charAt(fileName.length() - 5) == '.') { // 4 letters extension
            return fileName.substring(fileName.length() - 5);
        }

        return defaultExtension;
    }

    /**
     * Empties each directory in turn. It stops and returns false at the first directory that
     * throws, leaving later directories untouched.
     */
    private boolean deleteFilesInDirs(File[] vaultDirs) {
        for (File vaultDir : vaultDirs) {
            try {
                FileUtils.cleanDirectory(vaultDir);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Source-retention StringDef: lint limits publishProgress's action to these four constants,
     * with no runtime effect.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({ACTION_MOVE_ALL_UPDATE_PROGRESS, ACTION_UPDATE_PROGRESS_END_FAIL, ACTION_UPDATE_PROGRESS_END_OK, ACTION_UPDATE_PROGRESS_SCANNING})
    public @interface updateProgressType {
    }

    /**
     * Sends an in-process broadcast with LocalBroadcastManager, so only receivers registered in
     * this app's process see it.
     */
    public void publishProgress(@updateProgressType String action, int progress, String vaultPath, String msg) {
        Intent progressUpdateIntent = new Intent(ACTION_MOVE_ALL_SERVICE_UPDATE_PROGRESS);
        progressUpdateIntent.putExtra(EXTRA_UPDATE_PROGRESS, action);
        progressUpdateIntent.putExtra(EXTRA_UPDATE_PROGRESS_PCT, progress);
        progressUpdateIntent.putExtra(EXTRA_UPDATE_PROGRESS_DEST_PATH, vaultPath);
        progressUpdateIntent.putExtra(EXTRA_UPDATE_PROGRESS_MSG, msg);
        LocalBroadcastManager.getInstance(this).sendBroadcast(progressUpdateIntent);
    }

    // Periodically measures the destination folder size and publishes the move progress
    class GetSizeAndPublishTimerTask extends TimerTask {
        /**
         * Byte total that counts as 100%. isCanceled is volatile so the timer thread sees the
         * worker's write before taking the lock.
         */
        private long totalSize = 0;
        private volatile boolean isCanceled = false;
        private File destinationRootFile;

        /**
         * A null root falls back to "/", so the size walk always has a directory to measure.
         */
        public GetSizeAndPublishTimerTask(File desiredDirRoot, long desiredTotalSize) {
            this.destinationRootFile = desiredDirRoot;
            if (this.destinationRootFile == null) {
                this.destinationRootFile = new File("/");
            }

            totalSize = desiredTotalSize;
        }

        /**
         * Rounds to the nearest percent: 512 of 1024 bytes gives 100*0.5+0.5 = 50.5, truncated to
         * 50. Zero current or total size gives 0. The size walk covers the whole destination root,
         * so files already there count too.
         */
        private int calculateTheProgress(long currentSize, long totalSize) {
            if (currentSize == 0 || totalSize == 0) {
                return 0;
            }

            return (int) (100 * (double) currentSize / (double) totalSize + 0.5);
        }

        @Override
        public void run() {
            // The first check skips the costly size walk once cancelled. The second check, under
            // the lock, stops a broadcast when cancellation happened during the walk.
            if (!isCanceled) {
                long currentSize = FileUtils.sizeOfDirectory(destinationRootFile);
                int progress = calculateTheProgress(currentSize, totalSize);
                synchronized (this) {
                    if (!isCanceled) {
                        publishProgress(ACTION_MOVE_ALL_UPDATE_PROGRESS, progress, destinationRootFile.getAbsolutePath(), "");
                    }
                }
            }
        }
    }
}
