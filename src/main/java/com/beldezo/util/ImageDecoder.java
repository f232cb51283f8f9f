package com.beldezo.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dalrotia.mydevicelock.R;

import java.io.File;

/**
 * Shows gallery and vault images as thumbnails. Vault files have no extension, so the image is
 * decoded from the file's bytes.
 */
public class ImageDecoder {

    private static ImageDecoder instance = null;

    private ImageDecoder() {
    }

    public static ImageDecoder getInstance(Context context) {
        if (null == instance) {
            instance = new ImageDecoder();
        }
        return instance;
    }

    public void displayImage(String path, ImageView imageView) {
        // The view's own context ties the load to the screen that shows it.
        Glide.with(imageView.getContext()).load(new File(path)).centerCrop()
                .error(R.drawable.ic_broken_image_black_50transp_48dp).into(imageView);
    }
}
