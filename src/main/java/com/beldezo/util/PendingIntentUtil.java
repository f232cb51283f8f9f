/*
 * Fires a PendingIntent carried in a named intent extra with the given result code, and does
 * nothing when the extra is absent.
 */
package com.beldezo.util;

import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

public class PendingIntentUtil {

    public static void send(Intent intent, String pendingIntentExtra, int result) {
        PendingIntent pendingIntent = intent.getParcelableExtra(pendingIntentExtra);
        if (pendingIntent != null) {
            try {
                // Any failure, such as a cancelled PendingIntent, is logged and swallowed, so
                // callers never see it.
                pendingIntent.send(result);
            } catch (Throwable t) {
                Log.e("PendingIntentUtil", "Error sending PendingIntent: " + pendingIntent);
                Log.e("PendingIntentUtil", ">>> " + t);
                t.printStackTrace();
            }
        }
    }
}
