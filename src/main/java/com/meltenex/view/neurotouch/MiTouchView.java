/*
 * Records multi-touch gestures on a square pad split into four numbered quadrants. Each sample
 * holds a finger's position, pressure, size and contact shape, plus the latest accelerometer
 * reading. onTouchEvent turns every down, move and up into a Data sample through readPhiCD,
 * detectQuadrant and addData, which files it in one of three lists by pointer ID 0, 1 or 2.
 * onSensorChanged writes the accelerometer fields and addData reads them, so each sample carries
 * whatever reading arrived last. When the last finger lifts, a runnable posted for timeDelay ms
 * pads empty lists, hands all three to the listener and starts fresh lists; a new touch before
 * then cancels it and discards that gesture.
 */
package com.meltenex.view.neurotouch;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.meltenex.view.data.Data;

import java.util.ArrayList;
import java.util.List;

public class MiTouchView extends View implements SensorEventListener {

	/**
	 * Receives onStartData on every ACTION_DOWN and onInputComplete from runnable; neither call
	 * checks for null, so setEventListener must be called before the first touch.
	 */
	private MiTouchListener listener;
	
	private static final String TAG_UP = "UP";
	private static final String TAG_DOWN = "DOWN";
	private static final String TAG_MOVE = "MOVE";

	/**
	 * Milliseconds between the last finger lifting and delivery to the listener; a new ACTION_DOWN
	 * within this window cancels delivery.
	 */
	protected long timeDelay = 2000; // 2 secondi
	/**
	 * Both are System.nanoTime values; t_begin is reset on each ACTION_DOWN, so t_cur - t_begin is
	 * nanoseconds into the gesture.
	 */
	protected long t_cur = 0; // tempo corrente
	protected long t_begin = 0; // tempo di partenza
	
	/**
	 * Latest accelerometer axes from onSensorChanged, copied into every sample; they stay 0 until
	 * the first sensor event arrives.
	 */
	protected float ax;
	protected float ay;
	protected float az;

	/**
	 * Tool major axis, tool minor axis and orientation of the pointer at this.pointerIndex, set by
	 * readPhiCD just before each addData; all -1 below API 9.
	 */
	protected float c;
	protected float d;
	protected float phi;

	/**
	 * Samples for pointer IDs 0, 1 and 2; replaced by new lists on ACTION_DOWN and after delivery,
	 * so lists already handed to the listener are not written again.
	 */
	protected List<Data> data1; 
	protected List<Data> data2; 
	protected List<Data> data3; 
	
	protected boolean start;
	protected boolean up;
	protected boolean isInvalidate;

	/**
	 * Per-event scratch state; readPhiCD reads pointerIndex rather than taking it as an argument,
	 * so pointerIndex must be set before each call.
	 */
	protected int pointerId;
	protected int pointerIndex;
	protected int action;

	protected Handler handler;
	/**
	 * Milliseconds since t_begin as a decimal string, stored in each sample; an event 1.5 s after
	 * ACTION_DOWN gives 1500000000 / 1000000 = "1500".
	 */
	protected String t;

	private Paint paint;
	private Typeface typeface;
	private Context context;
	private Rect xyFirstQuadrant;
	private Rect xySecondQuadrant;
	private Rect xyThirdQuadrant;
	private Rect xyFourthQuadrant;
	
	public MiTouchView(Context c) {
		super(c);
		context = c;
		init();
	}

	//you will need it if you instantiate it via a layout xml
	public MiTouchView(Context c, AttributeSet attrs) {
		super(c, attrs);
		context = c;
		init(); 
	}

	public MiTouchView(Context c, AttributeSet attrs, int defStyle) {
		super(c, attrs, defStyle);
		context = c;
		init();
	}

	/**
	 * Shared by all constructors; Handler() binds to the looper of the constructing thread, which
	 * is where runnable later runs.
	 */
	private void init() {
		paint = new Paint();
		data1 = new ArrayList<Data>();
		data2 = new ArrayList<Data>();
		data3 = new ArrayList<Data>();
		handler = new Handler();
		isInvalidate = true;
		start = true; 
	}

