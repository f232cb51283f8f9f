/*
 * Variant that keeps one sample list per pointer ID in a map, so fingers past the third are
 * recorded on down and up. The overridden addData fills the map instead of the base lists, which
 * stay empty. The wrapper installed by setEventListener delivers the map when the base class's
 * delayed runnable fires, then replaces it.
 */
package com.meltenex.view.neurotouch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.meltenex.view.data.Data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MiTouchView4F extends MiTouchView { 

	/**
	 * Not reset on ACTION_DOWN, only after delivery, so a re-touch within timeDelay adds to the
	 * same map.
	 */
	protected HashMap<Integer, List<Data>> data = new HashMap<Integer, List<Data>>();

	public MiTouchView4F(Context c) {
		super(c);
	}

	//you will need it if you instantiate it from a layout xml
	public MiTouchView4F(Context c, AttributeSet attrs) {
		super(c, attrs);
	}

	public MiTouchView4F(Context c, AttributeSet attrs, int defStyle) {
		super(c, attrs, defStyle);
	}

	public void setEventListener(final MiTouchListener4F listener) {
		super.setEventListener(new MiTouchListener() {

			@Override
			public void onStartData() {
				listener.onStartData();	}

			@Override
			public void onInputComplete(List<Data> data1, List<Data> data2,
					List<Data> data3) {
				listener.onInputComplete(data);
				data = new HashMap<Integer, List<Data>>();
			}
		});
	}
	
	@Override
	protected void addData(int _pointerIndex, MotionEvent _event, String tag,
			int _q, long tNano) {
		int _pointerId = _event.getPointerId(_pointerIndex);
		List<Data> list = data.get(_pointerId);
		if(list==null)
		{
			list = new ArrayList<Data>(50);
			data.put(_pointerId, list);
		}
		// The pointer ID itself, starting at 0, is stored as the list number.
		list.add(new Data(_event.getX(_pointerIndex),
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
						_pointerId,
						tNano));
	}
	
	
}
