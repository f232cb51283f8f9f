/*
 * Holds four float weights, each starting at 1, for signature comparison features.
 */
package com.dalrotia.misiglock.domain;

public class DTWWeights {
    public float geometry = 1f;
    public float speed = 1f;
    public float pressure = 1f;
    public float size = 1f;
}
