package com.beldezo.util;

import android.net.Uri;

/**
 * The content URI under which the app announces changes to its locked-app data. The database
 * notifies a path below it, so observers register on it with notifyForDescendants set.
 */
public class AppContentProvider {

    private static final Uri APP_URI = Uri.parse("content://com.dalrotia.applocker");

    public static Uri getAppUri() {
        return APP_URI;
    }
}
