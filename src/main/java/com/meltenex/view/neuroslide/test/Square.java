/*
 * Holds one grid cell as a square Rect of fixed side, placed by setXY, with a row and column used
 * by toString and a selection flag. isHavePoint sets the flag when a point falls inside the cell,
 * and clearData resets it. draw paints the cell with a paint passed in by the caller and changes
 * that paint's color and width.
 */
package com.meltenex.view.neuroslide.test;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class Square {
    private int x, row, column, width;
    private Rect rect;
    private int isSelected;
    private Color color;

    public Square(int width) {
        this.width = width;
        this.color = color;
        this.rect = new Rect();
        this.isSelected = 0;
    }

    public Square(int width, int row, int column) {
        this.width = width;
        this.color = color;
        this.row = row;
        this.column = column;
        this.rect = new Rect();
        this.isSelected = 0;
    }

    /**
     * The square extends width pixels right and down from (x, y); for width 50 at (12, 12) the
     * rect is 12, 12, 62, 62.
     */
    public void setXY(int x, int y) {
        this.x = x;
        rect.left = x;
        rect.top = y;
        rect.right = width + x;
        rect.bottom = width + y;
    }

    public int getTop() {
        return rect.top;
    }

    public int getBottom() {
        return rect.bottom;
    }


    public int getRight() {
        return rect.right;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }


    /**
     * Coordinates are truncated to int before Rect.contains, which counts the left and top edges
     * but not the right and bottom ones. Once set, isSelected stays 1 until clearData.
     */
    public boolean isHavePoint(float x, float y) {
        boolean result = rect.contains((int) x, (int) y);
        if (result) {
            isSelected = 1;
        }
        return result;
    }

    public void addData(float preasure, int state) {

    }

    public void clearData() {
        isSelected = 0;
    }

    @Override
    public String toString() {
        return "i = " + row + " j = " + column + " have point = " + isSelected;
    }

    /**
     * Draws the rect in light gray, then draws a black rect shifted one pixel up and left; the
     * caller's paint is left black with width 0.
     */
    public void draw(Canvas canv, Paint paint) {
        paint.setColor(Color.LTGRAY);
        canv.drawRect(this.rect, paint);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(0);
        canv.drawRect(rect.left - 1, rect.top - 1, rect.right - 1, rect.bottom - 1, paint);
    }
}
