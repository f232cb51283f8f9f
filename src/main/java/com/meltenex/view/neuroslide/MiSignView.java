/*
 * Captures finger strokes on the view, draws them, and hands sampled points to a listener once the
 * user stops writing. Each touch event feeds two lists: sigLine holds raw screen points with (-1,
 * -1) separators for drawing, while data holds Data samples with clamped position, pressure, size
 * and nanosecond time for the listener. A lift posts a delayed runnable, and a new touch within
 * timeDelay cancels it, so one callback covers every stroke drawn with short gaps between them.
 * onDraw rebuilds a Path from sigLine on each redraw, using either the whole line or only its
 * newest points.
 */
package com.meltenex.view.neuroslide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.meltenex.view.data.Data;

import java.util.ArrayList;
import java.util.List;

public class MiSignView extends View implements SensorEventListener {

    public final static int SOLIDE_TYPE = 0;
    public final static int TRAILING_TYPE = 1;
    public final static int NONE_TYPE = 2;

    /**
     * Written into every field of a pause sample, so a reader of data can tell pauses from touch
     * samples, whose x and y are clamped to zero or more.
     */
    private final static float EMPTY_POINT_VALUE = -2.0F;

    private static final String TAG_UP = "UP";
    private static final String TAG_DOWN = "DOWN";
    private static final String TAG_MOVE = "MOVE";
    /**
     * Default number of sigLine entries drawn in trailing mode; getPath reads them two at a time.
     */
    private static final int TRAILING_LENGTH = 40;
    protected static final int DEFAULT_GREEN = Color.rgb(58, 68, 32);  //3a4420
    private float accelX, accelY, accelZ;

    protected int trailingLength = TRAILING_LENGTH;
    private boolean up, start;
    private int action;
    protected Paint paint;
    protected Paint sigPaint;
    private Paint lineCrossPaint;
    private MiSignListener listener;
    protected Handler handler;
    /**
     * Milliseconds the runnable waits after a lift; a new touch within this window cancels it, and
     * the new samples join the same batch.
     */
    private long timeDelay = 500;
    private long t_cur = 0;
    private long t_begin = 0;
    /**
     * Samples for the current batch; the runnable replaces it with a new list after the listener
     * receives it, so the delivered list is not added to later.
     */
    private List<Data> data;
    private String timeText;
    /**
     * Points used only for drawing and never handed to the listener; strokes are separated by (-1,
     * -1) entries, and only reset() empties the list.
     */
    private ArrayList<PointF> sigLine = new ArrayList<PointF>(500);
    private Context context;
    private float[] samples;
    private float[] testCurve;
    private View.OnTouchListener touchListener;

