// Stand-in for Firebase JobDispatcher's RetryStrategy (not served here).
package com.firebase.jobdispatcher;

public final class RetryStrategy {

    public static final RetryStrategy DEFAULT_LINEAR = new RetryStrategy();
}
