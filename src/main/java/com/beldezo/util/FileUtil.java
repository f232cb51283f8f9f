package com.beldezo.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.provider.DocumentFile;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The file helpers of com.beldezo.vault_utils.FileUtil, with the copy methods reporting to this
 * package's MoveInOutIntentService.
 */
public abstract class FileUtil extends com.beldezo.vault_utils.FileUtil {

    static void copyFileBytes(File source, File target, MoveInOutIntentService inOutIntentService) throws IOException, InterruptedException {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new FileInputStream(source);
            os = new FileOutputStream(target);
            copyStream(is, os, source.length(), inOutIntentService);
        } finally {
            if (is != null)
                is.close();
            if (os != null)
                os.close();
        }
    }

    static boolean copyFile(File source, File target, Context context, MoveInOutIntentService inOutIntentService) throws InterruptedException {
        InputStream inStream = null;
        OutputStream os = null;
        try {
            if (isWritable(target)) {
                copyFileBytes(source, target, inOutIntentService);
            } else {
                if (Build.VERSION.SDK_INT >= 21) {
                    DocumentFile sdFile = findDocumentFile(target, context);
                    os = context.getContentResolver().openOutputStream(sdFile.getUri());
                } else if (Build.VERSION.SDK_INT == 19) {
                    Uri uri = getUriFromFile(target.getAbsolutePath(), context);
                    os = context.getContentResolver().openOutputStream(uri);
                } else {
                    return false;
                }
                if (os == null)
                    return false;
                inStream = new FileInputStream(source);
                copyStream(inStream, os, source.length(), inOutIntentService);
            }
            return true;
        } catch (InterruptedException ie) {
            throw ie;
        } catch (Exception e) {
            Log.e("LOG_TAG", "Error when copying file from " + source.getAbsolutePath() + " to " + target.getAbsolutePath(), e);
            return false;
        } finally {
            try { inStream.close(); } catch (Exception e) { }
            try { os.close(); } catch (Exception e) { }
        }
    }

    private static void copyStream(InputStream is, OutputStream os, long fileSize, MoveInOutIntentService inOutIntentService) throws IOException, InterruptedException {
        byte[] buffer = new byte[16384];
        int length;
        long copied = 0;
        int percentage = 0;
        while ((length = is.read(buffer)) > 0) {
            if (MoveInOutIntentService.isCancelled)
                throw new InterruptedException("Operation was cancelled by user");
            os.write(buffer, 0, length);
            copied += length;
            int newPercentage = (int) (copied * 100 / fileSize);
            if (inOutIntentService != null && newPercentage > percentage) {
                percentage = newPercentage;
                inOutIntentService.publishProgress("percentage::" + percentage);
            }
        }
    }
}
