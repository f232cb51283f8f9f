/*
 * Builds a signature's processed series from raw and resampled touch data, or wraps a plain score
 * array. The signature constructor copies resampled x and y, derives smoothed velocities,
 * standardizes the coordinates and scales pressure and size. The private fields alias those same
 * data rows. calcAngles turns the velocities into cached directions, and rotate builds a new
 * vector from rotated coordinates; together they support rotation-invariant comparison.
 */
package com.dalrotia.misiglock.algorithms;

import java.io.Serializable;

public class FeaturesVector implements Serializable {
	private static final long serialVersionUID = 1207057808316363340L;

	private static final int NUM_TIME_SERIES = 6;

	/**
	 * Holds only features, and time, data and rawData stay null, so this form suits toString but
	 * not rotate or calcAngles.
	 */
	public FeaturesVector(float[] features)
	{
		this.features = features;
	}
	
	/**
	 * Constructor for a signature vector
	 * @param time
	 * @param rawData
	 * @param interpolatedData
	 */
	public FeaturesVector(long[] time, float[][] rawData, float[][] interpolatedData)
	{
		this.time = time;
		
		copyData(rawData, interpolatedData);

		// calc speed
		calcSpeed(data[0], data[1], data[4], data[5]);
		centerData(data[0], data[1]);
		normalize(interpolatedData[2], data[2]);
		normalize(interpolatedData[3], data[3]);
		
		centeredX = data[0];
		centeredY = data[1];
		normalizedPressure = data[2];
		normalizedSize = data[3];
		normalizedVx = data[4];
		normalizedVy = data[5]; 
	}
	
	/**
	 * Allocates six rows of the resampled length but copies only x and y here, because the
	 * constructor fills the other rows. rawData is deep-copied row by row using the length of its
	 * first row.
	 */
	private void copyData(float[][] rawData, float[][] interpolatedData) {
		data = new float[NUM_TIME_SERIES][];
		final int interpolatedDataLength = interpolatedData[0].length;
		for(int i = 0; i < NUM_TIME_SERIES; i++) {
			data[i] = new float[interpolatedDataLength];
		}

		System.arraycopy(interpolatedData[0], 0, data[0], 0, interpolatedDataLength);
		System.arraycopy(interpolatedData[1], 0, data[1], 0, interpolatedDataLength);

		final int rawDataLength = rawData[0].length;
		this.rawData = new float[rawData.length][];
		for(int i = 0; i < rawData.length; i++) {
			this.rawData[i] = new float[rawDataLength];
			System.arraycopy(rawData[i], 0, this.rawData[i], 0, rawDataLength);
		}
	}
	
	/**
	 * Divides each element by the smallest element, which the loop below stores in max. A 0/0
	 * result is replaced by 0.
	 */
	protected void normalize(float[] array, float[] out)
	{
		float max = array[0];
		
		for(int i=0; i<array.length; i++) {
			if (max>array[i]) {
				max=array[i];
			}
		}
		
		for(int i=0; i<array.length; i++) {
			out[i] = array[i]/max;
			if (Float.isNaN(out[i])) {
				out[i] = 0;
			}
		}
	}

	/**
	 * Takes central differences halved, then applies a three-tap smoother weighted 0.4519, 0.2741,
	 * 0.2741, with both ends set to zero, and finally divides by the mean speed over all N points.
	 * Example: x = 0,1,2,3 and y = 0 give vx 0,1,1,0, smoothed 0,0.726,0.726,0, mean speed 0.363,
	 * final vx 0,2,2,0.
	 */
	protected void calcSpeed( float[] x, float[] y, float[] vx_norm, float[] vy_norm )
	{
		int N = x.length;
		float[] tmp_vx = new float[N];
		float[] tmp_vy = new float[N];

		tmp_vy[0] = 0;
		tmp_vx[0] = 0;
		tmp_vy[N-1] = 0;
		tmp_vx[N-1] = 0;

		float sample_period = 0.5f;
		for ( int i = 1; i < N-1; i++ ) {
			tmp_vx[i] = sample_period*(x[i+1] - x[i-1]);
			tmp_vy[i] = sample_period*(y[i+1] - y[i-1]);
		}

		{
			float W0 = 0.4519f;
			float W1 = 0.2741f;

			vy_norm[0] = 0;
			vx_norm[0] = 0;
			vy_norm[N-1] = 0;
			vx_norm[N-1] = 0;
			for ( int i = 1; i < N-1; i++ ) {
				vx_norm[i] = tmp_vx[i]*W0 + tmp_vx[i-1]*W1 + tmp_vx[i+1]*W1;
				vy_norm[i] = tmp_vy[i]*W0 + tmp_vy[i-1]*W1 + tmp_vy[i+1]*W1;
			}
		}

		float meanSpeed = 0;
		for ( int i = 0; i < N; i++ ) {
			// calc norm
			float v = (float)Math.sqrt( vx_norm[i]*vx_norm[i] + vy_norm[i]*vy_norm[i] );
			// sum into avg

			meanSpeed += v;
		}
		meanSpeed /= N;
		// normalize by avg
		for ( int i = 0; i < N; i++ ) {
			vx_norm[i] /= meanSpeed;
			vy_norm[i] /= meanSpeed;
		}
	}
	
	private float[] angles;
	
	/**
	 * Computes atan2 directions of the normalized velocity once, in radians from -pi to pi, and
	 * later calls return the same cached array.
	 */
	public float[] calcAngles() {
		if ( angles != null) {
			return angles;
		}

		angles = new float[normalizedVx.length];
		for ( int i = 0; i < angles.length; i++ ) {
			angles[i] = (float)Math.atan2(normalizedVy[i], normalizedVx[i]);
		}
		return angles;
	}

