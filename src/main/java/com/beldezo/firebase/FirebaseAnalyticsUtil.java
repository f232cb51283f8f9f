package com.beldezo.firebase;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseAnalyticsUtil {

    private static void logEvent(Context context, String event, String param, String value) {
        if (context == null) return;
        Bundle bundle = new Bundle();
        bundle.putString(param, value);
        FirebaseAnalytics.getInstance(context).logEvent(event, bundle);
    }

    public static void eventScreenVisit(Context context, String screenName, boolean isVisited) {
        if (isVisited) logEvent(context, "screen_visit", "screen_name", screenName);
    }

    public static void eventLockScreen(Context context, String lockType, boolean isShown) {
        if (isShown) logEvent(context, "lock_screen", "lock_type", lockType);
    }

    public static void eventMovePhotoIn(Context context, int count) {
        logEvent(context, "move_photo_in", "count", String.valueOf(count));
    }

    public static void eventMovePhotoOut(Context context, int count) {
        logEvent(context, "move_photo_out", "count", String.valueOf(count));
    }

    public static void eventMoveVideoIn(Context context, int count) {
        logEvent(context, "move_video_in", "count", String.valueOf(count));
    }

    public static void eventMoveVideoOut(Context context, int count) {
        logEvent(context, "move_video_out", "count", String.valueOf(count));
    }

    public static void eventMoveDocIn(Context context, int count) {
        logEvent(context, "move_doc_in", "count", String.valueOf(count));
    }

    public static void eventMoveDocOut(Context context, int count) {
        logEvent(context, "move_doc_out", "count", String.valueOf(count));
    }
}
