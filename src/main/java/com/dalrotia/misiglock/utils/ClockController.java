/*
 * Shows the current date and time in a TextView and refreshes it every ten seconds from a daemon
 * Timer, posting each update back to the view's own thread. start() picks a pattern by the
 * locale's language, sets the text once right away, then schedules the repeats; stop() cancels the
 * timer that start() created.
 */
package com.dalrotia.misiglock.utils;

import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class ClockController {
    protected final static String TAG = ClockController.class.getSimpleName();
    protected TextView textView;
    protected Timer timer;
    protected Locale locale;

    public ClockController(TextView textView, Locale locale) {
        this.textView = textView;
        this.locale = locale;
    }

    public void start() {
        if (textView != null) {
            timer = new Timer(TAG, true);

            // Default pattern gives weekday, month name, day, then 12-hour time with an AM/PM
            // marker; for Russian the day comes before the month and the clock is 24-hour.
            String timeFormat = "EEEE, MMMM d h:mm a";
            if (locale.getLanguage().toLowerCase().equals("ru")) {
                timeFormat = "EEEE, d MMMM HH:mm";
            }

            final SimpleDateFormat formater = new SimpleDateFormat(timeFormat, locale);

            textView.setText(formater.format(new Date()));

            // First run after 1 ms, then every 10000 ms; the timer is a daemon, so it does not
            // keep the process alive.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the timer's own thread, so setText is posted to the view's
                    // thread instead of called directly.
                    textView.post(new Runnable() {
                        @Override
                        public void run() {
                            textView.setText(formater.format(new Date()));
                        }
                    });
                }
            }, 1, 10 * 1000);
        }
    }

    public void stop() {
        // The timer is only created when start() had a view to update
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
    }
}
