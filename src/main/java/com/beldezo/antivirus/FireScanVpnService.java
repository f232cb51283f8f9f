/*
 * Runs a device-wide VPN whose tunnel descriptor is handed to a native packet-processing library,
 * and blocks packets whose IPv4 destination is in a static single-address map or subnet trie.
 * Start, stop and watchdog commands arrive as an intent extra in onStartCommand and, like
 * revocation and native exit, run one after another on a background HandlerThread. A saved
 * preference flag records whether protection should be on; it decides what a sticky restart with a
 * null intent does, and it lets a roughly four-hourly watchdog alarm restart the tunnel when the
 * flag is set but no tunnel exists. Progress is published through the static state field, local
 * broadcasts and a foreground notification that also shows the latest blocked address.
 */
package com.beldezo.antivirus;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.VpnService;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.beldezo.antivirus.vpnprocessing.Allowed;
import com.beldezo.antivirus.vpnprocessing.Packet;
import com.beldezo.antivirus.vpnprocessing.ResourceRecord;
import com.beldezo.antivirus.vpnprocessing.Usage;
import com.beldezo.landing.LandingScreen;
import com.beldezo.util.LockerUtil;
import com.dalrotia.mydevicelock.R;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class FireScanVpnService extends VpnService {


    static {
        // Loads the native library once, when the class is loaded; every jni_* method below
        // depends on it, so it is in place before onCreate runs.
        System.loadLibrary("vpnprocessing");
    }

    /**
     * Intent extra key whose value picks the command; onStartCommand ignores intents that lack it.
     */
    public static final String EXTRA_ACTION_VPN = "FireScanVpnServiceExtraAction";
    public static final String ACTION_START_VPN = "FireScanVpnService.START";
    public static final String ACTION_STOP_VPN = "FireScanVpnService.STOP";
    private static final String TAG = FireScanVpnService.class.getSimpleName();

    /**
     * Preference key for whether protection should stay on; it is set true only after a successful
     * start and cleared by stops that pass true.
     */
    public final static String PREF_FIRESCAN_STATE = "savedFireScanVpnState";

    /**
     * establishVpn gives these addresses /32 and /128 prefixes, so each is the only address of its
     * family on the tunnel interface.
     */
    private static final String VPN4 = "10.1.10.1";
    private static final String VPN6 = "fd00:1:fd00:1:fd00:1:fd00:1";
    public final static String ACTION_WATCHDOG_VPN = "FireScanVpnService.WATCHDOG";
    /**
     * 240 minutes; setWatchDog multiplies by 60 * 1000, giving 14,400,000 ms between alarms, which
     * still fits in an int.
     */
    private static final int WATCHDOG_WAKEUP_INTERVAL_MINUTES = 4 * 60;

    private static final int FIRESCAN_NOTIFICATION_ID = 2022;

    /**
     * Static lookup tables read by isAddressAllowed, which uses both without a null check, so both
     * must be filled before tunnel traffic is checked.
     */
    public static SubnetIpTrie.SubNetTrie binaryTrieOfSubnets;
    public static HashMap<String,String> mapOfSingleIps;

    /**
     * Looper thread behind mMainHandler, which serialises start, stop, watchdog, revoke and
     * native-exit work.
     */
    private volatile HandlerThread mHandlerThread;
    private Handler mMainHandler;
    private ParcelFileDescriptor vpnInstance;

    /**
     * Shared across the process; set to ON only after the native loop starts and to OFF on every
     * stop, while INITIALIZING is only broadcast, never stored here.
     */
    public static FireScanVpnService.State state = FireScanVpnService.State.OFF;

    public enum State {
        ON,
        OFF,
        INITIALIZING,
    }

    public static final String FILTER_ACTION_SERVICE_STATUS = "intentFilterActionToUpdateStatusOfVpnService";
    protected static final String EXTRA_VPN_SERVICE_STATUS = "extraForStatusOfVpnService";

    /**
     * Time of the last blocked-address notification update, used by isAddressAllowed to throttle
     * updates; starting at 0 lets the first block always update.
     */
    private long updNotifTS;

    @Override
    public void onCreate() {
        // From Android O, a service started with startForegroundService must call startForeground
        // promptly, so it is done here, with empty text, before any posted command runs.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            startForeground(FIRESCAN_NOTIFICATION_ID, getFireScanNotification(""));
        }
        mHandlerThread = new HandlerThread("FireScanVpnService.HandlerThread");
        mHandlerThread.start();
        mMainHandler = new Handler(mHandlerThread.getLooper());
        // Native state is set up before any other native call; setPcap(false) then hands a null
        // capture path to the native side.
        jni_init();
        setPcap(false,this);
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is what the system delivers when it recreates this sticky service, so the
        // command is rebuilt from the saved flag: start if protection was on, stop otherwise.
        boolean loggedIn = LockerUtil.getPreferences(getApplicationContext()).getBoolean(PREF_FIRESCAN_STATE, false);
        if (intent == null) {
            intent = new Intent(this, FireScanVpnService.class);
            intent.putExtra(EXTRA_ACTION_VPN, (loggedIn) ? ACTION_START_VPN : ACTION_STOP_VPN);
        }
        final String action = intent.getStringExtra(EXTRA_ACTION_VPN);
        if (action == null) return START_STICKY;
        // The wake lock is taken right away so the device stays awake until the posted watchdog
        // check runs; that check or a later start or stop releases it.
        if (ACTION_WATCHDOG_VPN.equals(action)) {
           acquireWakeLock();
        }
        // Any action other than stop or watchdog, including an unknown string, starts the VPN.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ACTION_STOP_VPN.equals(action)) {
                    stopVpnService(true);
                } else if(ACTION_WATCHDOG_VPN.equals(action)){
                    watchDogCheck(getApplicationContext());
                } else
                    startVpnService();
            }
        });
        return START_STICKY;
    }

    /**
     * From Android O the start goes through startForegroundService, which is why onCreate calls
     * startForeground.
     */
    public static void publicStart(Context context) {
        if (context == null) return;
        Intent i = new Intent(context, FireScanVpnService.class);
        i.putExtra(EXTRA_ACTION_VPN, ACTION_START_VPN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(i);
        } else context.startService(i);
    }

    /**
     * A stop request is also a service start, so it creates the service if it isn't running, and
     * onCreate runs before stopVpnService tears everything down.
     */
    public static void publicStop(Context context) {
        if (context == null) return;
        Intent i = new Intent(context, FireScanVpnService.class);
        i.putExtra(EXTRA_ACTION_VPN, ACTION_STOP_VPN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(i);
        } else context.startService(i);
    }

    /**
     * Restarts only when this instance has no tunnel and the saved flag is on; in that case the
     * wake lock stays held until startVpnService or stopVpnService releases it.
     */
    private void watchDogCheck(Context context){
        if(vpnInstance==null && LockerUtil.getPreferences(getApplicationContext()).getBoolean(PREF_FIRESCAN_STATE, false)){
            publicStart(context);
        } else releaseWakeLock();
    }

    /**
     * Broadcasts INITIALIZING, loads the address lists, establishes the tunnel and starts the
     * native loop on its descriptor, and only then records ON, persists the flag, arms the
     * watchdog and schedules the daily update; any Throwable leads to a full stop that clears the
     * saved flag.
     */
    private void startVpnService() {
        try {
            broadcastCurrentStatus(State.INITIALIZING);
            startForeground(FIRESCAN_NOTIFICATION_ID, getFireScanNotification(getString(R.string.firescan_initializing)));
            FireScanUpdateUtil.loadAddressesIntoMemory(getApplicationContext(), false);
            vpnInstance = establishVpn();
            // Builder.establish returns null when the app has not been granted VPN consent, so
            // this reports failure and stops with the saved flag cleared.
            if (vpnInstance == null) {
                showToast(getString(R.string.firescan_start_failed));
                stopVpnService(true);
                return;
            }
            // The native loop works on the raw descriptor while vpnInstance keeps ownership of it;
            // stopVpnService stops native processing before closing it.
            jni_start(vpnInstance.getFd(), false, 3, 6);
            state = State.ON;
            broadcastCurrentStatus(State.ON);
            getNotificationManager().notify(FIRESCAN_NOTIFICATION_ID, getFireScanNotification(getString(R.string.firescan_on)));
            // The flag is written only after a successful start, so sticky restarts and the
            // watchdog never revive a tunnel that failed to come up.
            LockerUtil.getPreferences(getApplicationContext()).edit().putBoolean(PREF_FIRESCAN_STATE,true).apply();
            setWatchDog(true);
            releaseWakeLock();
            FireScanUpdateUtil.scheduleBinFilesDailyUpdate(getApplicationContext());
        } catch (Throwable e) {
            e.printStackTrace();
            stopVpnService(true);
            showToast(getString(R.string.unexpected_error, e.getMessage()));
        }
    }

    /**
     * With true (user stop, failure, native exit, revoke) the saved flag is cleared and the
     * watchdog cancelled; onDestroy passes false so both survive for a later restart.
     */
    private void stopVpnService(boolean shouldAskToTurnOn) {
        try {
            if (vpnInstance != null) {
                stopNative(vpnInstance, true);
                stopVPN(vpnInstance);
                vpnInstance = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            showToast(getString(R.string.unexpected_error, e.getMessage()));
        }
        stopForeground(true);
        // stopSelf leads to onDestroy, which calls this method again with false; vpnInstance is
        // already null by then, so the native and close steps are skipped.
        stopSelf();
        state = State.OFF;
        if(shouldAskToTurnOn) {
            LockerUtil.getPreferences(getApplicationContext()).edit().putBoolean(PREF_FIRESCAN_STATE, false).apply();
            setWatchDog(false);
        }
        broadcastCurrentStatus(State.OFF);
        cancelNotification();
        releaseWakeLock();
        // The daily update job is cancelled on every stop by its tag, which must match the tag
        // used when the job is scheduled.
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(getApplicationContext()));
        dispatcher.cancel("BinFilesDailyUpdateJob");
    }

    private void stopNative(ParcelFileDescriptor vpn, boolean clear) {
        try {
            // getFd throws once the descriptor is closed; the fallback still stops the native loop
            // by passing -1 instead of a descriptor.
            jni_stop(vpn.getFd(), clear);
        } catch (Throwable ex) {
            Log.e(TAG, ex.toString() + "\n" + Log.getStackTraceString(ex));
            jni_stop(-1, clear);
        }
    }

    private void stopVPN(ParcelFileDescriptor pfd) throws IOException {
        pfd.close();
    }

    private ParcelFileDescriptor establishVpn() {
        VpnService.Builder builder = new VpnService.Builder();
        builder.setSession(getString(R.string.app_name));
        builder.addAddress(VPN4, 32);
        builder.addAddress(VPN6, 128);
        builder.addRoute("0.0.0.0", 0);
        builder.addRoute("0:0:0:0:0:0:0:0", 0);
        builder.setMtu(jni_get_mtu());
        Intent intent = new Intent(this, LandingScreen.class);
        intent.putExtra("extra_open_firescan", true);
        intent.putExtra("lock", true);
        builder.setConfigureIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        return builder.establish();
    }

    // Called from native code
    private void nativeExit(String reason) {
        // Runs the stop on the handler thread, after any queued commands, and clears the saved
        // flag.
        Log.e(TAG, "nativeExit(String reason), reason = " + reason + "; "+" - called from native code");
        showToast(getString(R.string.native_exit_report));
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                stopVpnService(true);
            }
        });
    }

    // Called from native code
    private void nativeError(int error, String message) {
        // Only logs and shows a toast; the tunnel keeps running.
        Log.e(TAG, "nativeError(int error, String message), error message: "+ error + ", " + message  +"; "+" - called from native code");
        showToast(getString(R.string.native_error_report));
    }

    private boolean isDomainBlocked(String daddr) {
        return false;
    }

    private void logPacket(Packet packet) {}

    private void dnsResolved(ResourceRecord rr) {
    }

    /**
     * A blocked packet gets allowed = false and a null return, and an allowed one a new Allowed.
     * The notification is throttled: blocks at 0, 400 and 1,200 ms update it at 0 and 1,200 ms
     * only.
     */
    private Allowed isAddressAllowed(Packet packet){
        // Only dotted IPv4 destinations are looked up; IPv6 and any other form fall through as
        // allowed. The pattern checks for four groups of one to three digits, not octet ranges.
        if(packet.daddr.matches("^(?:[0-9]{1,3}\\.){3}[0-9]{1,3}$")) {
            if(mapOfSingleIps.containsKey(packet.daddr) || binaryTrieOfSubnets.contains(packet.daddr)){
                packet.allowed = false;
                if(System.currentTimeMillis() - updNotifTS > INTERVAL_FOR_UPDATING_NOTIF_WITH_BANNED_IP_TEXT) {
                    updNotifTS = System.currentTimeMillis();
                    getNotificationManager().notify(FIRESCAN_NOTIFICATION_ID, getFireScanNotification(getString(R.string.blocked_dangerous_ip, "" + packet.daddr)));
                }
                return null;
            }
        }
        return new Allowed();
    }

    private boolean isSupported(int protocol) {
        return (protocol == 1 || protocol == 59 // ICMP, IPv6 no-next-header
                || protocol == 6 || protocol == 17); // TCP, UDP
    }

    private void accountUsage(Usage usage) {
    }

    private static native void jni_pcap(String name, int record_size, int file_size);
    private native void jni_init();
    private native void jni_start(int tun, boolean fwd53, int rcode, int loglevel);
    private native void jni_stop(int tun, boolean clear);
    private native int jni_get_mtu();
    private native int[] jni_get_stats();
    private native void jni_socks5(String addr, int port, String username, String password);
    private native void jni_done();

    /**
     * Minimum gap in ms between blocked-address notification updates, so at most about one per
     * second.
     */
    public static final int INTERVAL_FOR_UPDATING_NOTIF_WITH_BANNED_IP_TEXT = 1000; //interval in ms

    /**
     * Not reference-counted, so one release undoes any number of acquires; it is nulled on release
     * so the next acquire creates a new lock.
     */
    private static volatile PowerManager.WakeLock wakeLock;

    private NotificationManager mNotificationManager;
    private NotificationManager getNotificationManager(){
        if(mNotificationManager!=null) return mNotificationManager;
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        return mNotificationManager;
    }

    /**
     * Toasts need a looper thread, and callers run on the handler thread or are called from native
     * code, so the toast is posted to the main looper.
     */
    private void showToast(final String msg) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(getApplicationContext()!=null)Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * On Android O and later the channel id must already be registered for this notification to
     * show. Its content intent matches establishVpn's configure intent (same target, request code
     * 0, FLAG_UPDATE_CURRENT), so both resolve to one pending intent.
     */
    private Notification getFireScanNotification(String msg){
        Intent intent = new Intent(this, LandingScreen.class);
        intent.putExtra("extra_open_firescan", true);
        intent.putExtra("lock", true);
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "silentNotificationChannel");
        mBuilder.setContentTitle(getString(R.string.app_name))
                .setContentText(msg)
                .setSmallIcon(R.drawable.ic_verified_user_white_24dp)
                .setContentIntent(pIntent);
        return mBuilder.build();
    }

    private void broadcastCurrentStatus(State state){
        // State is an enum and therefore Serializable, so it travels as an extra; local broadcasts
        // reach only receivers in this process.
        Intent i = new Intent(FILTER_ACTION_SERVICE_STATUS);
        i.putExtra(EXTRA_VPN_SERVICE_STATUS, state);
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }

    /**
     * Called when consent is revoked or another VPN takes over. The stop runs on the handler
     * thread and removes the notification; a new one explaining the stop is then posted as a plain
     * notification, and super.onRevoke comes last.
     */
    @Override
    public void onRevoke() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                stopVpnService(true);
                getNotificationManager().notify(FIRESCAN_NOTIFICATION_ID, getFireScanNotification(getString(R.string.firescan_stopped_by_other_app)));
                FireScanVpnService.super.onRevoke();
            }
        });
    }

    /**
     * The matching alarm is always cancelled first; the same action and request code 1 make the
     * pending intent match the one armed earlier. ELAPSED_REALTIME alarms don't wake a sleeping
     * device, so a check may wait until the device is next awake.
     */
    private void setWatchDog(boolean set) {
        Context context = getApplicationContext();
        Intent watchDogDintent = new Intent(context, FireScanVpnService.class);
        watchDogDintent.setAction(ACTION_WATCHDOG_VPN);
        watchDogDintent.putExtra(EXTRA_ACTION_VPN, ACTION_WATCHDOG_VPN);
        PendingIntent watchDogPintent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? PendingIntent.getForegroundService(this, 1, watchDogDintent, PendingIntent.FLAG_UPDATE_CURRENT)
                : PendingIntent.getService(this, 1, watchDogDintent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.cancel(watchDogPintent);
        if (set) {
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + WATCHDOG_WAKEUP_INTERVAL_MINUTES * 60 * 1000, WATCHDOG_WAKEUP_INTERVAL_MINUTES * 60 * 1000, watchDogPintent);
        }
    }

    /**
     * Stopping with false keeps the saved flag and alarm so the service can be brought back. The
     * handler thread is quit, dropping queued work, and native state is released last.
     */
    @Override
    public void onDestroy() {
        stopVpnService(false);
        mHandlerThread.quit();
        jni_done();
        super.onDestroy();
    }

    private void cancelNotification(){
        getNotificationManager().cancel(FIRESCAN_NOTIFICATION_ID);
    }

    /**
     * Sizes come from default shared preferences stored as strings; missing or empty values give
     * 64 and 2, and "5" gives 5 * 1024 * 1024 = 5,242,880 bytes. A non-numeric value is logged and
     * the default kept. Disabled capture passes a null path.
     */
    public static void setPcap(boolean enabled, Context context) {
        int record_size = 64;
        int file_size = 2 * 1024 * 1024;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            String r = prefs.getString("pcap_record_size", null);
            record_size = Integer.parseInt(TextUtils.isEmpty(r) ? "64" : r);
        } catch (Throwable ex) {
            Log.e(TAG, ex.toString() + "\n" + Log.getStackTraceString(ex));
        }
        try {
            String r = prefs.getString("pcap_file_size", null);
            file_size = Integer.parseInt(TextUtils.isEmpty(r) ? "2" : r) * 1024 * 1024;
        } catch (Throwable ex) {
            Log.e(TAG, ex.toString() + "\n" + Log.getStackTraceString(ex));
        }
        File pcap = (enabled ? new File(context.getDir("data", MODE_PRIVATE), "vpnprocessing.pcap") : null);
        FireScanVpnService.jni_pcap(pcap == null ? null : pcap.getAbsolutePath(), record_size, file_size);
    }

    /**
     * Acquired with no timeout, so it stays held until releaseWakeLock runs.
     */
    private void acquireWakeLock() {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "myDeviceLock:FireScanVpnService");
            wakeLock.setReferenceCounted(false);
        }
        wakeLock.acquire();
    }
    private synchronized void releaseWakeLock() {
        try {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
                wakeLock = null;
            }
        } catch(Exception ex){
            ex.printStackTrace();
        }
    }
}
