/*
 * Loads video thumbnails into ImageViews off the UI thread and keeps them in a memory map keyed by
 * file path. displayImage tags the view with its path. It then either shows a cached bitmap at
 * once, or blanks the view and pushes a task onto a shared stack. A single low-priority
 * PhotosLoader thread pops the newest task, builds a mini thumbnail, caches it, and posts it to
 * the UI thread only if the view's tag still names that path, so a recycled view does not get a
 * stale image. The cache map and the task stack are each guarded by synchronizing on the object
 * itself.
 */
package com.beldezo.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.File;
import java.util.HashMap;
import java.util.Stack;

public class VideoThumbCreator {

    /**
     * Created by the first getInstance call; the context passed then decides the cache directory.
     */
    public static VideoThumbCreator imageLoaderNoProgress = null;

    /**
     * Both the UI thread and the loader thread use this map, so every access synchronizes on it.
     */
    private HashMap<String, Bitmap> mCache = new HashMap<String, Bitmap>();
    private File mCacheDir;
    private PhotosQueue mPhotosQueue = new PhotosQueue();
    private PhotosLoader mPhotoLoaderThread = new PhotosLoader();

    private final static String CACHE_DIR_IF_MEDIA_MOUNTED = "LazyList";

    /**
     * Uses a "LazyList" directory on external storage when it is mounted, otherwise the app's
     * cache directory, and creates that directory if it does not exist.
     */
    private VideoThumbCreator(Context context) {
        // Make background thread low priority, to avoid affecting UI performance
        mPhotoLoaderThread.setPriority(Thread.NORM_PRIORITY - 1);

        // Find the cache dir
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            mCacheDir = new File(Environment.getExternalStorageDirectory(), CACHE_DIR_IF_MEDIA_MOUNTED);
        } else {
            mCacheDir = context.getCacheDir();
        }
        if (!mCacheDir.exists()) {
            mCacheDir.mkdirs();
        }
    }

    public static VideoThumbCreator getInstance(Context context) {
        if (null == imageLoaderNoProgress) {
            imageLoaderNoProgress = new VideoThumbCreator(context);
        }
        return imageLoaderNoProgress;
    }

    public void displayImage(String url, ImageView imageView) {

        // The tag records the path this view currently wants; the loader compares against it
        // before displaying a result.
        imageView.setTag(url);

        synchronized (mCache) {
            // Once the map holds more than 40 entries, the whole cache is dropped before the
            // lookup. For example, at 41 entries the map is emptied and this path is queued again.
            if (mCache.size() > 40) clearCache();

            if (mCache.containsKey(url)) {
                imageView.setImageBitmap(mCache.get(url));
            } else {
                // image is not cached
                imageView.setImageBitmap(null);
                // The view was set to null just above, so a recycled view stays blank until the
                // loader delivers its new thumbnail.
                queuePhoto(url, imageView);
            }
        }
    }

    public void stopThread() {
        // The interrupt ends the run loop, either by breaking out of wait with
        // InterruptedException or at the interrupted check after a task finishes.
        mPhotoLoaderThread.interrupt();
        // A stopped thread cannot start again, so the next queued thumbnail starts a new one.
        mPhotoLoaderThread = new PhotosLoader();
        mPhotoLoaderThread.setPriority(Thread.NORM_PRIORITY - 1);
    }

    public void clearCache() {
        synchronized (mCache) {
            mCache.clear();
        }
        // listFiles returns null when the directory is missing or cannot be read, and then there
        // is nothing to delete.
        File[] files = mCacheDir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            f.delete();
        }
    }

    private void queuePhoto(String url, ImageView imageView) {
        // This ImageView might have been used for other images, so
        // we clear
        // the queue of old tasks before continuing.
        mPhotosQueue.clean(imageView);
        PhotoToLoad p = new PhotoToLoad(url, imageView);
        synchronized (mPhotosQueue.photosToLoad) {
            mPhotosQueue.photosToLoad.push(p);
            // notifyAll wakes the loader thread if it is waiting on this same stack monitor.
            mPhotosQueue.photosToLoad.notifyAll();
        }

        // start thread if it's not started yet
        if (mPhotoLoaderThread.getState() == Thread.State.NEW) {
            mPhotoLoaderThread.start();
        }
    }

    private Bitmap getBitmap(String imagePath) {

        Bitmap bitmap = null;
        try {
            // On failure the result stays null; on OutOfMemoryError the cache is also emptied to
            // free memory.
            bitmap = ThumbnailUtils.createVideoThumbnail(imagePath, MediaStore.Video.Thumbnails.MINI_KIND);
        } catch (OutOfMemoryError e) {
            clearCache();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Task for the queue
     *
     */
    private class PhotoToLoad {
        public String url;
        public ImageView imageView;

        public PhotoToLoad(String u, ImageView i) {
            url = u;
            imageView = i;
        }
    }

    private class PhotosQueue {
        /**
         * Used as a LIFO queue: the most recently requested thumbnail is popped first.
         */
        private Stack<PhotoToLoad> photosToLoad = new Stack<PhotoToLoad>();

        // removes all instances of this ImageView
        public void clean(ImageView view) {
            synchronized (photosToLoad) {
                // j advances only when nothing was removed, because a removal shifts the later
                // elements down one place.
                for (int j = 0; j < photosToLoad.size();) {
                    if (photosToLoad.get(j).imageView == view) {
                        photosToLoad.remove(j);
                    } else {
                        ++j;
                    }
                }
            }
        }
    }

    private class PhotosLoader extends Thread {
        public void run() {
            try {
                while (true) {
                    // thread waits until there are images in the
                    // queue to be retrieved
                    PhotoToLoad photoToLoad;
                    synchronized (mPhotosQueue.photosToLoad) {
                        if (mPhotosQueue.photosToLoad.size() == 0) {
                            // wait releases the monitor while idle; continue then re-checks the
                            // size, since waking up does not by itself mean a task is there.
                            mPhotosQueue.photosToLoad.wait();
                            continue;
                        }
                        // When we have images to be loaded
                        photoToLoad = mPhotosQueue.photosToLoad.pop();
                    }

                    ImageView imageView = photoToLoad.imageView;
                    Bitmap bmp = getBitmap(photoToLoad.url);
                    synchronized (mCache) {
                        // A null result from getBitmap is stored under the path as well.
                        mCache.put(photoToLoad.url, bmp);
                    }

                    if (imageView.getTag() != null && imageView.getTag().equals(photoToLoad.url)) {
                        BitmapDisplayer bd = new BitmapDisplayer(bmp,
                                imageView);

                        // Views may be changed only on the UI thread, so the bitmap is handed over
                        // through the view's activity; if no activity is found, the result stays
                        // only in the cache.
                        Activity a = LockerUtil.getActivityFromView(imageView);
                        if (null != a) {
                            a.runOnUiThread(bd);
                        }
                    }

                    // Thread.interrupted also clears the flag, and a set flag ends the loop after
                    // the current task.
                    if (Thread.interrupted()) break;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    //Used to display bitmap in the UI thread
    private class BitmapDisplayer implements Runnable {
        Bitmap bitmap;
        ImageView imageView;

        public BitmapDisplayer(Bitmap b, ImageView i) {
            bitmap = b;
            imageView = i;
        }

        public void run() {
            // A null bitmap leaves the view blank, as displayImage left it.
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
