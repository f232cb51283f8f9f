/*
 * A signature view whose border color reports an access result. It relies on the paint and
 * sigPaint objects inherited from MiSignView. The access flag remembers the last verdict, so
 * restorColor can return the border to the matching color after setBorderCollor has shown some
 * other one.
 */
package com.meltenex.view.neuroslide;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

public class BorderedMisigView extends MiSignView {
    public final static int WRONG_SIGN_COLOR = Color.rgb(200, 0, 0);
    public final static int CORRECT_SIG_COLOR = Color.rgb(8, 199, 253);

    public final static float BORDER_WIDTH = 17.f;
    protected boolean access = true;

    public BorderedMisigView(Context context) {
        super(context);
    }

    public BorderedMisigView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BorderedMisigView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSigPaintColor(int paintColor) {
        sigPaint.setColor(paintColor);
        invalidate();
    }

    @Override
    protected void init() {
        // These settings run after super.init(), so they stay in force on the inherited paints.
        super.init();

        paint.setStrokeWidth(BORDER_WIDTH);
        paint.setColor(CORRECT_SIG_COLOR);
        // The signature stroke is 2 units narrower than the border (15 versus 17).
        sigPaint.setStrokeWidth(BORDER_WIDTH - 2);
    }


    public void accessDenied() {
        access = false;
        setBorderCollor(WRONG_SIGN_COLOR);
    }

    public void accessGranted() {
        access = true;
        setBorderCollor(CORRECT_SIG_COLOR);
    }

    /**
     * This changes only the color and leaves access as it is, so restorColor can undo it.
     */
    public void setBorderCollor(int paintColor) {
        paint.setColor(paintColor);
        invalidate();
    }
    public void restorColor(){
        if(access)
            setBorderCollor(CORRECT_SIG_COLOR);
        else
            setBorderCollor(WRONG_SIGN_COLOR);
    }

    public int getBorderCollor(){
        return paint.getColor();
    }
}
