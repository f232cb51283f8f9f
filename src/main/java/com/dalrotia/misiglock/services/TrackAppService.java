/*
 * Keeps a list of tracked app models, taken from a static ITrackDataHelper, and runs a
 * TrackDataTask over it on a timer. setAppLockManager has to be called before the service is
 * created, because onCreate throws otherwise. onCreate records the instance for getInstance, loads
 * the list, starts the timer, registers a screen on/off receiver and registers a ContentObserver
 * on CONTENT_URI. Calling the static update() raises a change on that URI, and the observer reacts
 * by calling doUpdate. doUpdate refills the list and stops the service once the list is empty.
 * When the task is removed, the service leaves the foreground and schedules its own restart
 * through AlarmManager.
 */
package com.dalrotia.misiglock.services;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.beldezo.util.ScreenOnOffReceiver;
import com.dalrotia.applockmodule.IAppModel;
import com.dalrotia.applockmodule.ITrackDataHelper;
import com.dalrotia.applockmodule.TrackDataTask;

import java.util.List;
import java.util.Timer;

public class TrackAppService extends Service {
	
	public interface INotificationFactory
	{
		public Notification createNotification(Context context);
	}
	
	/**
	 * Forwards every change on CONTENT_URI and its descendant URIs to the service's doUpdate,
	 * because notifyForDescendants is true. If it holds no service, it unregisters itself instead.
	 */
	private static class TrackDataObserver extends ContentObserver
	{
	    private final Context context;
	    private final TrackAppService service;

	    public TrackDataObserver(Context ctx,Handler handler, TrackAppService service)
	    {
	        super(handler);
	        this.context = ctx;
	        this.service = service;
	    }
	    
	    /**
	     * Returning false means changes raised by this observer itself are not delivered back to
	     * it.
	     */
	    @Override public boolean deliverSelfNotifications()
	    {
	        return false;
	    }
	    
	    @Override public void onChange(boolean selfChange)
	    {
	        if(service != null)
        	{
        		// This runs on the thread of the Handler passed at construction; updateTrackList
        		// creates that Handler on whichever thread calls it.
        		service.doUpdate();
        	}else
        	{
	        	this.unRegisterMonitor();
        	}
	        super.onChange(selfChange);
	    }
	    
	    public void registerMonitor()
	    {
	        context.getContentResolver().
	            registerContentObserver(CONTENT_URI, true, this);
	    }

	    public void unRegisterMonitor()
	    {
	        context.getContentResolver().
	            unregisterContentObserver(this);
	    }
	}
	
	
    public static final String TAG = TrackAppService.class.getSimpleName();
    private static final String CONTENT_URI_MISIGLOCK = "content://com.dalrotia.misiglock";
    /**
     * The path segment is the observer's simple class name in lower case, "trackdataobserver", so
     * update() and the observer agree on the same URI.
     */
    public static final Uri CONTENT_URI = Uri.parse(CONTENT_URI_MISIGLOCK).buildUpon().appendPath(TrackDataObserver.class.getSimpleName().toLowerCase()).build(); 

    public static final String EXTRA_NOTIFICATION = "notification";
    
    public static INotificationFactory notificationFactory = null;
    
    /**
     * When true, doUpdate stops the service if the list ends up null or empty.
     */
    protected static boolean closeIfNoTarckItems = true;

    /**
     * Assigned in onCreate and cleared in onDestroy, so getInstance returns null while no instance
     * is alive.
     */
    private static TrackAppService self;
    public static TrackAppService getInstance()
    {
    	return self;
    }
    private static ITrackDataHelper appLockManager = null;
    public static void setAppLockManager(ITrackDataHelper source)
    {
    	appLockManager = source;
    }
    public static ITrackDataHelper getAppLockManager()
    {
    	return appLockManager;
    }
    
    private Timer mLockingTimer;
    private List<IAppModel> trackList = null;
    
    private TrackDataObserver trackObserver = null;
    
    protected boolean isForground = false;
    
    @Override
    public void onCreate() {
    	if(appLockManager == null)
    	{
    		throw new RuntimeException("Error, no appMolelSource is asigned, please setup service first.");
    	}
    	
        super.onCreate();
        self = this;

        this.updateTrackList();
        
        final IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);