	public void setEventListener(MiTouchListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Imposto l'accelerometro
        Sensor accel = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Registered while the view is attached, so ax/ay/az keep updating between gestures.
        sm.registerListener(this, accel, SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops sensor delivery once the view leaves the window, so ax/ay/az are no longer
		// updated.
		SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		sm.unregisterListener(this);
		super.onDetachedFromWindow();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// the view is a square sized on the smaller non-zero dimension
		int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
		int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
		int side;
		if (parentWidth == 0)
			side = parentHeight;
		else if (parentHeight == 0)
			side = parentWidth;
		else if (parentWidth < parentHeight)
			side = parentWidth;
		else
			side = parentHeight;
		// Example: width 1080 and height 1920 give side 1080, so each quadrant is 540 by 540. The
		// measure-spec modes are ignored, and if both sizes are 0 the side is 0.
		setMeasuredDimension(side, side);
		// The rectangles are rebuilt on every measure pass and are what detectQuadrant tests, so
		// no touch can be classified before the first measure.
		xyFirstQuadrant = new Rect();
		xyFirstQuadrant.left = 0;
		xyFirstQuadrant.top = 0;
		xyFirstQuadrant.right = side / 2;
		xyFirstQuadrant.bottom = side / 2;
		xySecondQuadrant = new Rect();
		xySecondQuadrant.left = side / 2;
		xySecondQuadrant.top = 0;
		xySecondQuadrant.right = side;
		xySecondQuadrant.bottom = side / 2;
		xyThirdQuadrant = new Rect();
		xyThirdQuadrant.left = 0;
		xyThirdQuadrant.top = side / 2;
		xyThirdQuadrant.right = side / 2;
		xyThirdQuadrant.bottom = side;
		xyFourthQuadrant = new Rect();
		xyFourthQuadrant.left = side / 2;
		xyFourthQuadrant.top = side / 2;
		xyFourthQuadrant.right = side;
		xyFourthQuadrant.bottom = side;
	}

	@Override
	public void onSizeChanged(int xNew, int yNew, int xOld, int yOld){ 
	}

	public boolean onTouchEvent(MotionEvent event) {
		
		// event.getAction() & MotionEvent.ACTION_MASK: used for multi-touch
		event.getPointerCount();
		action = event.getAction() & MotionEvent.ACTION_MASK;
		t_cur = System.nanoTime();
		// Computed for every event from the current t_begin; ACTION_DOWN recomputes it after
		// resetting t_begin, so its sample reads "0".
		t = (new Long((t_cur - t_begin) / 1000000)).toString();
		
		int x, y, q;
		switch (action) { // get masked (not specific to a pointer) action
		case MotionEvent.ACTION_DOWN: { // on pressure on first finger
			    // Called first, before any pending delivery is cancelled and the lists are
			    // replaced.
			    listener.onStartData();
				// NB: this is exactly the same as: this.pointerIndex = event.getActionIndex();
				this.pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
				this.pointerId = event.getPointerId(pointerIndex);
				this.up = false; 
				// Cancels a runnable still pending from a release less than timeDelay ago; the new
				// lists below then drop that earlier gesture's samples.
				this.handler.removeCallbacks(runnable);
				data1 = new ArrayList<Data>();
				data2 = new ArrayList<Data>();
				data3 = new ArrayList<Data>();
				t_begin = t_cur;
				t = (new Long((t_cur - t_begin) / 1000000)).toString();
				x = (int) event.getX(this.pointerIndex);
				y = (int) event.getY(this.pointerIndex);
				q = this.detectQuadrant(x, y);   
				this.readPhiCD(event); // read phi, c, d
				this.addData(this.pointerIndex, event, MiTouchView.TAG_DOWN, q, t_cur);
				String all = q + " " + this.pointerIndex + " " + this.pointerId
						+ " phi= " + this.phi
						+ " c= " + this.c
						+ " d= " + this.d;
				Log.d(MiTouchView.TAG_DOWN, all);

				break;
			}

			// An extra finger adds a DOWN sample to its own list; the gesture's start time and
			// lists are kept.
			case MotionEvent.ACTION_POINTER_DOWN: { // on pressure on other fingers
				this.pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
				this.pointerId = event.getPointerId(pointerIndex);
				x = (int) event.getX(this.pointerIndex);
				y = (int) event.getY(this.pointerIndex);
				q = this.detectQuadrant(x, y);
				this.readPhiCD(event); // read phi, c, d
				this.addData(this.pointerIndex, event, MiTouchView.TAG_DOWN, q, t_cur);
				String all = q + " " + this.pointerIndex + " " + this.pointerId
						+ " phi= " + this.phi
						+ " c= " + this.c
						+ " d= " + this.d;
				Log.d("POINTER DOWN", all);

				break;
			}

			case MotionEvent.ACTION_MOVE: { // on drawing with fingers
				// pointer IDs 0, 1 and 2 in turn; each ID is tried whether or not the previous one was found
				int index = 0;
				// findPointerIndex takes a pointer ID, not an index, and returns -1 for an ID that
				// is not down.
				this.pointerIndex = event.findPointerIndex(index); // retrieve the index from the ID
				// An index of -1 means that ID is not down. IDs 3 and above get no MOVE samples,
				// here or in subclasses. Only current coordinates are read, not the event's
				// historical points, and every pointer in the batch shares t_cur.
				if (this.pointerIndex != -1) {
					x = (int) event.getX(this.pointerIndex);
					y = (int) event.getY(this.pointerIndex);
					q = this.detectQuadrant(x, y);
					this.readPhiCD(event); // read phi, c, d
					this.addData(this.pointerIndex, event, MiTouchView.TAG_MOVE, q, t_cur);
				}
				index++;
				this.pointerIndex = event.findPointerIndex(index);
				if (this.pointerIndex != -1) {
					x = (int) event.getX(this.pointerIndex);
					y = (int) event.getY(this.pointerIndex);
					q = this.detectQuadrant(x, y);
					this.readPhiCD(event); // read phi, c, d
					this.addData(this.pointerIndex, event, MiTouchView.TAG_MOVE, q, t_cur);
				}
				index++;
				this.pointerIndex = event.findPointerIndex(index);
				if (this.pointerIndex != -1) {
					x = (int) event.getX(this.pointerIndex);
					y = (int) event.getY(this.pointerIndex);
					q = this.detectQuadrant(x, y);
					this.readPhiCD(event); // read phi, c, d
					this.addData(this.pointerIndex, event, MiTouchView.TAG_MOVE, q, t_cur);
				}
				break;
			}

			case MotionEvent.ACTION_UP: { // on releasing the last finger
				this.pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
				this.pointerId = event.getPointerId(pointerIndex);

				// The runnable runs later on the same thread, so the UP sample added below is in
				// the lists before delivery.
				this.handler.postDelayed(runnable, this.timeDelay);
				this.up = true;
				
				x = (int) event.getX(this.pointerIndex);
				y = (int) event.getY(this.pointerIndex);
				q = this.detectQuadrant(x, y);
				this.readPhiCD(event); // read phi, c, d
				this.addData(this.pointerIndex, event, MiTouchView.TAG_UP, q, t_cur);
				String all = q + " " + this.pointerIndex + " " + this.pointerId
						+ " phi= " + this.phi
						+ " c= " + this.c
						+ " d= " + this.d;
				Log.d("UP", all);
				break;
			}
			case MotionEvent.ACTION_POINTER_UP: { // on releasing other fingers
				// A lifted extra finger only adds an UP sample; delivery waits for ACTION_UP.
				this.pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
				this.pointerId = event.getPointerId(pointerIndex);

				x = (int) event.getX(this.pointerIndex);
				y = (int) event.getY(this.pointerIndex);
				q = this.detectQuadrant(x, y);
				this.readPhiCD(event); // read phi, c, d
				this.addData(this.pointerIndex, event, MiTouchView.TAG_UP, q, t_cur);
				String all = q + " " + this.pointerIndex + " " + this.pointerId;
				Log.d("POINTER UP", all);

				break;
			}
		}

		// Returning true claims the gesture, so the later move and up events keep reaching this
		// view.
		return true;

	}

	/**
	 * Reads orientation, tool major and tool minor for this.pointerIndex, not for a passed index;
	 * -1 in all three marks a platform below API 9.
	 */
	public void readPhiCD(MotionEvent event) {
		if (isApi()) {
			this.phi = event.getOrientation(this.pointerIndex); 
			this.c = event.getToolMajor(this.pointerIndex);
			this.d = event.getToolMinor(this.pointerIndex);
		} else {
			this.phi = -1;
			this.c = -1;
			this.d = -1;
		}
	}
	
	/**
	 * True at API level 9 or higher; readPhiCD reads the per-pointer shape values only then.
	 */
	public static boolean isApi() {
		return Build.VERSION.SDK_INT >= 9;
	}
	
	
	/**
	 * Rect.contains includes left/top and excludes right/bottom, so the centre lines belong to
	 * quadrants 2, 3 and 4; with side 1080, point (540, 100) gives 2. Points outside the square,
	 * reachable by dragging off the view, give -1.
	 */
	private int detectQuadrant(int x, int y) {

		int q = -1;
		if (xyFirstQuadrant.contains(x, y))
			q = 1;
		if (xySecondQuadrant.contains(x, y))
			q = 2;
		if (xyThirdQuadrant.contains(x, y))
			q = 3;
		if (xyFourthQuadrant.contains(x, y))
			q = 4;

		return q;
	}

	/**
	 * ID 0 goes to data1, 1 to data2 and 2 to data3, with list number 1, 2 or 3 stored in the
	 * sample; other IDs are dropped. Shape, accelerometer and t come from fields, so readPhiCD
	 * must run first.
	 */
	protected void addData(int _pointerIndex, MotionEvent _event, String tag,
			int _q, long tNano) {

		int _pointerId = _event.getPointerId(_pointerIndex);
		switch (_pointerId) {
			case 0:
				data1.add(new Data(_event.getX(_pointerIndex),
						_event.getY(_pointerIndex),
						_event.getPressure(_pointerIndex),
						_event.getSize(_pointerIndex),
						this.ax,
						this.ay,
						this.az,
						this.phi,
						this.c,
						this.d,
						this.t,
						tag,
						_q,
						1,
						tNano));
				break;
			case 1:
				data2.add(new Data(_event.getX(_pointerIndex),
						_event.getY(_pointerIndex),
						_event.getPressure(_pointerIndex),
						_event.getSize(_pointerIndex),
						this.ax,
						this.ay,
						this.az,
						this.phi,
						this.c,
						this.d,
						this.t,
						tag,
						_q,
						2,
						tNano));
				break;
			case 2:
				data3.add(new Data(_event.getX(_pointerIndex),
						_event.getY(_pointerIndex),
						_event.getPressure(_pointerIndex),
						_event.getSize(_pointerIndex),
						this.ax,
						this.ay,
						this.az,
						this.phi,
						this.c,
						this.d,
						this.t,
						tag,
						_q,
						3,
						tNano));
				break;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Draws the centre cross and a one-pixel border, then the digits 1 to 4 at each quadrant's
		// centre.
		paint.setColor(Color.rgb(58, 68, 32));
		canvas.drawLine(0, this.getHeight() / 2, this.getWidth(),
				this.getHeight() / 2, paint); // riga orizzontale
		canvas.drawLine(this.getWidth() / 2, 0, this.getWidth() / 2,
				this.getWidth() - 1, paint); // riga verticale
		canvas.drawLine(0, 0, this.getWidth(), 0, paint);
		canvas.drawLine(0, this.getHeight() - 1, this.getWidth(),
				this.getHeight() - 1, paint);
		canvas.drawLine(0, 0, 0, this.getHeight() - 1, paint);
		canvas.drawLine(this.getWidth() - 1, 0, this.getWidth() - 1,
				this.getHeight() - 1, paint);

		paint.setColor(Color.rgb(41, 41, 41));
		paint.setTextScaleX(1);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTypeface(this.typeface != null? this.typeface : Typeface.create(Typeface.SERIF, Typeface.NORMAL));		
		Paint.FontMetrics fm = paint.getFontMetrics();
		// 80 dp in pixels; at 480 dpi this is 80 * 3 = 240 px.
		float sizeText = this.convertDpToPixel(80, this.context);			
		paint.setTextSize(sizeText); 
		// Subtracting half of ascent+descent centres the text on the quarter-height line; adding a
		// quadrant height moves it to the lower row.
		float y = this.getHeight() / 4 - (fm.ascent + fm.descent) / 2;
		canvas.drawText("1", xyFirstQuadrant.centerX(), y, paint);
		canvas.drawText("2", xySecondQuadrant.centerX(), y, paint);
		canvas.drawText("3", xyThirdQuadrant.centerX(), xyThirdQuadrant.height() + y, paint);
		canvas.drawText("4", xyFourthQuadrant.centerX(), xyFourthQuadrant.height() + y, paint);
		
		// The first draw requests one more redraw and clears the flag, so later draws do not loop.
		if (this.isInvalidate) {
			this.invalidate();
			this.isInvalidate = false;
		}

	}

	/**
	 * Runs timeDelay ms after ACTION_UP unless an ACTION_DOWN cancels it. Empty data2 or data3
	 * gets one placeholder of -1 values tagged 2 or 3, so each has an element; data1 is not
	 * padded.
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			if (data2.isEmpty()){
				Log.d("DATA2", "data2 null");
				data2.add(new Data(-1.0f,
						-1.0f,
						-1.0f,
						-1.0f,
						-1.0f,
						-1.0f,
						-1.0f,
						-1.0f,
						-1.0f,
						-1.0f,
						"",
						"",
						-1,
						2));		
			}
			if (data3.isEmpty()){
				Log.d("DATA3", "data3 null");
				data3.add(new Data(-1.0f,
						-1.0f,
						-1.0f,
						-1.0f,
						-1.0f,
						-1.0f,
						-1.0f,
						-1.0f,
						-1.0f,
						-1.0f,
						"",
						"",
						-1,
						3));
			}
			listener.onInputComplete(data1, data2, data3);			
			start = true;
			data1 = new ArrayList<Data>();
			data2 = new ArrayList<Data>();
			data3 = new ArrayList<Data>();
		}
	};

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Only the latest reading is kept; earlier values are overwritten.
		if (event.sensor.getType()==Sensor.TYPE_ACCELEROMETER) {
            this.ax = event.values[0];
            this.ay = event.values[1];
            this.az = event.values[2]; 
       }
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	
	public void setTypeface(Typeface font) {
		typeface = font;
	}
	
    /**
     * Scales by densityDpi/160; 80 dp at 240 dpi gives 80 * 1.5 = 120 px.
     */
    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    /**
     * Inverse of convertDpToPixel; 120 px at 240 dpi gives 80 dp.
     */
    public static float convertPixelsToDp(float px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }
}
