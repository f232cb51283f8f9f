package com.meltenex.view.neuroslide;

import android.content.Context;
import android.graphics.Canvas;
import android.hardware.SensorManager;
import android.util.AttributeSet;

/**
 * The signature pad of the lock and train screens: a BorderedMisigView whose border can be hidden
 * and which can be released when its screen goes away.
 */
public class BorderedSignPad extends BorderedMisigView {
    protected boolean border = true;

    public BorderedSignPad(Context context) {
        super(context);
    }

    public BorderedSignPad(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BorderedSignPad(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void useBorder(boolean border) {
        this.border = border;
        invalidate();
    }

    public void setLineColor(int color) {
        setSigPaintColor(color);
    }

    /**
     * Cancels a pending hand-off (the listener may already be null) and stops the accelerometer.
     */
    public void dispose() {
        handler.removeCallbacks(runnable);
        ((SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (border) {
            super.onDraw(canvas);
        } else {
            drawPath(canvas);
        }
    }
}
