/*
 * Wraps two native routines from the "algo" library, which is loaded once when the class
 * initializes: one resamples a set of series, and the other scores two series sets using a band
 * radius and four weights.
 */
package com.dalrotia.misiglock.algorithms;

import com.dalrotia.misiglock.domain.DTWWeights;

public class Algo {

	static {
		System.loadLibrary("algo");
	}
	
	public native float[][] interpolatenative(float[][] data, int dim2, int dim3);
	
	public float[][] interpolate(float[][] data, long[] time)
	{
		return interpolatenative(data, data.length, time.length);
	}

	public native float computenative(float[][] t1, int d1,
									  float[][] t2, int d2,
									  int r,
									  float[] weight);
	
	public float compute(float[][] t1, float[][] t2, int r, DTWWeights weights)
	{
		// The native side receives the weights in this fixed order.
		float[] f = new float[]{weights.geometry, weights.pressure, weights.size, weights.speed};	
		int d1 = t1[0].length;
		int d2 = t2[0].length;
		return computenative(t1, d1, t2, d2, r, f);
	}	
	
}
