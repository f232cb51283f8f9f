/*
 * A plain mutable holder, with no methods, for one raw input event's type, position, orientation,
 * pressure, size, time and two more floats.
 */
package com.meltenex.view.data;

public class RawData {
    public int type;
    public float x;
    public float y;
    public float a;
    public float b;
    public float orientation;
    public float pressure;
    public float size;
    public long time;
}