    public MiSignView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public MiSignView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        init();
    }

    public int getTrailingLength() {
        return trailingLength;
    }

    public void setTrailingLength(int trailingLength) {
        this.trailingLength = trailingLength;
    }

    public MiSignView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        this.context = context;
        init();
    }

    /**
     * Read by drawPath on every redraw; the setters that change it call invalidate so the change
     * shows at once.
     */
    private boolean signVisible = true;
    /**
     * While false, addPausPoint adds nothing, so data holds only touch samples.
     */
    private boolean detectPaus = false;

    public void setDetectPaus(boolean val) {
        detectPaus = val;
    }

    public void setTestCurve(float[] curve) {
        this.testCurve = curve;
    }

    public View.OnTouchListener getTouchListener() {
        return touchListener;
    }

    public void setTouchListener(View.OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    /**
     * Called from every constructor; builds the frame, stroke and cross paints, an empty batch,
     * and the Handler that runs the delayed delivery on the constructing thread's looper.
     */
    protected void init() {
        paint = new Paint();
        paint.setColor(DEFAULT_GREEN);

        sigPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        sigPaint.setColor(Color.WHITE);
        sigPaint.setStrokeWidth(2);
        sigPaint.setAntiAlias(true);
        sigPaint.setDither(true);
        sigPaint.setStyle(Paint.Style.STROKE);
        sigPaint.setStrokeJoin(Paint.Join.ROUND);

        lineCrossPaint = new Paint();
        lineCrossPaint.setColor(Color.argb(64, 255, 0, 0));
        lineCrossPaint.setStrokeWidth(4);
        lineCrossPaint.setAntiAlias(true);

        data = new ArrayList<Data>();

        handler = new Handler();
        start = true;
    }

    public void setListener(MiSignListener listener) {
        this.listener = listener;
    }

    /**
     * True between a lift and the next down, so that down adds a second pause marker and the pause
     * is recorded at both ends of the gap.
     */
    boolean isUp = false;

    protected boolean useSolideLine = true;

    /**
     * Runs once timeDelay has passed after a lift with no new touch; it delivers the batch, then
     * starts a fresh list so later samples do not change the delivered one.
     */
    Runnable runnable = new Runnable() {
        public void run() {
            listener.onInputComplete(data);
            data = new ArrayList<Data>();
            start = true;

            handler.removeCallbacks(runnable);
        }
    };

    /**
     * Overridden with an empty body, so a resize changes nothing here.
     */
    @Override
    public void onSizeChanged(int w, int h, int oi, int oh) {
    }

    /**
     * Registers for accelerometer updates only while attached; onDetachedFromWindow removes the
     * registration again.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        sensorManager.registerListener(this, accelSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onDetachedFromWindow() {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensorManager.unregisterListener(this);
        super.onDetachedFromWindow();
    }

    /**
     * A listener set through setTouchListener sees each event first, and if it returns true the
     * event ends here with no sample, point or redraw. Otherwise this always returns true, so the
     * view keeps receiving the rest of the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {

        if (touchListener != null) {
            boolean result = touchListener.onTouch(this, motionEvent);
            if (result) {
                return true;
            }
        }
        int historySize;
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        action = motionEvent.getAction() & MotionEvent.ACTION_MASK;
        // One timestamp per event is used for its sample; historical points of a move reach only
        // sigLine, so data gets one sample per event.
        t_cur = System.nanoTime();
        timeText = new Long((t_cur - t_begin) / 1000000).toString();
        Data d = new Data();
        switch (action) {
            // A down cancels any pending delivery, so a stroke begun within timeDelay of the last
            // lift joins the same batch.
            case MotionEvent.ACTION_DOWN:
                up = false;
                handler.removeCallbacks(runnable);
                t_begin = t_cur;
                timeText = new Long((t_cur - t_begin) / 1000000).toString();
                // The raw point is stored before clamping, so sigLine can hold negative
                // coordinates while data holds the clamped ones.
                sigLine.add(new PointF(x, y));

                // Negative coordinates become 0 in the sample; for example x = -3.5 is stored as
                // 0.
                x = x < 0 ? 0 : x;
                d.x = x;

                y = y < 0 ? 0 : y;
                d.y = y;
                d.z = motionEvent.getPressure();
                d.w = motionEvent.getSize();
                d.tNano = t_cur;
                // With detectPaus on, this adds a marker stamped with the touch time, closing the
                // gap opened by the marker added at the last lift.
                if (isUp) {
                    addPausPoint(t_cur);
                }
                isUp = false;
                data.add(d);
                break;

            case MotionEvent.ACTION_MOVE:
                // The positions batched into this event are drawn as well, which gives a smoother
                // line than one point per event.
                historySize = motionEvent.getHistorySize();
                for (int i = 0; i < historySize; i++) {
                    float historicalX = motionEvent.getHistoricalX(i);
                    float historicalY = motionEvent.getHistoricalY(i);
                    sigLine.add(new PointF(historicalX, historicalY));
                }
                sigLine.add(new PointF(motionEvent.getX(), motionEvent.getY()));
                x = x < 0 ? 0 : x;
                d.x = x;
                y = y < 0 ? 0 : y;
                d.y = y;
                d.z = motionEvent.getPressure();
                d.w = motionEvent.getSize();
                d.tNano = t_cur;
                data.add(d);
                break;

            // Schedules delivery, records the lift sample and a pause marker stamped with the lift
            // time, and closes the stroke in sigLine with (-1, -1).
            case MotionEvent.ACTION_UP:
                isUp = true;
                handler.postDelayed(runnable, timeDelay);
                up = true;
                historySize = motionEvent.getHistorySize();
                for (int i = 0; i < historySize; i++) {
                    float historicalX = motionEvent.getHistoricalX(i);
                    float historicalY = motionEvent.getHistoricalY(i);
                    sigLine.add(new PointF(historicalX, historicalY));
                }
                sigLine.add(new PointF(motionEvent.getX(), motionEvent.getY()));
                // (-1, -1) marks the end of a stroke
                sigLine.add(new PointF(-1, -1));

                x = x < 0 ? 0 : x;
                d.x = x;
                y = y < 0 ? 0 : y;
                d.y = y;
                d.z = motionEvent.getPressure();
                d.w = motionEvent.getSize();
                // The sample is added before tNano is set; the list holds this same object, so the
                // stored sample still gets the lift time.
                data.add(d);
                d.tNano = t_cur;
                addPausPoint(t_cur);
                break;
        }

        // The sample is already in data, so replacing a NaN pressure or size with 0 here also
        // changes the stored sample.
        if (Float.isNaN(d.z)) {
            d.z = 0F;
        }

        if (Float.isNaN(d.w)) {
            d.w = 0F;
        }

        invalidate();

        return true;
    }

    /**
     * Adds a sample whose fields all hold EMPTY_POINT_VALUE and whose time is t; it is called at
     * each lift and at a down that follows a lift, so one gap yields two markers whose times bound
     * it.
     */
    protected void addPausPoint(long t) {
        if (detectPaus) {
            Data paus = new Data();
            paus.x = EMPTY_POINT_VALUE;
            paus.y = EMPTY_POINT_VALUE;
            paus.z = EMPTY_POINT_VALUE;
            paus.w = EMPTY_POINT_VALUE;
            paus.tNano = t;
            data.add(paus);
        }
    }


    /**
     * Clears only the drawn line; data and any pending delivery remain, so a batch in progress is
     * still delivered, and the next down adds no pause marker.
     */
    public void reset() {
        sigLine.clear();
        isUp = false;
        invalidate();
    }

    /**
     * Toggles rather than hides, so a second call restores the previous state.
     */
    public void hide() {
        signVisible = !signVisible;
        invalidate();
    }

    /**
     * An unknown type changes nothing but still redraws; NONE_TYPE also sets useSolideLine, so a
     * later setSignVisibility(true) shows the whole line.
     */
    public void setLineType(int type) {
        switch (type) {
            case SOLIDE_TYPE:
                signVisible = true;
                useSolideLine = true;
                break;
            case TRAILING_TYPE:
                signVisible = true;
                useSolideLine = false;
                break;
            case NONE_TYPE:
                signVisible = false;
                useSolideLine = true;
                break;
        }
        invalidate();
    }

    public void setSignVisibility(boolean visibility) {
        signVisible = visibility;
        invalidate();
    }

    /**
     * Does not call invalidate, so the new width appears at the next redraw.
     */
    public void setSignWidth(float width) {
        sigPaint.setStrokeWidth(width);
    }

    public void setUseSolideLine(boolean useSolide) {
        useSolideLine = useSolide;
        invalidate();
    }

    public boolean isSignVisible() {
        return signVisible;
    }

    /**
     * Draws a frame along the four edges with paint, with the bottom and right lines at size minus
     * one so they fall inside the view, then draws the stroke.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawLine(0, 0, getWidth(), 0, paint);
        canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, paint);
        canvas.drawLine(0, 0, 0, getHeight() - 1, paint);
        canvas.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight() - 1, paint);
        drawPath(canvas);
    }

    /**
     * Solid mode passes the full size, so getPath starts at index 0; trailing mode passes
     * trailingLength, so only the newest entries are drawn.
     */
    protected void drawPath(Canvas canvas) {
        if (signVisible) {
            Path path;
            if (useSolideLine) {
                path = getPath(sigLine.size());
            } else {
                path = getPath(trailingLength);
            }
            canvas.drawPath(path, sigPaint);
        }
    }

    /**
     * Builds a path from the last alength sigLine entries, read in pairs from index t: the first
     * entry of a pair is the control point and the second the end point of a quadTo. A separator
     * in either slot of a pair restarts the path, so the next point drawn is a moveTo. Example:
     * [A, B, C, D, sep] gives moveTo A, quadTo(C, D), then a restart. With size 100 and alength
     * 40, t is 60 and entries 60 to 99 are used.
     */
    protected Path getPath(int alength) {
        PointF current;
        int t;
        int size = sigLine.size();
        if (size > alength) {
            t = size - alength;
        } else {
            t = 0;
        }
        Path path = new Path();
        // This local start hides the field of the same name; it begins true, so a tail that starts
        // in the middle of a stroke opens with moveTo.
        boolean start = true;

        for (int i = t; i < size; i += 2) {
            current = sigLine.get(i);
            PointF next = null;
            if (i < sigLine.size() - 1) {
                next = sigLine.get(i + 1);
            }
            if (current.x == -1 && current.y == -1) {
                start = true;
            } else if (next != null && next.x == -1 && next.y == -1) {
                start = true;
            } else if (start) {
                start = false;
                path.moveTo(current.x, current.y);
            } else if (next != null) {
                if (next.x == -1 && next.y == -1) {
                    path.lineTo(current.x, current.y);
                } else {
                    path.quadTo(current.x, current.y, next.x, next.y);
                }
            } else {
                // Reached only when the current entry is the last one in the list, which is then
                // joined with a straight line.
                path.lineTo(current.x, current.y);
            }
        }

        return path;
    }

    /**
     * Draws a baseline inset by a tenth of the width from the left, right and bottom, plus two
     * diagonals crossing above its left end. For a view 500 pixels wide the offset is 50: the
     * baseline runs from x 50 to 450 at height minus 50, and the cross spans x 50 to 100 between
     * height minus 100 and height minus 50.
     */
    protected void lineWithCross(Canvas canvas) {
        int offset = getWidth() / 10;
        //base line
        canvas.drawLine(offset, getHeight() - offset, getWidth() - offset, getHeight() - offset, lineCrossPaint);
        //left line
        canvas.drawLine(offset, getHeight() - offset * 2, offset * 2, getHeight() - offset, lineCrossPaint);
        //right line
        canvas.drawLine(offset * 2, getHeight() - offset * 2, offset, getHeight() - offset, lineCrossPaint);
    }

    /**
     * Keeps only the latest accelerometer reading; events from other sensor types are ignored.
     */
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            accelX = event.values[0];
            accelY = event.values[1];
            accelZ = event.values[2];
        }
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

}
