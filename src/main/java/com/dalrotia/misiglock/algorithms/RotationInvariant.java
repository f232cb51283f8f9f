/*
 * Aligns one stroke to another by velocity direction. Per-point angle differences are reduced to a
 * robust median shift, and the target is then rotated by that shift.
 */
package com.dalrotia.misiglock.algorithms;

import java.util.Arrays;

public class RotationInvariant {

	/** Rotate the target vector so that its angles match the base vector angles */
	public static FeaturesVector rotateVector(FeaturesVector baseVector, FeaturesVector target)
	{
		// The shift is the base angle minus the target angle, so adding it to the target's
		// directions lines them up with the base.
		FeaturesVector targetVector = target;
		float[] baseAngles   = baseVector.calcAngles();
		float[] targetAngles = targetVector.calcAngles(); 
		
		float angleShift = estimateAngleShift(baseAngles, targetAngles);
		// we rotate target to be base-like
		return targetVector.rotate(angleShift);
	}
	
	/** Estimate angle shift of targetAngles vs. baseAngles.
	 * returned range is the signed shift
	  */
	private static float estimateAngleShift(float[] baseAngles, float[] targetAngles) {
		final float pi = 3.1415926535897932384626433832795f;
		if (baseAngles.length != targetAngles.length) {
			throw new RuntimeException(String.format("baseAngles.length (%s) != targetAngles.length (%s)", baseAngles.length, targetAngles.length));
		}

		// 1st pass
		float[] delta = new float[baseAngles.length];
		// The first pass wraps each difference into the range -pi to pi.
		for ( int i = 0; i < delta.length; i++ ) {
			delta[i] = baseAngles[i] - targetAngles[i]; 
			if ( delta[i] < -pi ) {
				delta[i] += 2.0f*pi;
			}
			if ( delta[i] > pi ) {
				delta[i] -= 2.0f*pi;
			}
		}
		float[] medianAngle1  = new float[1]; 
		int[]   goodAnglesNum1  = new int[1];
		estimateMedianAngle(delta, medianAngle1, goodAnglesNum1);
		float[] medianAngle2  = new float[1]; 
		int[]   goodAnglesNum2  = new int[1];

		// 2nd pass
		for ( int i = 0; i < delta.length; i++ ) {
			// The second pass maps differences into 0 to 2 pi, so a cluster straddling pi, such as
			// 3.1 and -3.1, becomes 3.1 and about 3.18.
			if ( delta[i] < 0 ) {
				delta[i] += 2.0f*pi;
			}
		}
		estimateMedianAngle(delta, medianAngle2, goodAnglesNum2);

		// The pass with more inliers wins, and a tie keeps the first pass.
		return (goodAnglesNum1[0] >= goodAnglesNum2[0]) ? medianAngle1[0] : medianAngle2[0];
	}

	/**
	 * Takes the median, keeps the differences within pi/6 of it, and returns the median of those
	 * inliers with their count; with no inliers the median is 0.
	 */
	private static void estimateMedianAngle(float[] delta, float[] outMedianAngle, int[] outGoodAnglesNumber) {
		final float pi = 3.1415926535897932384626433832795f;
		float medianAngle = calcMedian(delta);

		int goodAnglesNum = 0;
		for ( int i = 0; i < delta.length; i++ ) {
			if ( Math.abs( delta[i] - medianAngle ) < pi/6) {
				goodAnglesNum++;
			}
		}
		float[] goodAngles = new float[goodAnglesNum];
		for ( int i = 0, j = 0; i < delta.length; i++ ) {
			if ( Math.abs( delta[i] - medianAngle ) < pi/6) {
				goodAngles[j++] = delta[i];
			}
		}

		medianAngle = calcMedian(goodAngles);

		outMedianAngle[0] = medianAngle;
		outGoodAnglesNumber[0] = goodAnglesNum;
	}

	private static float calcMedian(float[] array) {
		if ( array.length == 0 ) {
			return 0;
		}

		// Sorts in place and so reorders the caller's delta, which the second pass does not rely
		// on. Example: 1,2,3,4 gives 2.5.
		Arrays.sort(array);

		float median;
		if (array.length % 2 == 0) {
			median = (array[array.length/2] + array[array.length/2-1])/2;
		}
		else {
			median = array[array.length/2];
		}

		return median;
	}
	
}