	/**
	 * Subtracts the means and divides both axes by one pooled deviation, the root of the average
	 * of the two sample variances, so the aspect ratio is kept. Example: x = 0,2 and y = 0,0 give
	 * means 1 and 0, deviation 1, and x becomes -1,1.
	 */
	protected static void centerData(float[] x, float[] y)
	{
		float X = 0;
		float Y = 0;
		float x2 = 0;
		float y2 = 0;
		int n = x.length;
		for(int i=0; i<n; i++) {
			X += x[i];
			Y += y[i];
			x2 += x[i]*x[i];
			y2 += y[i]*y[i];
		}

		X /= n;
		Y /= n;
		float std = (float) Math.sqrt( (x2 - n*X*X + y2 - n*Y*Y)/ 2.0f / (n-1) );

		for(int i=0; i<n; i++) {
			x[i] = (x[i]-X)/std;
			y[i] = (y[i]-Y)/std;
		}
	}
	
	/**
	 * Needs features to be set; deleteCharAt drops the trailing separator.
	 */
	public String toString()
	{
		StringBuilder s = new StringBuilder();
		for(int i=0; i<features.length; i++) {
			s.append(features[i]).append(";");
		}
		s.deleteCharAt(s.length()-1);
		return s.toString();
	}
	
	/** Return a rotated version of this vector, with angle shift 'angleShift' (in radians). +X and +Y are then appropriately
	 * rotated, and time series are also rotated, and normalized to be > 0.
	 * @param angleShift rotation angle in radians
	 * @return the rotated vector
	 */
	public FeaturesVector rotate(float angleShift) {
		float cosA = (float)Math.cos(angleShift);
		float sinA = (float)Math.sin(angleShift);

		float[][] newData = new float[data.length][];
		for ( int i = 0; i < data.length; i++ ) {
			newData[i] = new float[data[i].length];
		}
		for ( int i = 0; i < centeredX.length; i++ ) {
			float x = centeredX[i];
			float y = centeredY[i];

			float vx = normalizedVx[i];
			float vy = normalizedVy[i];

			// This is a counter-clockwise rotation: with angleShift pi/2 the point (1,0) maps to
			// (0,1).
			newData[0][i] = cosA*x + -sinA*y;
			newData[1][i] = sinA*x + cosA*y;
			newData[4][i] = cosA*vx + -sinA*vy;
			newData[5][i] = sinA*vx + cosA*vy;

			newData[2][i] = normalizedPressure[i];
			newData[3][i] = normalizedSize[i];
		}

		float[] rotatedRawX = new float[rawData[0].length];
		float[] rotatedRawY = new float[rawData[0].length];
		for ( int i = 0; i < rotatedRawX.length; i++ ) {
			float x = rawData[0][i];
			float y = rawData[1][i];

			// A point marked -2 in either raw coordinate keeps that marker instead of being
			// rotated.
			if (x!=-2 && y!=-2)
			{			
				rotatedRawX[i] = cosA*x + -sinA*y;
				rotatedRawY[i] = sinA*x + cosA*y;
			}
			else
			{
				rotatedRawX[i]=-2;
				rotatedRawY[i]=-2;
			}
		}

		float minX = min(rotatedRawX, -2);
		float minY = min(rotatedRawY, -2);
		// Shifts each unmarked point so that the smallest rotated value on each axis becomes 1.
		// Example: rotated x values -3 and 5 become 1 and 9.
		for ( int i = 0; i < rotatedRawX.length; i++ ) {
			float x = rawData[0][i];
			float y = rawData[1][i];

			if (x!=-2 && y!=-2)
			{
				rotatedRawX[i] += -minX+1.0f;
				rotatedRawY[i] += -minY+1.0f;
			}
		}
		
		int N = rawData.length;
		float[][] rotatedRawData = new float[N][];
		rotatedRawData[0] = rotatedRawX;
		rotatedRawData[1] = rotatedRawY;
		for ( int i = 2; i < N; i++ ) {
			rotatedRawData[i] = rawData[i];
		}

		return new FeaturesVector(time, rotatedRawData, newData);
	}
	
	public static float max(float[] rawDatum) 
	{
		float max = Float.NEGATIVE_INFINITY;
		for (float f: rawDatum) {
			if ( f > max ) {
				max = f;
			}
		}
		return max;
	}
	
	/**
	 * Returns Float.MAX_VALUE when the array is empty or every element equals nodataValue.
	 */
	public static float min(float[] rawDatum, float nodataValue) 
	{
		float min = Float.MAX_VALUE;
		for (float f: rawDatum) {
			if ( f!=nodataValue && f < min ) {
				min = f;
			}
		}
		return min;
	}

	public float[] features;
	public long[] time;

	/** data series in the following order:
	 * 
	 * 0: x
	 * 1: y
	 * 2: pressure
	 * 3: size
	 * 4: vx
	 * 5: vy
	 * 
	 * these series will always have the same size
	 */
	public float[][] data;

	/**
	 * Copy of the raw rows, in which -2 in rows 0 and 1 marks a point without coordinates, as
	 * rotate treats it.
	 */
	public float[][] rawData;

	/**
	 * These alias the data rows set by the signature constructor.
	 */
	private float[] centeredX;
	private float[] centeredY;
	private float[] normalizedPressure;
	private float[] normalizedSize;
	private float[] normalizedVx;
	private float[] normalizedVy;
}
