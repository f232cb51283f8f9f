/*
 * Copies, deletes and measures files on internal storage and on a removable SD card. A copy
 * streams bytes straight through FileInputStream/FileOutputStream when the target can be opened
 * for writing; otherwise it writes through a DocumentFile on API 21 and up, or a MediaStore Files
 * URI on API 19. The SD card root comes from the app's secondary external files directories, and
 * paths below it are walked segment by segment through a document-tree URI that must already be
 * saved in default SharedPreferences. The service-aware copy variants check
 * MoveInOutIntentService.isCancelled between buffers and publish integer percentage progress.
 */
package com.beldezo.vault_utils;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.provider.DocumentFile;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public abstract class FileUtil {

    /**
     * Preference key whose string value is parsed as the SD card root tree URI; without it
     * findDocumentFile returns null and createDirsAndDocumentFile returns false.
     */
    public static final String SHARED_PREF_KEY_SD_ROOT_DOC_TREE = "SHARED_PREF_KEY_SD_ROOT_DOC_TREE";

    public static boolean isEnoughSpaceForFile(File source, File target){
        // The comparison is strict, so with 100 usable bytes and a 100-byte source the result is
        // false.
        return target.getUsableSpace() > source.length();
    }

    public static boolean isSdCardOnDevice(Context context){
        File[] files = ContextCompat.getExternalFilesDirs(context, null);
        // Index 0 is the primary external volume and index 1 the first secondary one; an unmounted
        // volume shows up as a null entry, so both must be non-null.
        return files.length > 1 && files[0] != null && files[1] != null;
    }

    private static void copyFileBytes(File source, File target) throws IOException{
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new FileInputStream(source);
            os = new FileOutputStream(target);
            byte[] buffer = new byte[16384];
            int length;
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
        } finally {
            if (is != null)
                is.close();
            if (os != null)
                os.close();
        }

    }

    /**
     * Returns true on success and false on any caught failure, after logging it. The source stream
     * is opened first, so a missing source fails before the target is touched.
     */
    public static boolean copyFile(File source, File target, Context context){
        InputStream inStream = null;
        OutputStream os = null;
        FileChannel src = null;
        FileChannel dst = null;
        try {
            inStream = new FileInputStream(source);
            os = null;
            // isWritable creates a missing target while probing and then deletes it, so the direct
            // path only runs when a normal file stream can reach the path.
            if (isWritable(target)){
                copyFileBytes(source, target);
            }else{
                if(Build.VERSION.SDK_INT >= 21){
                    // findDocumentFile returns null when the tree URI is missing or a path segment
                    // does not exist; getUri then throws, and the catch below turns that into
                    // false.
                    DocumentFile sdFile = FileUtil.findDocumentFile(target, context);
                    os = context.getContentResolver().openOutputStream(sdFile.getUri());
                }else if(Build.VERSION.SDK_INT == 19){
                    Uri uri = getUriFromFile(target.getAbsolutePath(), context);
                    os = context.getContentResolver().openOutputStream(uri);
                }else{
                    return false;
                }
                if(os != null){
                    byte[] buffer = new byte[16384];
                    int length;
                    while ((length = inStream.read(buffer)) != -1) {
                        os.write(buffer, 0, length);
                    }
                } else {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            Log.e("LOG_TAG", "Error when copying file from " + source.getAbsolutePath() + " to " + target.getAbsolutePath(), e);
            return false;
        } finally {
            try{src.close();}catch (Exception e){} try{dst.close();}catch (Exception e){}
            // Each close sits in its own try, so an exception from one, including a null handle,
            // does not stop the others.
            try{inStream.close();}catch (Exception e){} try{os.close();}catch (Exception e){}
        }
    }

    /**
     * Same copy as the two-argument version, plus progress and cancellation. Progress is published
     * only when the integer percent rises: for a 50,000-byte source the first 16,384-byte chunk
     * gives 16384*100/50000 = 32, which sends "percentage::32". An empty source reads -1 at once,
     * so the division by a zero size is never reached.
     */
    static void copyFileBytes(File source, File target, MoveInOutIntentService inOutIntentService)throws IOException, InterruptedException{
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new FileInputStream(source);
            os = new FileOutputStream(target);
            byte[] buffer = new byte[16384];
            int length;
            long fileSize = source.length();
            long copied = 0;
            int percentage = 0;
            while ((length = is.read(buffer)) > 0) {
                // Checked before each write, so once the flag is set no further chunk is written
                // and the caller gets InterruptedException.
                if(MoveInOutIntentService.isCancelled)
                    throw new InterruptedException("Operation was cancelled by user");
                os.write(buffer, 0, length);
                copied += length;
                int newPercentage = (int) (copied * 100 / fileSize);
                if(inOutIntentService != null && newPercentage > percentage){
                    percentage = newPercentage;
                    inOutIntentService.publishProgress("percentage::" + percentage);
                }
            }
        } finally {
            if (is != null)
                is.close();
            if (os != null)
                os.close();
        }

    }

    /**
     * Like the three-argument copyFile, except that cancellation propagates as
     * InterruptedException instead of becoming false, and progress is sent through
     * inOutIntentService when it is non-null.
     */
    static boolean copyFile(File source, File target, Context context, MoveInOutIntentService inOutIntentService) throws InterruptedException{
        InputStream inStream = null;
        OutputStream os = null;
        FileChannel src = null;
        FileChannel dst = null;
        try {
            inStream = new FileInputStream(source);
            os = null;
            if (isWritable(target)){
                copyFileBytes(source, target, inOutIntentService);
            }else{
                if(Build.VERSION.SDK_INT >= 21){
                    DocumentFile sdFile = FileUtil.findDocumentFile(target, context);
                    os = context.getContentResolver().openOutputStream(sdFile.getUri());
                }else if(Build.VERSION.SDK_INT == 19){
                    Uri uri = getUriFromFile(target.getAbsolutePath(), context);
                    os = context.getContentResolver().openOutputStream(uri);
                }else{
                    return false;
                }
                // No output stream means nothing is written, so the call reports failure.
                if(os == null)
                    return false;

                // The percentage denominator is taken from the source length before copying, the
                // same way as the direct path.
                long fileSize = source.length();
                long copied = 0;
                int percentage = 0;

                byte[] buffer = new byte[16384];
                int length;
                while ((length = inStream.read(buffer)) != -1) {
                    if(MoveInOutIntentService.isCancelled)
                        throw new InterruptedException("Operation was cancelled by user");
                    os.write(buffer, 0, length);
                    copied += length;
                    int newPercentage = (int) (copied * 100 / fileSize);
                    if(inOutIntentService != null && newPercentage > percentage){
                        percentage = newPercentage;
                        inOutIntentService.publishProgress("percentage::" + percentage);
                    }
                }
            }

            return true;
        } catch (InterruptedException ie){
            throw new InterruptedException("Operation was cancelled by user");
        } catch (Exception e) {
            Log.e("LOG_TAG", "Error when copying file from " + source.getAbsolutePath() + " to " + target.getAbsolutePath(), e);
            return false;
        } finally {
            try{inStream.close();}catch (Exception e){} try{os.close();}catch (Exception e){}
            try{src.close();}catch (Exception e){} try{dst.close();}catch (Exception e){}
        }
    }

    /**
     * Looks up the MediaStore external Files row whose DATA column equals the path, taking the
     * newest by DATE_ADDED when there are several. If there is none, it inserts a row for the path
     * and returns the URI from the insert.
     */
    protected static Uri getUriFromFile(String filePath, Context context) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(MediaStore.Files.getContentUri("external"), new String[] { MediaStore.Files.FileColumns._ID }, MediaStore.Files.FileColumns.DATA + " = ?", new String[] {filePath}, MediaStore.Files.FileColumns.DATE_ADDED + " desc");
        cursor.moveToFirst();
        Uri uri;
        // moveToFirst on an empty cursor leaves it after the last row, which is how the no-match
        // case is detected.
        if(cursor.isAfterLast()){
            cursor.close();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Files.FileColumns.DATA, filePath);
            return resolver.insert(MediaStore.Files.getContentUri("external"), values);
        }
        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
        // The content URI for an existing row is the Files collection URI with the row id appended
        // as a path segment.
        uri = MediaStore.Files.getContentUri("external").buildUpon().appendPath(Integer.toString(id)).build();
        cursor.close();
        return uri;
    }

    /**
     * A null target counts as already deleted. A plain File.delete is tried first, and the
     * platform fallbacks run only when that fails.
     */
    public static final boolean deleteFile(File target, Context context) {
        if (target == null)
            return true;
        if (target.delete())
            return true;
        boolean fileDeleted = false;
        // On API 21 and up the DocumentFile route is used only for paths under an SD card root.
        // Other paths fall through to the final branch, where only the outcome of the plain delete
        // is checked.
        if (Build.VERSION.SDK_INT >= 21 && FileUtil.isOnExtSdCard(target, context)) {
            DocumentFile document = FileUtil.findDocumentFile(target, context);
            if(document == null)
                return false;
            document.delete();
            // Success is judged by whether the document still exists, not by the return value of
            // delete.
            if (!document.exists()) {
                fileDeleted = true;
            }

        } else if(Build.VERSION.SDK_INT == 19){
            ContentResolver resolver = context.getContentResolver();
            try {
                Uri uri = getUriFromFile(target.getAbsolutePath(), context);
                resolver.delete(uri, null, null);
                // Success is judged by the file being gone from the file system afterwards, not by
                // the row count that delete returns.
                fileDeleted = !target.exists();
            } catch (Exception e) {
                Log.e("LOG_TAG", "Error when deleting file " + target.getAbsolutePath(), e);
                return false;
            }
        }else{
            fileDeleted = !target.exists();
        }

        return fileDeleted;
    }

    /**
     * Opening in append mode creates the file if it is missing, which is why existence is recorded
     * first and a newly created file is deleted afterwards. A directory cannot be opened this way,
     * so for one the method returns false.
     */
    protected static final boolean isWritable(final File folder) {
        if (folder == null)
            return false;
        boolean isExisting = folder.exists();
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(folder, true);
            try {
                output.close();
            }
            catch (IOException e) {
            }
        }
        catch (FileNotFoundException e) {
            return false;
        }

        // Read after the probe, while the file is sure to exist.
        boolean result = folder.canWrite();
        if (!isExisting) {
            folder.delete();
        }
        return result;
    }


    /**
     * Each secondary external files dir is cut at "/Android/data" to get its volume root, then
     * canonicalized, keeping the raw prefix if that fails. For example
     * /storage/XXXX-XXXX/Android/data/pkg/files/external gives /storage/XXXX-XXXX. The primary dir
     * is skipped.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static String[] getExtSdCardPaths(Context context) {
        List<String> paths = new ArrayList<>();
        for (File file : context.getExternalFilesDirs("external")) {
            if (file != null && !file.equals(context.getExternalFilesDir("external"))) {
                int index = file.getAbsolutePath().lastIndexOf("/Android/data");
                if (index < 0) {
                    Log.w("LOG_TAG", "Unexpected external file dir: " + file.getAbsolutePath());
                }
                else {
                    String path = file.getAbsolutePath().substring(0, index);
                    try {
                        path = new File(path).getCanonicalPath();
                    }
                    catch (IOException e) {
                    }
                    paths.add(path);
                }
            }
        }
        // A fixed default path is added when nothing is found, so callers always get at least one
        // candidate root.
        if (paths.isEmpty()) paths.add("/storage/sdcard1");
        return paths.toArray(new String[0]);
    }

    /**
     * Returns the first root that is a string prefix of the file's canonical path. Returns null
     * when no root matches or when canonicalization throws.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static String getExtSdCardFolder(File file, Context context) {
        String[] extSdPaths = getExtSdCardPaths(context);
        try {
            for (int i = 0; i < extSdPaths.length; i++) {
                if (file.getCanonicalPath().startsWith(extSdPaths[i])) {
                    return extSdPaths[i];
                }
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean isOnExtSdCard(File file, Context context) {
        return getExtSdCardFolder(file, context) != null;
    }

    /**
     * Returns true at once if the path already exists. Otherwise it walks the path below the SD
     * card root through the saved tree, creating each missing intermediate segment as a directory
     * and the last one as a file of mimeType. The final answer comes from File.exists.
     */
    public static boolean createDirsAndDocumentFile(File targetDirectory, Context context, String mimeType){
        if(targetDirectory.exists())
            return true;
        String baseFolder = getExtSdCardFolder(targetDirectory, context);
        if (baseFolder == null){
            return false;
        }
        String relativePath;
        try {
            String fullPath = targetDirectory.getCanonicalPath();
            // The +1 drops the separator after the root, so root /storage/X with target
            // /storage/X/Vault/a.jpg gives "Vault/a.jpg". A target equal to the root makes
            // substring throw, which returns false.
            relativePath = fullPath.substring(baseFolder.length() + 1);
        }
        catch (Exception e) {
            return false;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String treeUriStr = prefs.getString(SHARED_PREF_KEY_SD_ROOT_DOC_TREE, null);
        if (treeUriStr == null) {
            return false;
        }
        Uri treeUri = Uri.parse(treeUriStr);
        if (treeUri == null) {
            return false;
        }

        DocumentFile lastDocument = DocumentFile.fromTreeUri(context, treeUri);
        String [] documentFileStr = relativePath.split("\\/");
        for(int i = 0; i < documentFileStr.length; i++){
            DocumentFile temp = lastDocument.findFile(documentFileStr[i]);
            if(temp == null){
                // Only the last segment becomes a file, so for "Vault/a.jpg" Vault is created as a
                // directory and a.jpg as a document.
                if(i < documentFileStr.length - 1){
                    //create as directory
                    temp = lastDocument.createDirectory(documentFileStr[i]);
                }else{
                    //create as file
                    temp = lastDocument.createFile(mimeType, documentFileStr[i]);
                }
            }
            lastDocument = temp;
        }
        return targetDirectory.exists();
    }

    /**
     * Resolves the file to a DocumentFile by matching each relative path segment by name from the
     * tree root down. It returns null at the first missing segment, so it never creates anything.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static DocumentFile findDocumentFile(final File file, Context context) {
        String baseFolder = getExtSdCardFolder(file, context);
        if (baseFolder == null) {
            return null;
        }
        String relativePath;
        try {
            String fullPath = file.getCanonicalPath();
            relativePath = fullPath.substring(baseFolder.length() + 1);
        }
        catch (Exception e) {
            return null;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String treeUriStr = prefs.getString(SHARED_PREF_KEY_SD_ROOT_DOC_TREE, null);
        if (treeUriStr == null) {
            return null;
        }
        Uri treeUri = Uri.parse(treeUriStr);
        if (treeUri == null) {
            return null;
        }

        DocumentFile lastDocument = DocumentFile.fromTreeUri(context, treeUri);
        String [] documentFileStr = relativePath.split("\\/");
        for(int i = 0; i < documentFileStr.length; i++){
            DocumentFile temp = lastDocument.findFile(documentFileStr[i]);
            if(temp == null){
                return null;
            }
            lastDocument = temp;
        }
        return lastDocument;
    }

    /**
     * Uses decimal units of 1000. For 1,500,000, log(size)/log(1000) is about 2.05, so exp is 2,
     * the unit is 'M' and the output is "1.5 MB". Values under 1000, including negatives, come
     * back as "<n> b". String.format uses the default locale, so the decimal separator can vary.
     */
    public static String bytesToHumanReadableFormat(long size) {
        String UNITS = "KMGTPE";
        if (size < 1000) {
            return size + " b";
        }
        // Long.MAX_VALUE gives exp 6, which is the last index of UNITS plus one, so charAt stays
        // in range.
        int exp = (int) (Math.log(size) / Math.log(1000));
        String sizePrefix = String.valueOf(UNITS.charAt(exp - 1));
        return String.format("%.1f %sB", size / Math.pow(1000, exp), sizePrefix);
    }

    /**
     * A plain file returns its own length. A directory is walked breadth-first through a queue,
     * adding each entry's length, and the length values reported for subdirectories themselves are
     * included in the sum.
     */
    static long getFileSize(File file){
        long length = 0;

        if (file == null || !file.exists())
            return length;

        if (!file.isDirectory())
            return file.length();

        List<File> dirs = new LinkedList<>();
        dirs.add(file);

        while (!dirs.isEmpty()) {
            File dir = dirs.remove(0);
            if (!dir.exists())
                continue;
            File[] listFiles = dir.listFiles();
            // listFiles returns null when a directory cannot be read, and such a directory adds
            // nothing.
            if (listFiles == null || listFiles.length == 0)
                continue;
            for (File child : listFiles) {
                length += child.length();
                if (child.isDirectory())
                    dirs.add(child);
            }
        }

        return length;
    }

    /**
     * Counts only entries exactly two levels down, inside each immediate subdirectory. A root
     * holding dirA with 3 entries and a plain file x gives 3, since files directly in the root and
     * anything deeper are not counted.
     */
    static int getFileCount(File file){
        int count = 0;

        if (file == null || !file.exists())
            return count;

        if (!file.isDirectory())
            return count;

        File[] files = file.listFiles();
        if (files == null || files.length == 0)
            return count;

        for(File f : files){
            if(f.isDirectory()){
                File[] children = f.listFiles();
                if (children != null)
                    count += children.length;
            }
        }

        return count;
    }

    public static long getAvailableInternalMemorySize(Context context) {
        // This is free space on the volume holding the app's internal files dir, not the space
        // usable by this app.
        return context.getFilesDir().getFreeSpace();
    }

    /**
     * Uses the same two-volume test as isSdCardOnDevice and returns 0 when there is no secondary
     * volume.
     */
    public static long getAvailableExternalMemorySize(Context context) {
        File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
        if(dirs.length > 1 && dirs[0] != null && dirs[1] != null)
            return dirs[1].getFreeSpace();
        else
            return 0;
    }

    /**
     * Returns -1 for a null array and 0 for an empty one. Entries that do not exist are skipped,
     * and the rest are summed with commons-io sizeOfDirectory.
     */
    static long getTotalSizeOfDirs(File[] dirs){
        if(dirs == null)
            return -1;
        if(dirs.length == 0)
            return 0;
        long size = 0;
        for(File dir : dirs){
            if(dir.exists()){
                size += FileUtils.sizeOfDirectory(dir);
            }
        }
        return size;
    }

    /**
     * A null collection gives null. Otherwise it returns absolute paths in the collection's
     * iteration order.
     */
    static String[] convertFileCollectionIntoStringArray(Collection<File> files){
        if(files == null)
            return null;
        if(files.size() == 0)
            return new String[0];
        String[] paths = new String[files.size()];
        int counter = 0;
        for(File file : files){
            paths[counter++] = file.getAbsolutePath();
        }
        return paths;
    }

}
