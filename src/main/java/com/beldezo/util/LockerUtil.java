/*
 * Static helpers for an Android lock app, called from activities, views and services; the class
 * keeps no instance state. The shared state is the private preferences file returned by
 * getPreferences, which the rating, run-count, account, hint-layer and notification-throttle
 * helpers read and write by key. Time locks become AlarmManager broadcasts to AlarmReceiver that
 * carry a profile id and title under the bundle keys below. Sharing first copies the logo into the
 * app's external files folder, then exposes it through a FileProvider. Image loading reads the
 * bounds first and then decodes at a reduced size. Many methods return a default or do nothing
 * when given a null Context.
 */
package com.beldezo.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.support.annotation.AnyRes;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.beldezo.landing.LandingScreen;
import com.beldezo.themes_combined.ThemeModel;
import com.beldezo.themes_combined.ThemesStorageHelper;
import com.beldezo.timelock.AlarmReceiver;
import com.beldezo.timelock.TimeLockInfo;
import com.dalrotia.misiglock.utils.LockUtil;
import com.dalrotia.mydevicelock.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class LockerUtil {

    /**
     * Extras keys put on each AlarmReceiver intent built in setAlarmInAlarmManagerOfTimeLock; the
     * profile id is stored as a String, so readers get text and must parse it themselves.
     */
    public static final String BUNDLE_PROFILE_ID = "profileID";
    public static final String BUNDLE_TIME_LOCK_TITLE = "timeLockTitle";

    /**
     * Preference flag that reads as true when absent; showKeepUnlockedHintLayer shows its layer
     * only while it is true and sets it to false once the user confirms a choice.
     */
    public static final String PREF_KEY_LOCK_SCREEN_FIRST_TIME_SHOWN = "prefKeyLockScreenFirstTimeShown";
    private static final String URI_MARKET_DETAILS = "market://details?id=";
    private static final String URI_APP_STORE_DETAILS = "https://play.google.com/store/apps/details?id=";
    /**
     * Name of the private SharedPreferences file behind getPreferences; renaming it makes every
     * value stored under the keys below unreachable.
     */
    private static final String SHAREDPREF_COM_LOCKER_APPLOCKER = "com.beldezo.applocker";
    private static final String SHAREDPREF_IS_APP_RATED = "isAppRated";
    private static final String SHAREDPREF_RATE_DATE = "rateDate";
    private static final String SHAREDPREF_USE_RAPPRUN = "userapprun";
    private static final String SHARE_APP_ICON = "logo.png";
    private static final String IMAGE_IC_LAUNCHER = "ic_launcher.png";
    /**
     * Passed to notify as the notification id, so each new universal-unlock notification replaces
     * the previous one instead of stacking.
     */
    public static final int UNIVERSAL_UNLOCK_NOTIF_ID = 5001;
    /**
     * When false, showUniversalUnlockHeadsUpNotification posts nothing; an absent key counts as
     * true.
     */
    public static final String SHARED_PREF_SHOW_UNIVER_UNLOCK_NOTIFIACTION = "sharedPref_showUniversalUnlockNotification";

    /**
     * Checked at runtime by hasPermissionOutgoingCalls only on API 23 and above.
     */
    public static final String permissionOutgoingCalls = "android.permission.PROCESS_OUTGOING_CALLS";

    public static final float ALPHA_FOR_ACTIVE_ICONS_ON_THE_LOCK_SCREEN = 0.6f;

    private static final String LOG_MAILS_RECIPIENT_ADDRESS = "logs@mail.example";
    /**
     * Appended directly to the external storage root path by handleAppCrash, so the leading slash
     * is required.
     */
    private static final String FILE_PATH_APPLOCKER_CRASH_LOG = "/ApplockerCrashLog.txt";


    public static void vibrate(Context ctx) {
        if (ctx != null) {
            // The pattern alternates off and on durations in milliseconds: no delay, 65 ms of
            // vibration, then a 0 ms pause; the repeat index -1 in the call plays it once without
            // looping.
            long[] pattern = {0, 65, 0};
            Vibrator vi = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
            vi.vibrate(pattern, -1);
        }
    }

    //Return referred Activity if the View is in Activity Context
    public static Activity getActivityFromView(View view) {
        if (view != null) {
            Context context = view.getContext();
            // Walks down the chain of base contexts, because a view's context may be a wrapper,
            // for example a themed one, around the Activity. It returns null when the chain ends
            // in a context that is not a wrapper without meeting an Activity.
            while (context instanceof ContextWrapper) {
                if (context instanceof Activity) {
                    return (Activity) context;
                }
                context = ((ContextWrapper) context).getBaseContext();
            }
            return null;
        }
        return null;
    }


    public static void displayToast(Context context, String message) {
        // A null context or a null message is ignored silently.
        if (context != null && message != null) {
            Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            toast.show();
        }
    }


    public static boolean isTablet(Context context) {
        boolean result = false;
        if (context != null) {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Any device whose telephony reports no phone radio counts as a tablet, whatever its
            // screen size; a null context gives false.
            if (manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
                result = true;
        }
        return result;
    }

    public static void hideSoftInput(View view, Context ctx) {
        if (view != null && ctx != null) {
            InputMethodManager inputManager = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Flag 0 hides the keyboard however it was opened; the window token comes from the
            // view, so the view must be attached to the window being served.
            inputManager.hideSoftInputFromWindow(view.getWindowToken(),0);
        }
    }

    public static void showSoftInputForced(Context ctx) {
        // toggleSoftInput flips the keyboard state, so if the keyboard is already shown this hides
        // it; SHOW_FORCED keeps it open until it is hidden explicitly.
        if (ctx != null) {
            ((InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    public static void showSoftInputForcedOnView(View view, Context ctx) {
        // Only the context is null-checked; the view must be focused and accept text input for
        // showSoftInput to open the keyboard.
        if (ctx != null) {
            InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, 0);
        }
    }

    public static void showSoftInputImplicit(Context ctx) {
        // Same toggle as showSoftInputForced, but with SHOW_IMPLICIT the system may hide the
        // keyboard again by itself, for example when focus moves.
        if (ctx != null) {
            ((InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }
    }

    // Save String to shared prefs or to db
    // Newlines of the encoded text are escaped to "__"
    public static String encodeString(String psw) {
        String encodedString = "";

        // Null or empty input returns the empty string without encoding. Without the NO_WRAP flag,
        // Base64 output wraps every 76 characters and ends in a newline, so "abc" becomes "YWJj"
        // plus a newline and is stored as "YWJj__". URL_SAFE uses '-' and '_' in place of '+' and
        // '/'.
        if (psw != null && psw.length() != 0) {
            try {
                encodedString = Base64.encodeToString(psw.getBytes("UTF-8"),Base64.URL_SAFE);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        return encodedString.replace("\n","__");
        }
        return encodedString;
    }

    // Retrieving String from shared prefs or from db
    public static String decodeString(String psw_encrypted) {
        String decodedString = "";

        if (psw_encrypted != null && psw_encrypted.length() != 0) {
        // Turns each "__" back into a newline before decoding, and the decoder skips newlines, so
        // "YWJj__" yields "abc". Null or empty input returns "". Malformed Base64 makes
        // Base64.decode throw IllegalArgumentException, which is not caught here.
        byte[] sData = Base64.decode(psw_encrypted.replace("__","\n"), Base64.URL_SAFE);
        try {
            decodedString = new String(sData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return decodedString;
        }
        return decodedString;
    }

    public static SharedPreferences getPreferences(Context ctx) {
        // MODE_PRIVATE file shared by every preference helper in this class; ctx is not
        // null-checked here, so the helpers guard it before calling.
        SharedPreferences prefs = ctx.getSharedPreferences(SHAREDPREF_COM_LOCKER_APPLOCKER, Context.MODE_PRIVATE);
        return prefs;
    }



    public static boolean isAppRated(Context ctx) {
        boolean isAppRated = false;
        if (ctx != null) {
            SharedPreferences prefs = getPreferences(ctx);
            // An absent key reads as false, so a fresh install counts as not rated.
            isAppRated = prefs.getBoolean(SHAREDPREF_IS_APP_RATED, (boolean) false);
        }
        return isAppRated;
    }

    public static void appRatingDone(Context ctx, boolean stateDone) {
        if (ctx != null) {
            SharedPreferences prefs = getPreferences(ctx);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putBoolean(SHAREDPREF_IS_APP_RATED, stateDone);
            // commit writes synchronously on the calling thread and its boolean result is ignored;
            // the rate-date and run-count setters work the same way, unlike setCurrentUserAccount,
            // which uses apply.
            prefsEditor.commit();
        }
    }

    public static long rateDate(Context ctx) {
        long rateDate = 0;
        if (ctx != null) {
            SharedPreferences prefs = getPreferences(ctx);
            // 0 when never set or when the context is null; the unit is whatever the caller passed
            // to setRateDate.
            rateDate = prefs.getLong(SHAREDPREF_RATE_DATE, 0L);
        }
        return rateDate;
    }

    public static void setRateDate(Context ctx, long rateDate) {
        if (ctx != null) {
            SharedPreferences prefs = getPreferences(ctx);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putLong(SHAREDPREF_RATE_DATE, rateDate);
            prefsEditor.commit();
        }
    }

    public static int appRuncount(Context ctx) {
        int watchedDays = 0;
        if (ctx != null) {
            SharedPreferences prefs = getPreferences(ctx);
            // 0 when nothing has been stored yet or when the context is null.
            watchedDays = prefs.getInt(SHAREDPREF_USE_RAPPRUN, 0);
        }
        return watchedDays;
    }


    public static void setAppRuncount(Context ctx, int watchedDays) {
        if (ctx != null) {
            SharedPreferences prefs = getPreferences(ctx);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            // Overwrites the stored value and adds nothing to it; a caller that counts runs would
            // pass appRuncount(ctx) + 1.
            prefsEditor.putInt(SHAREDPREF_USE_RAPPRUN, watchedDays);
            prefsEditor.commit();
        }
    }

    // Input parameter must be in dp. Not px !!
    public static int convertDpToPx(int dp, Resources resources) {
        int px = dp;
        if (resources != null) {
            // applyDimension multiplies by the display density, and the cast truncates: 16 dp at
            // density 2.0 gives 32 px, while 15 dp at density 1.5 gives 22.5, returned as 22. Null
            // resources return the dp value unchanged.
            px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
        }
        return px;
    }

    public static String getFileSize(long size) {
        // Zero or negative sizes print as "0" with no unit, which also keeps log10 away from zero
        // and negative input.
        if (size <= 0) return "0";
        final String[] units = new String[] {"B", "KB", "MB", "GB", "TB"};
        // The unit index is the whole part of the log base 1024 of size. For 1536,
        // log10(1536)/log10(1024) is about 1.06, so the index is 1 and 1536/1024 = 1.5 prints as
        // "1.5 KB"; 1023 gives index 0 and "1,023 B". The pattern keeps at most one decimal,
        // groups thousands, and uses the default locale's separators.
        int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }


    public static boolean isMyServiceRunning(Context appContext, Class<?> serviceClass) {
        boolean serviceRunning = false;
        ActivityManager manager;
        if (appContext != null) {
            manager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
            // Matches on the fully qualified class name of each running service; since API 26
            // getRunningServices lists only the caller's own services, so the answer holds only
            // for this app's services. A null context gives false.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    serviceRunning = true;
                    break;
                }
            }
        }
        return serviceRunning;
    }


    public static final boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            // matches() requires the whole sequence to fit the platform email pattern, not just a
            // part of it.
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    public static void rateTheApp(Context context) {
        if (context != null) {
            // Tries the store app's market scheme first; if no activity handles it,
            // ActivityNotFoundException switches to the store web page for the same package id.
            Uri uri = Uri.parse(URI_MARKET_DETAILS + context.getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            try {
                context.startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(URI_APP_STORE_DETAILS + context.getPackageName())));
            }
        }
    }

    public static void shareTheApp(Context context) {
        if (context != null) {
            Intent shareIntent = new Intent();
            // The logo is written to a real file first because FileProvider serves only files; if
            // the copy fails, the share goes out as text only.
            if(copyDrawableOnDiscForSharing(context, R.drawable.logo, SHARE_APP_ICON)) {
                // getUriForFile looks up the authority packageName + ".provider" and throws
                // IllegalArgumentException when no provider with that authority is declared or its
                // paths do not cover the external files folder.
                Uri uriToImage = android.support.v4.content.FileProvider.getUriForFile(context, context.getPackageName() + ".provider",
                        new File(context.getExternalFilesDir(null), SHARE_APP_ICON));
                if (uriToImage != null) {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uriToImage);
                    // The read grant lets the receiving app open the content URI, which it could
                    // not read without it.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }
            shareIntent.setAction(Intent.ACTION_SEND);
            // The type stays text/plain even when an image stream has been attached above.
            shareIntent.setType("text/plain");
            String textToSend = context.getResources().getString(R.string.share_app_locker_msg) +
                                "\n https://play.google.com/store/apps/details?id=" +
                                context.getPackageName();
            shareIntent.putExtra(Intent.EXTRA_TEXT, textToSend);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.share_app_extra_subject));
            // createChooser shows the picker on every share instead of going to a remembered
            // default app.
            context.startActivity(Intent.createChooser(shareIntent, context.getResources().getString(R.string.share_app_chooser_title)));
        }
    }


    private static final String PREF_CURRENT_USER_ACCOUNT = "currentUserAccount";
    public static final int REQ_CODE_GET_ACCOUNTS = 10063;

    public static void setCurrentUserAccount(Context context, String account) {
        // apply writes asynchronously, but later reads in this process see the new value at once.
        getPreferences(context).edit().putString(PREF_CURRENT_USER_ACCOUNT, account).apply();
    }

    /** The saved account id, else the hash of the first Google account if GET_ACCOUNTS is granted, else null. */
    public static String getCurrentUserAccount(Context context) {
        // A stored account skips the lookup, so the hash is computed once and reused until
        // setCurrentUserAccount overwrites it.
        String account = getPreferences(context).getString(PREF_CURRENT_USER_ACCOUNT, null);
        if (account == null && ContextCompat.checkSelfPermission(context, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
            // Uses only the first account of type "com.google" and stores only the value from
            // IOUtil.getHash for its name; with no such account the result stays null and nothing
            // is saved.
            android.accounts.Account[] accounts = android.accounts.AccountManager.get(context).getAccountsByType("com.google");
            if (accounts.length > 0) {
                account = com.dalrotia.misiglock.utils.IOUtil.getHash(accounts[0].name);
                setCurrentUserAccount(context, account);
            }
        }
        return account;
    }

    /** Shares the store link carrying the user's account as referrer; asks GET_ACCOUNTS first when no account is known,
     *  or shares the plain link when the permission is granted but there is no account. */
    public static void shareReferrerLinkWithChooser(Activity activity) {
        String account = getCurrentUserAccount(activity);
        if (account == null) {
            // The permission result goes to the activity's onRequestPermissionsResult with
            // REQ_CODE_GET_ACCOUNTS. This method does not call itself again, so the share happens
            // only if something calls it again after the grant.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED)
                shareTheApp(activity); // no account to refer from
            else
                android.support.v4.app.ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.GET_ACCOUNTS}, REQ_CODE_GET_ACCOUNTS);
            return;
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, activity.getResources().getString(R.string.share_app_locker_msg) +
                "\n " + URI_APP_STORE_DETAILS + activity.getPackageName() + "&referrer=" + Uri.encode(account));
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.share_app_extra_subject));
        activity.startActivity(Intent.createChooser(shareIntent, activity.getResources().getString(R.string.share_app_chooser_title)));
    }

    public static Drawable getAppIconByPackageName(Context context, String packageName) {
        try {
            // Returns null for a package that is not installed; the context must be non-null.
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getAppNameByPackageName(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            // The label comes from the target app's resources in the current locale; an unknown
            // package returns null.
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isNetworkConnected(Context context) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network gives false; isConnected is true only
        // once the link can carry data, not while it is still connecting.
        android.net.NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** True when the system may put the app to sleep (battery optimization on for it). */
    public static boolean batteryOptimizing(Context context) {
        // Below API 23 there is no battery optimization exemption to check, so the app is reported
        // as not optimized.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false;
        android.os.PowerManager pm = (android.os.PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // isIgnoringBatteryOptimizations is true when the app is exempt, and it is negated here,
        // so true means optimization applies; a missing PowerManager gives false.
        return pm != null && !pm.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    public static void emailFeedback(Context context) {
        if (context != null) {
            String subject_text = context.getResources().getString(R.string.feedback_txt) +
                    " " + context.getResources().getString(R.string.app_name) +
                    " " + context.getResources().getString(R.string.app_version);
            // The body begins with a greeting and blank lines for the user's text. A "***" line
            // follows, then device name, OS release, app version, the country from getUserCountry
            // and the display language, so each message carries device details.
            String email_body = context.getResources().getString(R.string.welcome_word_feedback) +
                    "\n\n\n\n\n" +
                    "***" +
                    "\n" + context.getResources().getString(R.string.device_txt) + " " + getDeviceName() +
                    "\nAndroid: " + Build.VERSION.RELEASE +
                    "\n" + context.getResources().getString(R.string.version_txt) + " " + context.getResources().getString(R.string.app_version) +
                    "\n" + context.getResources().getString(R.string.country_txt) + " " + getUserCountry(context) +
                    "\n" + context.getResources().getString(R.string.language_txt) + " " + java.util.Locale.getDefault().getDisplayLanguage();

            // ACTION_SENDTO with a mailto URI limits the choice to apps that handle email.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@mail.example"));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject_text);
            emailIntent.putExtra(Intent.EXTRA_TEXT, email_body);

            try {
                context.startActivity(emailIntent);
            } catch (Exception e) {
                Toast.makeText(context, R.string.no_email_app, Toast.LENGTH_LONG).show();
            }
        }
    }


    public static void dontLikeFeedback(Context context) {
        if (context != null) {
            String subject_text = context.getResources().getString(R.string.dislike_feedback_letter_title);
            String email_body = subject_text + ":\n\n\n\n\n" +
                    "***" +
                    "\n" + context.getResources().getString(R.string.device_txt) + " " + getDeviceName() +
                    "\nAndroid: " + Build.VERSION.RELEASE + " " +
                    context.getResources().getString(R.string.version_txt) + " " + context.getResources().getString(R.string.app_version);

            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@mail.example"));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject_text);
            emailIntent.putExtra(Intent.EXTRA_TEXT, email_body);
            try {
                context.startActivity(emailIntent);
                // The toast follows only a successful start; any exception is swallowed with no
                // message to the user.
                Toast.makeText(context, R.string.dislike_feedback_toast, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
            }
        }
    }



    public static void sendLog(Context context) {
        if (context != null) {
            try {
                // logcat -d dumps the current buffer and exits instead of streaming, so the read
                // loop below ends; "*:E" keeps only error and fatal lines from every tag.
                Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "*:E"});
                BufferedReader bufferedReader = new BufferedReader(
                        new InputStreamReader(process.getInputStream()),
                        4096);
                StringBuilder log = new StringBuilder();
                String line;
                String separator = System.getProperty("line.separator");
                try {
                    // The whole output is read into memory before sending; the finally block
                    // closes the reader and destroys the process even when reading fails.
                    while ((line = bufferedReader.readLine()) != null) {
                        log.append(line);
                        log.append(separator);
                    }
                } finally {
                    closeQuietly(bufferedReader);
                    process.destroy();
                }
                // The log goes in EXTRA_TEXT, and the subject carries the current Date's toString.
                Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                intent.setType("text/plain");

                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{LockerUtil.LOG_MAILS_RECIPIENT_ADDRESS});
                intent.putExtra(Intent.EXTRA_SUBJECT, "Log cat, date:" + new Date());
                intent.putExtra(Intent.EXTRA_TEXT, log.toString());
                context.startActivity(intent);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    public static void expandTouchArea(final View bigView, final View smallView, final int extraPadding) {
        // Posted so that it runs after layout, when getWidth and getHeight are set.
        bigView.post(new Runnable() {
            @Override
            public void run() {
                // A new Rect is all zeros, so top and left become -extraPadding while right and
                // bottom become the size plus the padding, in bigView's own coordinates. A 100x40
                // view with padding 10 gets (-10, -10, 110, 50), and touches inside it go to
                // smallView.
                Rect rect = new Rect();
                rect.top -= extraPadding;
                rect.left -= extraPadding;
                rect.right = bigView.getWidth() + extraPadding;
                rect.bottom = bigView.getHeight() + extraPadding;
                // A view holds only one TouchDelegate, so this replaces any earlier one on
                // bigView.
                bigView.setTouchDelegate(new TouchDelegate(rect, smallView));
            }
        });
    }

    public static class TestTouchDelegate extends TouchDelegate {

        public TestTouchDelegate(Rect bounds, View delegateView) {
            super(bounds, delegateView);
        }
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Passes events unchanged to TouchDelegate, which forwards touches inside its bounds
            // to the delegate view.
            return super.onTouchEvent(event);
        }
    }

    public static void expandTouchArea(final View delegate, final int extraPadding) {
        if (delegate != null) {
            // The parent must be a View rather than the view root, or the cast fails, so the
            // delegate must already be attached.
            final View parent = (View) delegate.getParent();
            parent.post(new Runnable() {
                @Override
                public void run() {
                    Rect r = new Rect();
                    // getHitRect gives the delegate's bounds in the parent's coordinates, which is
                    // what a TouchDelegate set on the parent expects: a hit rect of (20, 30, 60,
                    // 70) with padding 8 becomes (12, 22, 68, 78).
                    delegate.getHitRect(r);
                    r.top -= extraPadding;
                    r.bottom += extraPadding;
                    r.left -= extraPadding;
                    r.right += extraPadding;
                    // Each call replaces the parent's delegate, so when several children of one
                    // parent are expanded, only the last one keeps the larger area.
                    parent.setTouchDelegate(new TestTouchDelegate(r, delegate));
                }
            });
        }
    }

    public static void openURL(String url, Context context) {
        if (context != null) {
            String formattedURL = url.contains("http") || url.contains("https") ? url : "http://" + url;
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(formattedURL));
            context.startActivity(i);
        }
    }

    public static void setAlarmInAlarmManagerOfTimeLock(Context ctx, TimeLockInfo timeLockInfo, AlarmManager alarmManager) {
        if (ctx != null) {
            String intentCode;

            // A repeating lock becomes one weekly alarm per listed weekday; a one-off lock becomes
            // at most one alarm, for today.
            if (timeLockInfo.isRepeat()) {
                String repeatDays = timeLockInfo.getRepeatDays();
                String intentCodes = timeLockInfo.getIntentCode();
                String[] repeatDaysMassiv = repeatDays.split(",");
                // The repeat days and intent codes are comma lists matched by position: the n-th
                // day uses the n-th code as its PendingIntent request code, so the code list needs
                // at least as many entries as the day list.
                String[] intentCodesMassiv = intentCodes.split(",");
                int index = 0;
                for (String weekday : repeatDaysMassiv) {
                    Calendar calendar = Calendar.getInstance();

                    //Creating intents with parameter as receiver
                    Intent i = new Intent(ctx, AlarmReceiver.class);
                    Bundle bundle = new Bundle();
                    bundle.putString(BUNDLE_PROFILE_ID, String.valueOf(timeLockInfo.getProfileID()));
                    bundle.putString(BUNDLE_TIME_LOCK_TITLE, timeLockInfo.getLockTitle());
                    i.putExtras(bundle);


                    // The lock time is hour and minute around a colon, with the hour in 24-hour
                    // form; a value without a colon or with non-digits throws.
                    int hour = Integer.parseInt(timeLockInfo.getLockTime().split(":")[0]);
                    int minute = Integer.parseInt(timeLockInfo.getLockTime().split(":")[1]);
                    calendar.set(Calendar.HOUR_OF_DAY, hour);
                    calendar.set(Calendar.MINUTE, minute);
                    calendar.set(Calendar.SECOND, 0);

                    // Day names are compared, ignoring case, with the weekday strings of the
                    // current resources, so stored names must be in the same language. A name that
                    // matches none leaves the calendar on today.
                    if (weekday.equalsIgnoreCase(ctx.getResources().getString(R.string.sunday))) {
                        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                    } else if (weekday.equalsIgnoreCase(ctx.getResources().getString(R.string.monday))) {
                        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                    } else if (weekday.equalsIgnoreCase(ctx.getResources().getString(R.string.tuesday))) {
                        calendar.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
                    } else if (weekday.equalsIgnoreCase(ctx.getResources().getString(R.string.wednesday))) {
                        calendar.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
                    } else if (weekday.equalsIgnoreCase(ctx.getResources().getString(R.string.thursday))) {
                        calendar.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
                    } else if (weekday.equalsIgnoreCase(ctx.getResources().getString(R.string.friday))) {
                        calendar.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
                    } else if (weekday.equalsIgnoreCase(ctx.getResources().getString(R.string.satday))) {
                        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                    }
                    intentCode = intentCodesMassiv[index];
                    // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with the same request
                    // code and matching intent, so rescheduling a lock replaces its old alarm
                    // instead of adding a second one.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, Integer.parseInt(intentCode), i, PendingIntent.FLAG_CANCEL_CURRENT);

                    // One week in milliseconds: 7 x 24 x 60 x 60 x 1000 = 604,800,000, which still
                    // fits in an int.
                    long delay = 7 * 24 * 60 * 60 * 1000;
                    Date currentDate = new Date();
                    currentDate = calendar.getTime();
                    // Setting DAY_OF_WEEK stays within the current week and can land in the past,
                    // in which case one week is added. On a Wednesday at 10:00, a Monday 09:30
                    // lock lies two days back, so the first alarm is next Monday at 09:30 and then
                    // every week after.
                    if (currentDate.getTime() < System.currentTimeMillis()) {
                        currentDate.getTime();
                        long currentTime = calendar.getTimeInMillis() + delay;
                        calendar.setTimeInMillis(currentTime);
                    }
                    // RTC_WAKEUP fires at wall-clock time and wakes the device; from API 19 the
                    // system may shift repeating alarms to batch them.
                    alarmManager.setRepeating(
                            AlarmManager.RTC_WAKEUP,
                            calendar.getTime().getTime(),
                            delay, pendingIntent);
                    index++;
                }
            } else {
                Calendar calendar = Calendar.getInstance();
                int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
                int currentMin = calendar.get(Calendar.MINUTE);
                int onceLockHours = Integer.parseInt(timeLockInfo.getLockTime().split(":")[0]);
                int onceLockMins = Integer.parseInt(timeLockInfo.getLockTime().split(":")[1]);
                boolean isLockActual = true;
                // A one-off lock counts only if its time has not passed today, and the current
                // minute still counts. At 14:05, a lock set for 14:05 is scheduled, one for 14:04
                // is not, and no alarm is set for tomorrow instead.
                if (currentHour > onceLockHours) {
                    isLockActual = false;
                } else if (currentHour == onceLockHours && currentMin > onceLockMins) {
                    isLockActual = false;
                }
                if (isLockActual) {
                    //Creating intents with parameter as receiver
                    Intent i = new Intent(ctx, AlarmReceiver.class);
                    Bundle bundle = new Bundle();
                    bundle.putString(BUNDLE_PROFILE_ID, String.valueOf(timeLockInfo.getProfileID()));
                    bundle.putString(BUNDLE_TIME_LOCK_TITLE, timeLockInfo.getLockTitle());
                    i.putExtras(bundle);

                    calendar.set(Calendar.HOUR_OF_DAY, onceLockHours);
                    calendar.set(Calendar.MINUTE, onceLockMins);
                    calendar.set(Calendar.SECOND, 0);

                    Date currentDate = new Date();
                    currentDate = calendar.getTime();
                    // For a one-off lock the whole intent code string is a single request code,
                    // not a comma list.
                    intentCode = timeLockInfo.getIntentCode();
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, Integer.parseInt(intentCode), i, PendingIntent.FLAG_CANCEL_CURRENT);

                    // Fires once; from API 19 the system may defer delivery slightly.
                    alarmManager.set(
                            AlarmManager.RTC_WAKEUP,
                            currentDate.getTime(), pendingIntent);
                }
            }
        }
    }


    //Getting Final URI of the Resource
    public static final Uri getUriToResource(@NonNull Context context,
                                             @AnyRes int resId)
            throws Resources.NotFoundException {
        // Null when the context is null; an unknown resId throws Resources.NotFoundException from
        // the name lookups.
        Uri uri = null;
        if (context != null) {
            /** Return a Resources instance for your application's package. */
            Resources res = context.getResources();
        /*
         * Creates a Uri which parses the given encoded URI string.
         * @param uriString an RFC 2396-compliant, encoded URI
         * @throws NullPointerException if uriString is null
         * @return Uri for this given uri string
         */
            uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                    "://" + res.getResourcePackageName(resId)
                    + '/' + res.getResourceTypeName(resId)
                    + '/' + res.getResourceEntryName(resId));
        }
        return uri;
    }


    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // When the model already begins with the manufacturer name, only the model is used, so the
        // name is not repeated: manufacturer "acme" with model "acme X1" gives "Acme X1", and with
        // model "X1" also gives "Acme X1". startsWith is case-sensitive.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        // Only the first character can change: an already capitalized string comes back as it is,
        // and null or empty input gives "".
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    public static String getUserCountry(Context context) {
        String userCountry;
        if (context == null) {
            userCountry = "n/a";
        } else {
            try {
                final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                final String simCountry = tm.getSimCountryIso();
                // A SIM or network code gives a lowercase two-letter ISO code, while the fallback
                // gives the locale's display country name in the current language, so callers get
                // two different formats. A null context gives "n/a".
                if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                    return simCountry.toLowerCase(Locale.US);
                } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // network country is unreliable on CDMA
                    String networkCountry = tm.getNetworkCountryIso();
                    if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                        return networkCountry.toLowerCase(Locale.US);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            userCountry = context.getResources().getConfiguration().locale.getDisplayCountry();
        }
        return userCountry;
    }


    public static boolean copyDrawableOnDiscForSharing(Context context, int drawableResId, String fileOutName) {
        boolean done = false;
        if (context != null) {
            // The target lives in the app-specific external files folder; an existing file with
            // the same name is deleted first, so the copy starts from an empty file.
            File fileInSDCardDCIM = new File(context.getExternalFilesDir(null), fileOutName);
            if (fileInSDCardDCIM.exists()) {
                fileInSDCardDCIM.delete();
            }

            InputStream in = null;
            OutputStream out = null;
            try {
                in = context.getResources().openRawResource(drawableResId);
                out = new FileOutputStream(fileInSDCardDCIM);
                byte[] buff = new byte[1024];
                int read = 0;
                while ((read = in.read(buff)) != -1) {
                    out.write(buff, 0, read);
                }
                in.close();
                out.close();
                out.flush();
                done = true;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                closeQuietly(in);
                closeQuietly(out);
                // done is true only when the copy and the closes finished without an IOException
                // and the file exists afterwards.
                done = done && fileInSDCardDCIM.exists();
            }
        }
        return done;
    }

    public static boolean copyFileOnDiscForSharing(Context context, String srcFileImagePathPath, String fileOutName) {
        boolean done = false;
        if (context != null) {
            File fileInSDCardDCIM = new File(context.getExternalFilesDir(null), fileOutName);
            if (fileInSDCardDCIM.exists()) {
                fileInSDCardDCIM.delete();
            }

            InputStream in = null;
            OutputStream out = null;
            try {
                in = new FileInputStream(srcFileImagePathPath);
                out = new FileOutputStream(fileInSDCardDCIM);
                byte[] buff = new byte[1024];
                int read = 0;
                while ((read = in.read(buff)) != -1) {
                    out.write(buff, 0, read);
                }
                in.close();
                out.close();
                out.flush();
                done = true;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                closeQuietly(in);
                closeQuietly(out);
                done = done && fileInSDCardDCIM.exists();
            }
        }
        return done;
    }

    private static void closeQuietly(Closeable c) {
        // Null is ignored, so this can run in finally blocks even when a stream never opened; an
        // IOException from close is printed and not rethrown.
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void printColorsOfCustomTheme(Context ctx) {
        if (ctx != null) {
            ThemeModel customTheme = ThemesStorageHelper.getActiveTheme(ctx);
            // Logs at debug level under the tag CUSTOM_THEME; getActiveTheme must not return null.
            Log.d("CUSTOM_THEME",
                    "\ngetBgColor(): "                     + customTheme.getBgColor() +
                    "\n\ngetCtrlButtonBgColor(): "         + customTheme.getCtrlButtonBgColor() +
                    "\ngetCtrlButtonBgPressedColor(): "    + customTheme.getCtrlButtonBgPressedColor() +
                    "\ngetCtrlBorderColor(): "             + customTheme.getCtrlBorderColor() +
                    "\ngetCtrlIconColor(): "               + customTheme.getCtrlIconColor() +

                    "\n\ngetNumericButtonBgColor(): "         + customTheme.getNumericButtonBgColor() +
                    "\ngetNumericButtonBgPressedColor(): "    + customTheme.getNumericButtonBgPressedColor() +
                    "\ngetNumericBorderColor(): "             + customTheme.getNumericBorderColor() +

                    "\ngetTextColor(): "                   + customTheme.getTextColor() +
                    "\n\ngetDotColor(): "                  + customTheme.getDotColor() +
                    "\ngetLineColor(): "                   + customTheme.getLineColor() +
                    "\ngetSignatureLineColor(): "          + customTheme.getSignatureLineColor());
        }
    }

    public static boolean hasPermissions(Context context, @NonNull String[] permissions) {
        boolean has = false;
        if (context != null) {
            // Stops at the first permission not granted. An empty array with a non-null context
            // counts as all granted, and a null context gives false.
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            has = true;
        }
        return has;
    }

    public static void updateLeftMenuCurrentItem(Activity activity, int currentNavItem) {
        if (activity != null) {
            try {
                // Any other activity type throws ClassCastException here, which is caught and
                // printed, so nothing changes.
                LandingScreen landingInstance = (LandingScreen) activity;
                if (landingInstance.mLeftMenuList != null) {
                    // Marks position currentNavItem as checked; the index must be valid for the
                    // menu list.
                    landingInstance.mLeftMenuList.setItemChecked(currentNavItem,true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean hasPermissionOutgoingCalls(Context context) {
        if (context == null) {
            return false;
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return true;
        } else {
            return ContextCompat.checkSelfPermission(context, permissionOutgoingCalls) == PackageManager.PERMISSION_GRANTED;
        }
    }

    /***
     Requires android.permission.USE_FINGERPRINT
     */
    public static boolean canUseFingerPrint(Context context) {
        boolean canDetectFingerPrint = false;
        if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
            try {
                // Checks only for sensor hardware, not for enrolled fingerprints. A
                // SecurityException from a missing permission is printed and gives false, as do a
                // null context and API levels below 23.
                if (fingerprintManager.isHardwareDetected()) {
                    canDetectFingerPrint = true;
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        return canDetectFingerPrint;
    }

    /**
     * Shows the icon of the locked app (bundle key "appPackageNameBundleKey") in appIcon; an
     * unknown package keeps the icon already there. Without a context only the lock is released.
     */
    public static void initAppImageAndLabel(Context context, LockUtil lockInstance, ImageView appIcon, Bundle bundleForAppLocking) {
        if (context == null) {
            // The lock is released only on this null-context path; when a context is given,
            // lockInstance is not touched.
            if (lockInstance != null) {
                lockInstance.unlock();
            }
            return;
        }
        if (bundleForAppLocking == null || appIcon == null) {
            return;
        }
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo ai = packageManager.getApplicationInfo(
                    bundleForAppLocking.getString("appPackageNameBundleKey"), PackageManager.GET_META_DATA);
            Drawable dr = ai.loadIcon(packageManager);
            // A null drawable also leaves the current icon in place.
            if (dr != null) {
                appIcon.setImageDrawable(dr);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /***
     * Returns true when android.permission.USE_FINGERPRINT is not granted.
     */
    public static boolean hasPermissionFingerprint(Context context) {
        // A null context gives false, the same answer as for a granted permission.
        return context != null && ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED;
    }

    public static void updateDefaultLocale(Context context) {
        if (context != null) {
            String[] localeArrayNames = context.getResources().getStringArray(R.array.language_locale);
            // The stored index under "selected_language_by_user" picks an entry of
            // R.array.language_locale, and it is 0 when never set; each entry is either "auto" or
            // a language code.
            String selectedLocale = localeArrayNames[LockerUtil.getPreferences(context).getInt("selected_language_by_user", 0)]; // Number in array

            Locale locale;
            if (selectedLocale.equals("auto")) {   // For system default
                // "auto" takes the locale from the system-wide configuration rather than the app's
                // own, so it undoes an earlier override.
                locale = Resources.getSystem().getConfiguration().locale; // If don't set custom locale, app will use system default
            } else {
                locale = new Locale(selectedLocale);
            }
            // Sets both the JVM default locale and this context's resource configuration; text
            // already on screen keeps its old language until it is loaded again.
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        }
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Doubles the sample size while both halved dimensions, divided by it, still reach the
        // request, so the result stays a power of two. For a 4000x3000 image and a 1000x750
        // request: 2000 and 1500 pass at 1, giving 2; 1000 and 750 pass at 2, giving 4; 500 and
        // 375 fail at 4. The result is 4, which decodes to 1000x750. An image at or below the
        // request gives 1.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }


    // Decodes the image behind the uri, downsampled to about the requested size
    public static Bitmap decodeSampledBitmapFromUri(Context context, Uri imageUri, int reqWidth, int reqHeight) {
        Bitmap letImage = null;
        if (context != null) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // Content and android.resource URIs are read through the ContentResolver; any other
            // scheme is treated as a file path.
            if (imageUri.getScheme().equals(android.content.ContentResolver.SCHEME_ANDROID_RESOURCE)
                    || imageUri.getScheme().equals(android.content.ContentResolver.SCHEME_CONTENT)) {
                InputStream iStream = null;
                try {
                    iStream = context.getContentResolver().openInputStream(imageUri);
                    options.inJustDecodeBounds = true;
                    // With inJustDecodeBounds set, the decode returns null and only fills outWidth
                    // and outHeight, which calculateInSampleSize reads.
                    BitmapFactory.decodeStream(iStream, null, options);
                    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
                    options.inJustDecodeBounds = false;
                    // The bounds pass consumed the stream, so open it again for the real decode
                    try {
                        iStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    iStream = context.getContentResolver().openInputStream(imageUri);
                    letImage = BitmapFactory.decodeStream(iStream, null, options);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        iStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                //Get bounds of the image
                options.inJustDecodeBounds = true;
                // For a file URI, getPath is the file path; a file that is missing or cannot be
                // decoded leads to a null result.
                BitmapFactory.decodeFile(imageUri.getPath(), options);

                //Compute sample size
                options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
                options.inJustDecodeBounds = false;
                letImage = BitmapFactory.decodeFile(imageUri.getPath(), options);
            }
        }
        return letImage;
    }

    public static void recycleImageView(ImageView bgImage) {
        if (bgImage != null) {
            Drawable bgAsDrawable = bgImage.getDrawable();
            // Recycling frees the pixels at once, but the ImageView still references the drawable.
            // It must get a new image or be cleared before it draws again, because drawing a
            // recycled bitmap throws. Only BitmapDrawable contents are recycled.
            if (bgAsDrawable != null && bgAsDrawable instanceof BitmapDrawable) {
                BitmapDrawable bd = (BitmapDrawable) bgAsDrawable;
                if (bd.getBitmap() != null) {
                    bd.getBitmap().recycle();
                }
            }
        }
    }

    //If the app was not freshly installed, show a layer that lets
    //the user choose whether to keep the device unlocked
    public static void showKeepUnlockedHintLayer(final Context context, View containerLayout) {
        if (context != null && containerLayout != null) {
            // The layer is shown only while the first-time flag is still true and
            // "isAppWasInstalledFirstTime" is false; both are read from the shared preferences
            // file.
            if (LockerUtil.getPreferences(context).getBoolean(PREF_KEY_LOCK_SCREEN_FIRST_TIME_SHOWN, true)
                    && !LockerUtil.getPreferences(context).getBoolean("isAppWasInstalledFirstTime", false)) {

                final LinearLayout translucentBg = (LinearLayout) containerLayout.findViewById(R.id.translucent_hint_bg);
                final TextView enableLabel = (TextView) containerLayout.findViewById(R.id.univ_unlock_enabled_label);
                final TextView disableLabel = (TextView) containerLayout.findViewById(R.id.univ_unlock_disabled_label);
                RelativeLayout enableBtn = (RelativeLayout) containerLayout.findViewById(R.id.univ_unlock_enable_wrapper);
                RelativeLayout disableBtn = (RelativeLayout) containerLayout.findViewById(R.id.univ_unlock_disable_wrapper);
                final AppCompatButton univUnlockConfirmBtn = (AppCompatButton) containerLayout.findViewById(R.id.univ_unlock_confirm_btn);
                final LinearLayout confirmBtnWrapper = (LinearLayout) containerLayout.findViewById(R.id.univ_unlock_confirm_btn_wrapper);
                final Switch switchEnable = (Switch) containerLayout.findViewById(R.id.switch_universal_unlock_enable);
                final Switch switchDisable = (Switch) containerLayout.findViewById(R.id.switch_universal_unlock_disable);

                // Only the background layer is null-checked; the other views must exist in
                // containerLayout whenever it does.
                if (translucentBg != null) {
                    translucentBg.setVisibility(View.VISIBLE);
                    // The confirm button starts disabled and is enabled only after one of the
                    // switches changes.
                    univUnlockConfirmBtn.setEnabled(false);

                    // Tapping either row toggles its switch, which fires the change listeners
                    // below.
                    enableBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switchEnable.toggle();
                        }
                    });
                    disableBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switchDisable.toggle();
                        }
                    });

                    switchEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                enableLabel.setTextColor(ContextCompat.getColor(context, com.azeesoftlib.colorpicker.R.color.main_blue));
                                // The two switches stay opposite. Checking enable unchecks
                                // disable, whose listener then calls setChecked(true) on enable,
                                // which is already true, so no further callback fires and the
                                // chain stops after one hop.
                                switchDisable.setChecked(false);
                            } else {
                                enableLabel.setTextColor(ContextCompat.getColor(context, R.color.main_grey_900));
                                switchDisable.setChecked(true);
                            }
                            // Any change fully reveals the confirm area and enables it.
                            univUnlockConfirmBtn.setAlpha(1.0f);
                            confirmBtnWrapper.setAlpha(1.0f);
                            confirmBtnWrapper.setBackgroundColor(ContextCompat.getColor(context, com.azeesoftlib.colorpicker.R.color.main_blue));
                            univUnlockConfirmBtn.setEnabled(true);
                        }
                    });
                    switchDisable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                disableLabel.setTextColor(ContextCompat.getColor(context, com.azeesoftlib.colorpicker.R.color.main_blue));
                                switchEnable.setChecked(false);
                            } else {
                                disableLabel.setTextColor(ContextCompat.getColor(context, R.color.main_grey_900));
                                switchEnable.setChecked(true);
                            }
                            univUnlockConfirmBtn.setAlpha(1.0f);
                            confirmBtnWrapper.setAlpha(1.0f);
                            confirmBtnWrapper.setBackgroundColor(ContextCompat.getColor(context, com.azeesoftlib.colorpicker.R.color.main_blue));
                            univUnlockConfirmBtn.setEnabled(true);
                        }
                    });

                    // The click handler is on the wrapper, not on the button, and it saves only
                    // when exactly one switch is on.
                    confirmBtnWrapper.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if ((switchEnable.isChecked() && switchDisable.isChecked()) || (!switchEnable.isChecked() && !switchDisable.isChecked())) {
                                // Nothing
                            } else {
                                // Clearing the flag keeps the layer from appearing again, and
                                // "appseting_allow_keep_unlocked" records whether the enable
                                // switch was chosen.
                                LockerUtil.getPreferences(context).edit().putBoolean(PREF_KEY_LOCK_SCREEN_FIRST_TIME_SHOWN,false).apply();
                                boolean isKeepUnlocked = switchEnable.isChecked();
                                LockerUtil.getPreferences(context).edit().putBoolean("appseting_allow_keep_unlocked", isKeepUnlocked).apply();
                                translucentBg.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Synchronized on the class, so two threads cannot both pass the time check and post twice.
     */
    public synchronized static void showUniversalUnlockHeadsUpNotification(final Context context, String selectedOptionText) {
        if (context != null) {
            boolean shouldShowNotification = LockerUtil.getPreferences(context).getBoolean(SHARED_PREF_SHOW_UNIVER_UNLOCK_NOTIFIACTION, true);
            if (shouldShowNotification) {

                long currentTime = System.currentTimeMillis();
                long savedTime = LockerUtil.getPreferences(context).getLong("NotificationLastTime", 0L);
                long delta = currentTime - savedTime;
                // The throttle window is 7 x 1000 = 7000 ms: a call 5 s after the last posted
                // notification does nothing, while one 8 s after posts again. The very first call
                // reads savedTime 0 and posts.
                long threshold = 7*1000;

                if (delta >= threshold) {
                    // The new time is committed synchronously before building, so a repeat call
                    // inside the window is blocked even if posting fails later.
                    LockerUtil.getPreferences(context).edit().putLong("NotificationLastTime", currentTime).commit();

                    Intent hintIntentMessageCancel = new Intent("com.dalrotia.mydevicelock.notificationcancel").setPackage(context.getPackageName());
                    // Both PendingIntents use request code 0, but their actions differ, so the
                    // system keeps them as separate entries; setPackage limits delivery to this
                    // app's receivers.
                    PendingIntent pendingIntentMessageCancel = PendingIntent.getBroadcast(context, 0, hintIntentMessageCancel, PendingIntent.FLAG_CANCEL_CURRENT);

                    Intent hintIntentSettings = new Intent("com.dalrotia.mydevicelock.notificationopensettings").setPackage(context.getPackageName());
                    hintIntentSettings.putExtra("extra_open_settings", true);
                    PendingIntent pendingIntentSettings = PendingIntent.getBroadcast(context, 0, hintIntentSettings, PendingIntent.FLAG_CANCEL_CURRENT);

                    NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // Creating a channel that already exists does not change its importance,
                        // so repeated calls are harmless; the builder's channel id must match this
                        // id.
                        mNotifyMgr.createNotificationChannel(new android.app.NotificationChannel("universalUnlockChannel", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
                    }
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "universalUnlockChannel")
                            .setSmallIcon(R.drawable.ic_no_encryption_white_36dp)
                            .setContentTitle(context.getString(R.string.app_name))
                            .setContentText(context.getString(R.string.univ_unlock_notification_content))
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setLargeIcon(((BitmapDrawable) ContextCompat.getDrawable(context,R.mipmap.ic_launcher)).getBitmap())
                            .setAutoCancel(true)
                            .setContentIntent(PendingIntent.getActivity(context, 0, new Intent(), 0))
                            .setPriority(Notification.PRIORITY_MAX)
                            .setVisibility(Notification.VISIBILITY_PRIVATE)
                            .addAction(R.drawable.ic_clear_white_24dp, context.getString(R.string.dont_show_this_message_again).toUpperCase(), pendingIntentMessageCancel)
                            .addAction(R.drawable.ic_settings_white_24dp, context.getString(R.string.settings_menu).toUpperCase(), pendingIntentSettings);

                    mNotifyMgr.notify(UNIVERSAL_UNLOCK_NOTIF_ID, mBuilder.build());
                }
            }
        }
    }


    /**
     * Takes effect only once installed with Thread.setDefaultUncaughtExceptionHandler or on a
     * specific thread.
     */
    public static Thread.UncaughtExceptionHandler handleAppCrash = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            // The path is the external storage root plus the crash log name; writing there needs
            // external storage access, and an IOException is dropped silently.
            File file = new File(Environment.getExternalStorageDirectory().toString() + FILE_PATH_APPLOCKER_CRASH_LOG);
            try {
                if (!file.exists()) {
                     file.createNewFile();
                }
                // FileWriter with append set to true adds one line per crash: the local time text,
                // then the exception's toString, with no stack trace.
                FileWriter fw = new FileWriter(file.getAbsoluteFile(), true);
                BufferedWriter bw = new BufferedWriter(fw);
                bw.write(Calendar.getInstance().getTime().toLocaleString() + " " + ex.toString() + "\n");
                bw.close();
            } catch (IOException e) {
            }
            System.gc();
            // Ends the process with status 0 right after logging, so the platform's default
            // handler is not called and no system crash dialog appears.
            System.exit(0);
        }
    };

}
