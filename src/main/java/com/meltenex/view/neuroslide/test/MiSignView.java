/*
 * Records multi-touch paths on a square view drawn as a 10 by 10 grid of squares and hands them to
 * a listener. The first down opens a four-second window. Each pointer's samples go into an
 * in-progress list in paths at that pointer's index, and a lift moves that list to allpaths. When
 * the window ends, finishCollecting passes allpaths to the listener. onMeasure sizes the view and
 * builds the grid, which onDraw then paints inside a white frame.
 */
package com.meltenex.view.neuroslide.test;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.meltenex.view.data.RawData;

import java.util.ArrayList;
import java.util.List;

public class MiSignView extends View {

    private static final String TAG = "MiSignView";

    private Paint paint;

    private Handler handler = new Handler();

    private MiSignListener listener;

    private int action;
    private boolean isHide = false;

    private Square[][] squares;
    private int rectCount = 10;
    private int rectWidth;

    public List<Square> data;
    public ArrayList<List<Square>> dataF;

    private boolean collecting;
    private ArrayList<RawData> datas = new ArrayList<RawData>();

    /**
     * In-progress paths, one per active pointer, kept in pointer-index order so index i in an
     * event names entry i here. allpaths gathers finished paths and is never cleared here, so each
     * delivery contains every path finished since the view was created.
     */
    private ArrayList<ArrayList<RawData>> paths = new ArrayList<ArrayList<RawData>>();
    private ArrayList<ArrayList<RawData>> allpaths = new ArrayList<ArrayList<RawData>>();

    public MiSignView(Context context) {
        super(context);
        init();
    }

