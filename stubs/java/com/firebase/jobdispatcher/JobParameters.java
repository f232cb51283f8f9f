// Stand-in for Firebase JobDispatcher's JobParameters (not served here): the run of a job.
package com.firebase.jobdispatcher;

public class JobParameters {

    final int startId;

    JobParameters(int startId) {
        this.startId = startId;
    }
}
