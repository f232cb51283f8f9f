// Stand-in for Firebase JobDispatcher's Constraint (not served here); GooglePlayDriver checks it
// when the job starts.
package com.firebase.jobdispatcher;

public final class Constraint {

    public static final int ON_UNMETERED_NETWORK = 1;
}
