// Stand-in for Crashlytics (not served here): reports go nowhere.
package com.crashlytics.android;

public class Crashlytics {

    public static void logException(Throwable throwable) {
    }
}
