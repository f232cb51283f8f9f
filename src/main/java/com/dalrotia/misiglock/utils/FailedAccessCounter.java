/*
 * Counts failed unlock attempts per name prefix and keeps both the count and the end time of any
 * block in default SharedPreferences, so they survive restarts. Every fifth failure starts a block
 * lasting startTime, doubled for each earlier block. isOpen() reports whether that time has passed
 * and notifies the listener if it has not. registerSuccess() resets both stored values.
 */
package com.dalrotia.misiglock.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Date;

public class FailedAccessCounter {

    // Defines the property name
    public static final String COUNT_PROPERTY = "_countProperty";
    public static final String DATE_PROPERTY = "_dateProperty";

    public static final int MAX_LIMIT = 5;

    protected Context context;

    protected String propertyCountName;
    protected String propertyDateName;

    protected int count;

    /**
     * Default only; the constructor always overwrites it.
     */
    protected long startTimeMilis = 60000;
    protected Date relizeTime = null;

    protected IOnBlockedListener listener;

    public FailedAccessCounter(Context context, String socialName, long startTime) {
        startTimeMilis = startTime;
        this.context = context;
        propertyCountName = socialName + COUNT_PROPERTY;
        propertyDateName = socialName + DATE_PROPERTY;

        count = PreferenceManager.getDefaultSharedPreferences(context).getInt(propertyCountName, 0);
        long date = PreferenceManager.getDefaultSharedPreferences(context).getLong(propertyDateName, 0L);
        // A stored 0 means no block, as written by clear and registerSuccess.
        if (date != 0L) {
            relizeTime = new Date(date);
        }
    }

    public static void clear(Context context, String socialName) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(socialName + COUNT_PROPERTY, 0);
        editor.putLong(socialName + DATE_PROPERTY, 0);
        editor.commit();
    }

    public boolean isOpen() {
        // An expired block counts as open, but the time is not cleared and the count keeps
        // growing.
        if (relizeTime == null || relizeTime.before(new Date())) {
            //unblock
            return true;
        } else {
            //block
            if (listener != null) {
                listener.onBlocked(relizeTime);
            }
            return false;
        }
    }

    public void registerFailed() {
        count += 1;

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(propertyCountName, count);

        // Failures one to four only store the new count.
        if (count < MAX_LIMIT) {
            //unblock
            editor.commit();
            return;
        } else {
            // From the fifth failure on, the listener is told again while a block is still running
            // or when a new block starts; after a block has run out, failures between multiples of
            // five just save the count.
            if (relizeTime == null || !relizeTime.before(new Date()) || count % MAX_LIMIT == 0) {
                //block
                if (count % MAX_LIMIT == 0) {
                    // Worked example with startTime 60000: count 5 gives n 0 and a 60 s block;
                    // count 10 gives n 1 and 120 s; count 15 gives 240 s.
                    int numberOfPopReg = count / MAX_LIMIT - 1;
                    relizeTime = new Date(new Date().getTime()
                            + (long) (startTimeMilis * Math.pow(2, numberOfPopReg)));
                    editor.putLong(propertyDateName, relizeTime.getTime());
                }
                editor.commit();
                if (listener != null) {
                    listener.onBlocked(relizeTime);
                }
            } else {
                //unblock
                editor.commit();
            }
        }

    }

    public void registerSuccess() {
        count = 0;
        relizeTime = null;

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(propertyCountName, count);
        editor.putLong(propertyDateName, 0);

        editor.commit();
    }

    /**
     * Receives the moment the current block ends.
     */
    public static interface IOnBlockedListener {
        public void onBlocked(Date date);
    }

    public void setListener(IOnBlockedListener listener) {
        this.listener = listener;
    }
}
