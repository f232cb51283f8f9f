/*
 * Draws a horizontal row of filled circles whose diameter equals the view height. The circle at
 * index uses the selected paint and the rest use the normal paint. Each setter stores its value
 * and calls invalidate so the next onDraw shows it. All three constructors set the same defaults:
 * four dots, index 0, and a gap of one radius.
 */
package com.beldezo.splash;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PageDotsIndicator extends View{
	private int dotsCount;
	private int index;
	/**
	 * Gap between neighbouring dots, as a multiple of the dot radius.
	 */
	private float dotsDistRadius;
	private Paint dotsPaint, selectedDotPaint;
	public PageDotsIndicator(Context context) {
		super(context);
		dotsCount=4;
		index=0;
		dotsDistRadius=1;
		dotsPaint=new Paint();
		selectedDotPaint=new Paint();
	}
	public PageDotsIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		dotsCount=4;
		index=0;
		dotsDistRadius=1;
		dotsPaint=new Paint();
		selectedDotPaint=new Paint();
	}
	public PageDotsIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		dotsCount=4;
		index=0;
		dotsDistRadius=1;
		dotsPaint=new Paint();
		selectedDotPaint=new Paint();
	}

	public int getDotsCount() {
		return dotsCount;
	}

	public void setDotsCount(int dotsCount) {
		this.dotsCount = dotsCount;
		invalidate();
	}

	public int getDotsColor() {
		return dotsPaint.getColor();
	}

	public void setDotsColor(int dotsColor) {
		dotsPaint.setColor(dotsColor);
		invalidate();
	}
	public int getSelectedDotColor() {
		return selectedDotPaint.getColor();
	}

	public void setSelectedDotColor(int dotsColor) {
		selectedDotPaint.setColor(dotsColor);
		invalidate();
	}
	public int getIndex() {
		return index;
	}

	/**
	 * An index outside 0 to dotsCount-1 leaves every dot in the normal paint.
	 */
	public void setIndex(int index) {
		this.index = index;
        invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Example: height 20 gives r = 10 and gap 10, so four dots are centred at x = 10, 40, 70
		// and 100 on y = 10; nothing fits the row to the view width.
		float r=(float)getHeight()/2.0f, 
				dist=dotsDistRadius*r;
		for (int i=0; i<dotsCount; i++){
			if(i==index){
				canvas.drawCircle(r+i*(2.0f*r+dist), r, r, selectedDotPaint);
			}else{
				canvas.drawCircle(r+i*(2.0f*r+dist), r, r, dotsPaint);
			}
		}

	}
	

}
