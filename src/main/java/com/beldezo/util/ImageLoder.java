package com.beldezo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

/**
 * Loads images stored as files: getBitmap decodes at once, scaled down to about the screen size.
 * One instance per process.
 */
public class ImageLoder {

    private static ImageLoder instance;

    private final Context context;

    private ImageLoder(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ImageLoder getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoder(context);
        }
        return instance;
    }

    /**
     * Returns null for a null path or a file that cannot be decoded.
     */
    public Bitmap getBitmap(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= metrics.widthPixels
                && options.outHeight / (sampleSize * 2) >= metrics.heightPixels) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
