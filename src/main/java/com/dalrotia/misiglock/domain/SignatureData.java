/*
 * Bundles the sampled arrays of one signature: timestamps, point coordinates, pressure and size.
 */
package com.dalrotia.misiglock.domain;

public class SignatureData {
    public long[] time;
    public float[][] points;
    public float[] pressure;
    public float[] size;
    public static final float PAUSE_VALUE = -2f;

    public SignatureData(long[] time, float[][] points, float[] pressure, float[] size) {
        this.time = time;
        this.points = points;
        this.pressure = pressure;
        this.size = size;
    }

    public SignatureData() {
    }

    /**
     * Puts the first two rows of points, then pressure and size, into a new outer array that
     * shares these row arrays instead of copying them; points needs at least two rows.
     */
    public float[][] getAllData() {
        float[][] data = {this.points[0], this.points[1], this.pressure, this.size};
        return data;
    }
}
