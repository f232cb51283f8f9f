/*
 * Holds one sample of touch and sensor values and writes a run of samples out column by column.
 * getStringBuildersMap makes one empty StringBuilder per field name, and saveData, called once per
 * sample, appends each field and a separator to the builder under that field's key. After n calls
 * each builder holds n separator-terminated values in call order. The map passed to saveData must
 * be one from getStringBuildersMap, or any map with the same fifteen keys.
 */
package com.meltenex.view.data;

import java.util.HashMap;

/**
 * @details  The class to store touch and sensor data.
 */

public class Data {
    /**
     * Boxed types, so these fields can be null; saveData then appends the text "null" for them.
     */
    public Float  x,  y,  z,  w, ax,ay, az, phi, c ,  d;
    public String t, action;
    public Integer q, touch;
    public long tNano;

    /**
     * An empty sample: x, y, phi, c, d, q and touch start at -1, while z, w, ax, ay and az start
     * at 0.
     */
    public Data() {
        x = y = -1.0f;  z = w = ax = ay = az =  0.0f;    phi = c = d = -1.0f;
        t = action = "";
        q = touch = -1;
        tNano = 0;
    }

    /**
     * tNano is not set here, so it keeps the long default of 0.
     */
    public Data(Float x, Float y, Float z, Float w, Float ax, Float ay, Float az, Float phi, Float c, Float d,
                String t, String action, Integer q, Integer touch) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
        this.ax = ax;
        this.ay = ay;
        this.az = az;
        this.phi = phi;
        this.c = c;
        this.d = d;
        this.t = t;
        this.action = action;
        this.q = q;
        this.touch = touch;
    }

    /**
     * Delegates to the 14-argument constructor, then adds the nanosecond time field.
     */
    public Data(Float x, Float y, Float z, Float w, Float ax, Float ay, Float az, Float phi, Float c, Float d,
                String t, String action, Integer q, Integer touch, long tNano) {
        this(x, y, z, w, ax, ay, az, phi, c, d,
                t, action, q, touch);
        this.tNano = tNano;
    }

    /**
     * Each call returns a new map whose keys exactly match the names saveData looks up, one per
     * field.
     */
    public static HashMap<String, StringBuilder> getStringBuildersMap() {
        HashMap<String, StringBuilder> builders = new HashMap<String, StringBuilder>();

        builders.put("x", new StringBuilder());
        builders.put("y", new StringBuilder());
        builders.put("z", new StringBuilder());
        builders.put("w", new StringBuilder());
        builders.put("ax", new StringBuilder());
        builders.put("ay", new StringBuilder());
        builders.put("az", new StringBuilder());
        builders.put("phi", new StringBuilder());
        builders.put("c", new StringBuilder());
        builders.put("d", new StringBuilder());
        builders.put("t", new StringBuilder());
        builders.put("action", new StringBuilder());
        builders.put("q", new StringBuilder());
        builders.put("touch", new StringBuilder());
        builders.put("tNano", new StringBuilder());

        return builders;
    }

    /**
     * A separator follows every value, including the last, so each column text ends with the
     * separator. If a key is missing, get returns null and the append throws NullPointerException.
     */
    public void saveData( HashMap<String, StringBuilder> data, String separator) {
        data.get("x").append(this.x).append(separator);
        data.get("y").append(this.y).append(separator);
        data.get("z").append(this.z).append(separator);
        data.get("w").append(this.w).append(separator);
        data.get("ax").append(this.ax).append(separator);
        data.get("ay").append(this.ay).append(separator);
        data.get("az").append(this.az).append(separator);
        data.get("phi").append(this.phi).append(separator);
        data.get("c").append(this.c).append(separator);
        data.get("d").append(this.d).append(separator);
        data.get("t").append(this.t).append(separator);
        data.get("action").append(this.action).append(separator);
        data.get("q").append(this.q).append(separator);
        data.get("touch").append(this.touch).append(separator);
        data.get("tNano").append(this.tNano).append(separator);

    }

    /**
     * touch and tNano are left out of this text even though saveData writes them.
     */
    @Override
    public String toString() {
        return "action: " + action + " x= " + x + " y= " + y + " z= " + z + " w= " + w + " ax= " + ax + " ay= " + ay +
                " az= " + az + " phi= " + phi + " c= " + c + " d= " + d + " t= " + t + " q= " + q;
    }



}
