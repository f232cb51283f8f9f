package com.beldezo.intruder_selfie;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

/**
 * Takes a photo with the front camera and saves it in the selfie folder as "<time>.jpg", with
 * "<time>.txt" beside it holding the lines "packageName:<package>" and "timeStamp:<date>" that
 * SelfieShow reads.
 */
public class SelfieTake {

    private final String packageName;

    public SelfieTake(Context context, String packageName) {
        this.packageName = packageName;
    }

    /** The folder holding the intruder selfies, created if needed; null if it can't be had. */
    public static File getInitialFolderForSelfies() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            return null;
        File folder = new File(Environment.getExternalStorageDirectory(), ".SecureArea/.IntruderSelfie");
        if (!folder.isDirectory() && !folder.mkdirs())
            return null;
        return folder;
    }

    public void takePhoto() {
        int cameraId = getFrontCameraId();
        if (cameraId < 0)
            return;
        Camera camera = null;
        try {
            camera = Camera.open(cameraId);
            camera.setPreviewTexture(new SurfaceTexture(0));
            camera.startPreview();
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera cam) {
                    savePhoto(data);
                    cam.release();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (camera != null)
                camera.release();
        }
    }

    private int getFrontCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
                return i;
        }
        return -1;
    }

    private void savePhoto(byte[] data) {
        File folder = getInitialFolderForSelfies();
        if (folder == null || data == null)
            return;
        long now = System.currentTimeMillis();
        File photo = new File(folder, now + ".jpg");
        File info = new File(folder, now + ".txt");
        try {
            write(photo, data);
            write(info, ("packageName:" + packageName + "\ntimeStamp:"
                    + DateFormat.getDateTimeInstance().format(new Date(now)) + "\n").getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void write(File file, byte[] data) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }
}