        BroadcastReceiver mReceiver = new ScreenOnOffReceiver();
    	registerReceiver(mReceiver, filter);

    }
    
    /**
     * Cancels any previous timer and observer first, so only one of each is active after a
     * rebuild. It then creates a daemon timer named by TAG, reloads the list and registers a fresh
     * observer.
     */
    protected void updateTrackList()
    {
        //This timer is used to check time intervals
        if(mLockingTimer != null) mLockingTimer.cancel();
        
        if(trackObserver != null)
        {
        	trackObserver.unRegisterMonitor();
        }
        
        mLockingTimer = new Timer(TAG, true);
        
        try 
        {
        	// If the helper throws, the failure is only logged and trackList keeps its earlier
        	// value, which may be null.
        	trackList = this.appLockManager.getAppModels(getBaseContext());
        }catch(Throwable th)
        {
        	Log.e(TAG, "Unabled to get track model data.",th);
        }

        trackObserver = new TrackDataObserver(getBaseContext(), new Handler(),this);
        trackObserver.registerMonitor();

        // Uses fixed-delay scheduling: the first run comes after 150 ms, then each run starts 500
        // ms after the previous one ends.
        mLockingTimer.schedule(new TrackDataTask(getBaseContext(),trackList), 150, 500);
    }
    
    protected void doUpdate() 
    {
    	// The same List instance that updateTrackList passed to TrackDataTask is cleared and
    	// refilled rather than replaced; a null list triggers a full rebuild instead.
    	if(trackList != null)
    	{
    		trackList.clear();
    		// If getAppModels throws here, the list stays empty after the clear, so the check
    		// below stops the service.
    		try
    		{
    			List<IAppModel> list = this.appLockManager.getAppModels(getBaseContext());
    			if(list != null) trackList.addAll(list);
    		}catch(Throwable th)
    		{
    			Log.e(TAG, "Unabled to get track model data in observer.",th);
    		}
    	}else
    	{
    		updateTrackList();
    	}
    	
    	// Example: the helper returns an empty list, size is 0, and stopSelf leads to onDestroy,
    	// which cancels the timer and the observer.
    	if(closeIfNoTarckItems && (trackList == null || trackList.size() == 0))
    	{
    		stopSelf();
    	}
	}
    
    /**
     * Lets any component with a Context make a running instance reload its list. With no observer
     * registered, the notification changes nothing here.
     */
    public static void update(Context context)
    {

        context.getContentResolver().
        notifyChange(CONTENT_URI, null);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	super.onStartCommand(intent, flags, startId);
    	
    	// The service enters the foreground only when the start intent carries a notification; a
    	// sticky restart with a null intent stays in the background.
    	if(intent != null)
    	{
    		Notification note = intent.getParcelableExtra(EXTRA_NOTIFICATION);
    		if(note != null)
        	{
    			startForeground(1338, note);
    			isForground = true;
        	}
    	}

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mLockingTimer != null)
        {
        	mLockingTimer.cancel();
        	mLockingTimer = null;
        }
        
        if(trackObserver != null)
        {
        	trackObserver.unRegisterMonitor();
        	trackObserver = null;
        }
        
        if(isForground)
        {
        	stopForeground(true);
        	isForground = false;
        }
        self = null;
    }
    
    /**
     * onTaskRemoved exists only from API level 14 on, so the annotation and the version check
     * below guard it.
     */
    @TargetApi(14)
	@Override
	public void onTaskRemoved(Intent rootIntent) 
	{
    	if(isForground)
        {
        	stopForeground(true);
        	isForground = false;
        }
    	
    	Intent restartServiceIntent = new Intent(getApplicationContext(),this.getClass());
    	if(notificationFactory != null)
    	{
	    	restartServiceIntent.putExtra(EXTRA_NOTIFICATION,notificationFactory.createNotification(getApplicationContext()));
    	}
    	// setPackage keeps the restart intent inside this app.
    	restartServiceIntent.setPackage(getPackageName());
    	// Request code 1 with FLAG_ONE_SHOT makes the pending intent usable for a single delivery.
    	PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent,PendingIntent.FLAG_ONE_SHOT);
    	AlarmManager alarmService = (AlarmManager)getApplicationContext().getSystemService(Context.ALARM_SERVICE);
    	// ELAPSED_REALTIME does not wake the device; the restart fires about 500 ms from now.
    	alarmService.set(
    	AlarmManager.ELAPSED_REALTIME,
    	SystemClock.elapsedRealtime() + 500,
    	restartServicePendingIntent);
    	
    	if(Build.VERSION.SDK_INT >= 14)
		{  
			super.onTaskRemoved(rootIntent);
		}
	}
    
}
