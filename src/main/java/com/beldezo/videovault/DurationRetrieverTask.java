/*
 * Reads a video file's duration on a background thread, formats it as minutes and seconds (with
 * hours when needed), caches it in a shared map keyed by path, and shows it in a text view. The
 * view is held weakly so a pending task does not keep it alive; doInBackground does the retrieval
 * and onPostExecute updates the view on the UI thread.
 */
package com.beldezo.videovault;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

public class DurationRetrieverTask  extends AsyncTask<Void,Void,String> {
        private WeakReference<TextView> weakTextView;
        private String pathToVideo;
        /**
         * The constructor replaces this map with the caller's map, so results are shared with
         * whoever else holds it.
         */
        private ConcurrentHashMap<String, String> durationMap = new ConcurrentHashMap<String, String>();

        public DurationRetrieverTask(TextView textView, String pathToVideo, ConcurrentHashMap<String, String> durationMap) {
            this.weakTextView = new WeakReference<TextView>(textView);
            this.pathToVideo = pathToVideo;
            this.durationMap = durationMap;
        }

        @Override
        protected String doInBackground(Void... params) {
            // Skips the slow retrieval if the view is already gone or there is no path.
            if (weakTextView.get() == null || pathToVideo == null){
                return null;
            }
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(pathToVideo);
            } catch (RuntimeException e) {
                e.printStackTrace();
                releaseRetriever(retriever);
                return null;
            }
            String timeString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            releaseRetriever(retriever);
            if (timeString == null){
                return null;
            }
            long timeInmillisec = Long.parseLong( timeString );
            long duration = timeInmillisec / 1000;
            long second = (duration) % 60;
            long minute = (duration / 60) % 60;
            // Example: 3725000 ms gives 3725 s, so second 5, minute 2, hour 1, giving "01:02:05";
            // hours wrap at 24.
            long hour   = (duration / (60 * 60)) % 24;
            String formatedString = null;
            if (hour == 0){
                formatedString = String.format("%02d:%02d",minute,second);
            }else{
                formatedString = String.format("%02d:%02d:%02d", hour,minute,second);
            }
            // putIfAbsent keeps the first value cached for a path.
            durationMap.putIfAbsent(pathToVideo,formatedString);
            return formatedString;
        }

        /**
         * Exceptions from release are printed and swallowed so cleanup never fails the task.
         */
        private static void releaseRetriever(MediaMetadataRetriever retriever) {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // The view may have been collected while the task ran.
            if (weakTextView.get() != null && result != null){
                weakTextView.get().setVisibility(View.VISIBLE);
                weakTextView.get().setText(result);
            }
        }
    }
