/*
 * Checks an online store page for the app's published version in the background and, if that
 * version is newer than the installed one, shows a dialog and a notification that both open the
 * store listing. doInBackground fetches the page with jsoup and reads the version text. It also
 * sets packageName, which onPostExecute and the click handlers read later, so the background step
 * must run first. onPostExecute compares the two versions with compare and then either shows the
 * update prompt or cancels any earlier update notification. The Context is held weakly, and the
 * entry points check it before use.
 */
package com.beldezo.landing;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.beldezo.util.LockerUtil;
import com.dalrotia.mydevicelock.R;

import java.lang.ref.WeakReference;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class AppUpdater extends AsyncTask<Void, String, String> {
    /**
     * One fixed id is used for both notify and cancel, so a later check that finds no newer
     * version removes the notification an earlier check posted.
     */
    public static final int UPDATE_AVAILABLE_NOTIF_ID = 5000;
    /** The store page address, a setting: this preference, else the string resource of the same name. */
    public static final String PREF_UPDATE_CHECK_URL = "update_check_url";
    /**
     * Holds the last update dialog shown; it stays null until
     * showUpdateAvailableDialogAndNotification runs.
     */
    public MaterialDialog newUpdateAvailableDialog;
    /**
     * A weak reference keeps this task from holding the Context alive; get() returns null once it
     * is collected, which each entry point checks.
     */
    private WeakReference<Context> context;

    /**
     * Written in doInBackground and read in onPostExecute and in both store intents.
     */
    private String packageName;

    public AppUpdater(Context context) {
        this.context = new WeakReference<>(context);
    }

    @Override
    protected String doInBackground(Void... voids) {
        // With the Context gone there is nothing to query; the returned empty string fails the
        // isEmpty test in onPostExecute.
        if (context.get() == null) return "";
        packageName = context.get().getPackageName();

        String onlineVersion;
        onlineVersion = null;
        try {
            // The address is the stored preference (or the string resource default) with the
            // package name appended, so the configured value must end where the package id
            // belongs; the request waits up to 30 seconds and sends a fixed desktop browser user
            // agent and referrer.
            org.jsoup.nodes.Document doc = org.jsoup.Jsoup
                    .connect(
                            LockerUtil.getPreferences(context.get()).getString(PREF_UPDATE_CHECK_URL,
                                    context.get().getString(R.string.update_check_url)) + packageName
                    )
                    .timeout(30000)
                    .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                    .referrer("http://www.google.com")
                    .get();

            if (doc != null) {
                // Only the first element matching this selector is used, and only its own text,
                // not the text of its children.
                Elements e = doc.select("div[itemprop=softwareVersion]");

                // jsoup's select returns an empty list rather than null when nothing matches; then
                // first() is null, ownText throws, and the catch below leaves onlineVersion null.
                if (e != null) {
                    Element versionElement = e.first();
                    onlineVersion = versionElement.ownText();
                }
            }
        } catch (Throwable e) {
        }

        // Any network, timeout or parse failure ends here as null, which onPostExecute treats as
        // "no update found".
        return onlineVersion;
    }

    @Override
    protected void onPostExecute(String onlineVersion) {
        super.onPostExecute(onlineVersion);

        if (context.get() != null) {
            try {

                PackageManager pm = context.get().getPackageManager();
                // Flag 0 asks only for basic package data; a NameNotFoundException falls to the
                // catch below and is logged.
                PackageInfo pi = pm.getPackageInfo(packageName, 0);
                String curVersion = pi.versionName;

                // A missing or empty version on either side skips the comparison and goes straight
                // to cancelling the notification.
                if (onlineVersion != null && curVersion != null && !onlineVersion.isEmpty() && !curVersion.isEmpty()) {
                    int comparisonResult = this.compare(onlineVersion, curVersion);

                    // Only a strictly newer online version triggers the prompt; for example,
                    // online "2.1" against installed "2.0.9" gives 1, while equal or older
                    // versions fall through.
                    if (comparisonResult == 1) {
                        showUpdateAvailableDialogAndNotification(onlineVersion);

                        return;
                    }
                }

                // Reached whenever no newer version was found, so a stale update notification from
                // an earlier run is cleared.
                removeUpdateAvailableNotification();

            } catch (Throwable th) {
                // This also catches NumberFormatException from compare on a non-numeric version
                // part; in that case nothing is shown and nothing is cancelled.
                Log.e("AppUpdater", "Error", th);
            }
        }
    }

    /**
     * Inflates the dialog layout, puts the online version into it, and shows a dialog whose
     * positive button opens the store listing. It then posts a notification wrapping the same view
     * intent.
     */
    private void showUpdateAvailableDialogAndNotification(String onlineVersion) {
        if (context.get() != null) {
            View progressView = LayoutInflater.from(context.get()).inflate(R.layout.new_version_available_dialog, null, false);
            ((TextView) progressView.findViewById(R.id.app_version_on_play_store)).setText(onlineVersion);

            newUpdateAvailableDialog = new MaterialDialog.Builder(context.get())
                    .iconRes(R.drawable.ic_play_store)
                    .title(R.string.update_available_dialog_title)
                    .customView(progressView, false)
                    .autoDismiss(true)
                    .widgetColorRes(com.azeesoftlib.colorpicker.R.color.main_dark_blue)
                    .positiveText(R.string.update_btn)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            Intent intentNinty = new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                            context.get().startActivity(intentNinty);
                        }
                    })
                    .negativeText(R.string.later)
                    .show();


            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            // The notification taps into this PendingIntent, and setAutoCancel below removes the
            // notification once it is tapped.
            PendingIntent pIntent = PendingIntent.getActivity(context.get(), 0, intent, 0);

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context.get())
                            .setSmallIcon(R.drawable.ic_notif_logo_update_24dp)
                            .setContentTitle(context.get().getString(R.string.update_available_dialog_title))
                            .setContentText(context.get().getString(R.string.touch_to_update))
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setLargeIcon(((BitmapDrawable) ContextCompat.getDrawable(context.get(), com.azeesoftlib.colorpicker.R.mipmap.ic_launcher)).getBitmap())
                            .setAutoCancel(true)
                            .setContentIntent(pIntent);

            NotificationManager mNotifyMgr = (NotificationManager) context.get().getSystemService(Context.NOTIFICATION_SERVICE);
            // Reusing the fixed id replaces an earlier update notification instead of stacking a
            // second one.
            mNotifyMgr.notify(UPDATE_AVAILABLE_NOTIF_ID, mBuilder.build());
        }
    }

    private void removeUpdateAvailableNotification() {
        // The Context is not checked here because the only caller, onPostExecute, has already
        // checked it.
        NotificationManager mNotifyMgr = (NotificationManager) context.get().getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.cancel(UPDATE_AVAILABLE_NOTIF_ID);
    }

    /**
     * Compares two version strings.
     * <p>
     * Parts are compared numerically one by one; a part missing from the
     * shorter string counts as 0.
     *
     * @param str1 a string of ordinal numbers separated by decimal points.
     * @param str2 a string of ordinal numbers separated by decimal points.
     * @return 1 if str1 is greater than str2, -1 if it is less, 0 if they are equal.
     */
    private int compare(String str1, String str2) {
        String[] vals1 = str1.split("\\.");
        String[] vals2 = str2.split("\\.");
        // compare the parts one by one; a missing part counts as 0
        for (int i = 0; i < Math.max(vals1.length, vals2.length); i++) {
            int v1 = i < vals1.length ? Integer.parseInt(vals1[i]) : 0;
            int v2 = i < vals2.length ? Integer.parseInt(vals2[i]) : 0;
            // For example, "1.10" against "1.9" splits into [1,10] and [1,9]; the first parts tie
            // and 10 > 9 returns 1, while "2.0" against "2" returns 0.
            if (v1 > v2) {
                return 1;
            }
            if (v1 < v2) {
                return -1;
            }
        }
        return 0;
    }
}
