// Stand-in for Firebase JobDispatcher's JobService (not served here): a started service that runs
// onStartJob for each alarm of GooglePlayDriver whose constraints hold, until jobFinished.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        stopSelf(job.startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int constraints = intent == null ? 0 : intent.getIntExtra(GooglePlayDriver.EXTRA_CONSTRAINTS, 0);
        if (!GooglePlayDriver.constraintsMet(this, constraints) || !onStartJob(new JobParameters(startId))) {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
