/*
 * Turns a touch that is held still for 1500 ms into a call to the wrapped OnLongClickListener. The
 * callback is cancelled if the finger drifts too far, lifts or is cancelled. The Timer fires on
 * its own thread, so the callback is posted back to the view's thread. onTouch always returns
 * false, so the view's other touch handling still runs.
 */
package com.beldezo.util;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public class LongClickListenerAdaptor implements View.OnTouchListener {

	private static final float MAX_DRIFT = 10F;
	private static final int PERIOD_MILIS = 1500;
	/**
	 * Bounding box of every position seen since the last ACTION_DOWN.
	 */
	private PointF maxPoint = new PointF(0, 0);
	private PointF minPoint = new PointF(0, 0);
	private View.OnLongClickListener listener;
	private Timer timer;

	public LongClickListenerAdaptor(View.OnLongClickListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouch(final View v, MotionEvent event) {
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		float x = event.getX();
		float y = event.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Cancels any timer still pending, so at most one long click is scheduled at a time.
			stop();
			timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					v.post(new Runnable() {
						public void run() {
							if (listener != null)
								listener.onLongClick(v);
						}
					});
				}
			}, PERIOD_MILIS);
			initMinMax(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			setMinMax(x, y);
			// The timer stops once the spread exceeds 10 px on either axis.
			if ((maxPoint.x - minPoint.x) > MAX_DRIFT
					|| (maxPoint.y - minPoint.y) > MAX_DRIFT) {
				stop();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Releasing before 1500 ms have passed prevents the callback.
			stop();
			break;
		}
		return false;
	}

	private void stop() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
		}
	}

	private void initMinMax(float x, float y) {
		maxPoint.set(x, y);
		minPoint.set(x, y);
	}

	/**
	 * Example: down at (100,100), then moves to (104,95) and (103,108) give x spread 4 and y
	 * spread 13.
	 */
	private void setMinMax(float x, float y) {
		if (x > maxPoint.x) {
			maxPoint.x = x;
		}
		if (x < minPoint.x) {
			minPoint.x = x;
		}
		if (y > maxPoint.y) {
			maxPoint.y = y;
		}
		if (y < minPoint.y) {
			minPoint.y = y;
		}
	}
}