    public MiSignView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public MiSignView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        init();
    }

    /**
     * The array stays empty until onMeasure runs initGrid, which fills every cell.
     */
    private void init() {
        paint = new Paint();
        squares = new Square[rectCount][rectCount];
    }

    /**
     * Makes the view square using the smaller spec size, or the other size when one is zero, and
     * rebuilds the grid on every measure pass. Example: sizes 600 by 900 give 600 by 600.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        int d;
        if (w == 0)
            d = h;
        else if (h == 0)
            d = w;
        else
            d = w < h ? w : h;
        setMeasuredDimension(d, d);
        initGrid(d);
    }

    /**
     * Squares start at (12, 12), and each one sits one pixel right of its left neighbour and one
     * pixel below the square above. Example: width 520 gives rectWidth (520 - 20) / 10 = 50, so
     * square [0][0] spans x 12 to 62 and [0][1] starts at 63.
     */
    private void initGrid(int width) {
        rectWidth = (width - 20) / rectCount;
        Log.d(TAG, "rectWidth= " + rectWidth);
        int startDrawX = 12;
        int startDrawY = 12;
        data = new ArrayList<Square>();
        dataF = new ArrayList<List<Square>>();
        squares = new Square[rectCount][rectCount];
        squares[0][0] = new Square(rectWidth, 0, 0);
        squares[0][0].setXY(startDrawX, startDrawY);
        for (int i = 0; i < squares.length; i++) {
            if (i != 0) {
                squares[i][0] = new Square(rectWidth, i, 0);
                squares[i][0].setXY(startDrawX, squares[i - 1][0].getBottom() + 1);
            }
            for (int j = 1; j < squares.length; j++) {
                squares[i][j] = new Square(rectWidth, i, j);
                squares[i][j].setXY(squares[i][j - 1].getRight() + 1, squares[i][j - 1].getTop());
            }

        }
    }


    /**
     * The collecting flag is read and changed only in methods synchronized on this view.
     */
    private synchronized boolean isCollecting() {
        return collecting;
    }

    /**
     * Opens a window: it notifies the listener, then posts finishCollecting to run 4000 ms later,
     * and downs during the window do not extend it.
     */
    private synchronized void startCollecting() {
        datas.clear();
        collecting = true;
        listener.onStartCollecting();
        handler.postDelayed(new Runnable() {
            public void run() {
                finishCollecting();

            }
        }, 4000);
    }

    /**
     * Passes allpaths itself, so paths finished later are added to the same list the listener
     * holds.
     */
    private synchronized void finishCollecting() {
        listener.onCollectDataFinished(allpaths);
        collecting = false;
    }

    /**
     * Appends at the end, so on a first down with no active paths the new path lands at index 0.
     */
    private void startPath() {
        paths.add(new ArrayList<RawData>());
    }

    /**
     * type records which action produced the sample: the MotionEvent action constant, or 100 for a
     * historical move sample. pathNum must be a valid index into paths.
     */
    private void collect(int pathNum, float x, float y, float pressure, long time, float size, float touchMajor, float touchMinor, float orientation, int type) {
        RawData data = new RawData();

        data.x = x;
        data.y = y;
        data.pressure = pressure;
        data.time = time;
        data.type = type;
        data.size = size;
        data.a = touchMajor;
        data.b = touchMinor;
        data.orientation = orientation;
        data.type = type;
        paths.get(pathNum).add(data);
    }

    /**
     * Removing the path shifts later paths down by one, matching how the indices of the remaining
     * pointers shift after a lift.
     */
    private ArrayList<RawData> endPath(int num) {
        return paths.remove(num);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        action = event.getAction() & MotionEvent.ACTION_MASK;
        int pointerIndex;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // For a plain down the pointer index bits are zero, so this yields 0.
                pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                if (!isCollecting()) {
                    startCollecting();
                }
                startPath();

                collect(pointerIndex, event.getX(), event.getY(), event.getPressure(), event.getEventTime(), event.getSize(), event.getTouchMajor(), event.getTouchMinor(), event.getOrientation(), MotionEvent.ACTION_DOWN);

                break;

            case MotionEvent.ACTION_MOVE:
                // Each pointer's batched history is collected before its current position, so
                // every path stays in time order. Historical times come from
                // getHistoricalEventTime(j), which all pointers share at step j.
                int histSize = event.getHistorySize();
                int pointerCount = event.getPointerCount();

                Log.d("HISTORY_SIZE", histSize + "");

                for (int i = 0; i < pointerCount; i++) {
                    for (int j = 0; j < histSize; j++) {
                        collect(i, event.getHistoricalX(i, j), event.getHistoricalY(i, j), event.getHistoricalPressure(i, j), event.getHistoricalEventTime(j), event.getHistoricalSize(i, j), event.getHistoricalTouchMajor(i, j), event.getHistoricalTouchMinor(i, j), event.getHistoricalOrientation(i, j), 100);
                    }

                    collect(i, event.getX(i), event.getY(i), event.getPressure(i), event.getEventTime(), event.getSize(i), event.getTouchMajor(i), event.getTouchMinor(i), event.getOrientation(i), MotionEvent.ACTION_MOVE);
                }
                break;


            case MotionEvent.ACTION_UP:
                pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                collect(pointerIndex, event.getX(), event.getY(), event.getPressure(), event.getEventTime(), event.getSize(), event.getTouchMajor(), event.getTouchMinor(), event.getOrientation(), MotionEvent.ACTION_UP);
                allpaths.add(endPath(pointerIndex));
                break;


            // Inserting at the pointer index shifts later paths up, matching the index shift of
            // the pointers already down.
            case MotionEvent.ACTION_POINTER_DOWN:
                pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                paths.add(pointerIndex, new ArrayList<RawData>());
                collect(pointerIndex, event.getX(pointerIndex), event.getY(pointerIndex), event.getPressure(pointerIndex), event.getEventTime(), event.getSize(pointerIndex), event.getTouchMajor(pointerIndex), event.getTouchMinor(pointerIndex), event.getOrientation(pointerIndex), MotionEvent.ACTION_POINTER_DOWN);

                break;
            case MotionEvent.ACTION_POINTER_UP:
                pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                collect(pointerIndex, event.getX(pointerIndex), event.getY(pointerIndex), event.getPressure(pointerIndex), event.getEventTime(), event.getSize(pointerIndex), event.getTouchMajor(pointerIndex), event.getTouchMinor(pointerIndex), event.getOrientation(pointerIndex), MotionEvent.ACTION_POINTER_UP);

                allpaths.add(endPath(pointerIndex));
                break;
            // A cancelled gesture drops every in-progress path, so none of them reaches allpaths.
            case MotionEvent.ACTION_CANCEL:
                paths.clear();
                break;
        }


        invalidate();

        return true;
    }


    /**
     * Only requests a redraw; no recorded path or square state is cleared.
     */
    public void reset() {
        invalidate();
    }

    /**
     * Flips isHide on each call and redraws.
     */
    public void hide() {
        isHide = !isHide;
        invalidate();
    }


    /**
     * paint is reset to white and 10 pixels wide on each draw because Square.draw leaves it black
     * with width 0.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(10);
        canvas.drawLine(0, 0, getWidth(), 0, paint);
        canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, paint);
        canvas.drawLine(0, 0, 0, getHeight() - 1, paint);
        canvas.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight() - 1, paint);
        drawGrid(canvas, paint);
    }

    private void drawGrid(Canvas canv, Paint paint) {
        for (int i = 0; i < rectCount; i++) {
            for (int j = 0; j < rectCount; j++) {
                squares[i][j].draw(canv, paint);
            }
        }
    }

    public void setListener(MiSignListener listener) {
        this.listener = listener;
    }
}
