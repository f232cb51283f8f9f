/*
 * Computes a 49-slot feature vector for one stroke, given as a row of x and a row of y
 * coordinates. extractFeatures first smooths both rows with a three-point moving average that
 * keeps the endpoints. It then takes successive differences to get velocity, acceleration and
 * direction series. The slots hold their statistics, bounding-box sizes, coordinate spreads, and
 * the counts and spacings of local extrema found by MinMaxFinder. A stroke with one or two points
 * yields an all-zero vector.
 */
package com.dalrotia.misiglock.neurocrypt.algorithm;

import java.util.ArrayList;
import java.util.Arrays;

public class ExtractFeatures {
	protected static final int FEATURE_NUM = 49;
	protected static final double P = 100000000;

	public static double mean(double m[]) {
		double sum = 0;
		for (int i = 0; i < m.length; i++) {
			sum += m[i];
		}
		// An empty array gives 0/0, which is NaN.
		return sum / m.length;
	}

	public static double median(double m[]) {
		// A copy is sorted, so the caller's array keeps its order. For an even length the two
		// middle values are averaged: {4,1,3,2} sorts to {1,2,3,4} and gives 2.5.
		double[] res = Arrays.copyOf(m, m.length);
		Arrays.sort(res);
		int middle = res.length / 2;
		return res.length % 2 == 1 ? res[middle] : (res[middle - 1] + res[middle]) / 2.;
	}

	public static double std(double[] a) {
		int n = a.length;
		double mean = mean(a);
		double sum = 0.0;

		for (int i = 0; i < n; i++)
			sum = sum + (a[i] - mean) * (a[i] - mean);
		// This is the sample deviation, dividing by n-1, so a single element gives 0/0, which is
		// NaN.
		double variance = sum / (n - 1);

		return Math.sqrt(variance);
	}

	public static double sum(double[] m) {
		double s = 0;
		for (int i = 0; i < m.length; i++) {
			s += m[i];
		}
		return s;
	}

	public static double max(double[] numbers) {
		// At least one element is needed; an empty array throws.
		double maxValue = numbers[0];
		for (int i = 1; i < numbers.length; i++) {
			if (numbers[i] > maxValue) {
				maxValue = numbers[i];
			}
		}
		return maxValue;
	}

	public static double min(double[] numbers) {
		double minValue = numbers[0];
		for (int i = 1; i < numbers.length; i++) {
			if (numbers[i] < minValue) {
				minValue = numbers[i];
			}
		}
		return minValue;
	}

	public static double[] diff(double[] m) {
		// The result is one element shorter than the input: {1,4,9} gives {3,5}.
		double[] d = new double[m.length - 1];
		for (int i = 0; i < m.length - 1; i++) {
			d[i] = m[i + 1] - m[i];
		}
		return d;
	}

	public static double[] smooth(double[] m) {
		double[] sm = new double[m.length];
		// The ends are copied unchanged, and each interior value becomes the mean of itself and
		// its two neighbours: {0,3,6,0} becomes {0,3,3,0}.
		sm[0] = m[0];
		sm[m.length - 1] = m[m.length - 1];
		for (int i = 1; i < (m.length - 1); i++) {
			sm[i] = (m[i + 1] + m[i] + m[i - 1]) / 3.;
		}
		return sm;
	}

	public static double[][] getSmoothData(float[][] points) {
		//preprocessing with "MA(3)" filter, but without modifying ends of the stroke.
		int n = points[0].length;
		double res[][] = new double[2][n];
		for (int i = 0; i < n; ++i) {
			res[0][i] = points[0][i];
			res[1][i] = points[1][i];
		}
		res[0] = smooth(res[0]);
		res[1] = smooth(res[1]);
		return res;
	}

	public static double[] extractFeatures(float[][] points) {

		int n = points[0].length;
		double[][] tmp = getSmoothData(points);
		double[] x = tmp[0];
		double[] y = tmp[1];

		double[] feature = new double[FEATURE_NUM];
		// Three points are needed for at least one acceleration sample; below that every slot
		// stays 0.
		if (n >= 3)
		{
			// Feature set 1 / Simple statistics
			// Speed
			double[] vx = new double[n - 1];
			double[] vy = new double[n - 1];
			double[] v = new double[n - 1];
			double[] az = new double[n - 1]; // AZ_INTERNAL
			for (int i = 0; i < n - 1; i++) {
				vx[i] = x[i + 1] - x[i];
				vy[i] = y[i + 1] - y[i];
				v[i] = Math.sqrt(vx[i] * vx[i] + vy[i] * vy[i]);
				// atan2 takes vx first here, so the angle is measured from the y axis toward the x
				// axis.
				az[i] = Math.atan2(vx[i], vy[i]);
			}

			// Acceleration
			double[] ax = new double[n - 2];
			double[] ay = new double[n - 2];
			double[] a = new double[n - 2];
			for (int i = 0; i < n - 2; i++) {
				ax[i] = vx[i + 1] - vx[i];
				ay[i] = vy[i + 1] - vy[i];
				a[i] = Math.sqrt(ax[i] * ax[i] + ay[i] * ay[i]);
			}

			int iter = 0;
			feature[iter++] = mean(vx);// VX_MEAN                      0
			feature[iter++] = std(vx);// VX_STD                       1
			feature[iter++] = median(vx);// VX_MEDIAN                    2
			feature[iter++] = max(vx);// VX_MAX                       3
			feature[iter++] = min(vx);// VX_MIN                       4

			feature[iter++] = mean(vy);// VY_MEAN                      5
			feature[iter++] = std(vy);// VY_STD                       6
			feature[iter++] = median(vy);// VY_MEDIAN                    7
			feature[iter++] = max(vy);// VY_MAX                       8
			feature[iter++] = min(vy);// VY_MIN                       9

			feature[iter++] = mean(v);// V_MEAN                       10
			feature[iter++] = std(v);// V_STD                        11
			feature[iter++] = median(v);// V_MEDIAN                     12
			feature[iter++] = max(v);// V_MAX                        13

			feature[iter++] = mean(ax);// AX_MEAN                      14
			feature[iter++] = median(ax);// AX_MEDIAN                    15
			feature[iter++] = std(ax);// AX_STD                       16
			feature[iter++] = max(ax);// AX_MAX                       17
			feature[iter++] = min(ax);// AX_MIN                       18

			feature[iter++] = max(ay);// AY_MAX                       19
			feature[iter++] = median(ay);// AY_MEDIAN                    20
			feature[iter++] = std(ay);// AY_STD                       21
			feature[iter++] = max(ay);// AY_MAX                       22
			feature[iter++] = min(ay);// AY_MIN                       23

			feature[iter++] = mean(a);// A_MEAN                       24
			feature[iter++] = std(a);// A_STD                        25
			feature[iter++] = median(a);// A_MEDIAN                     26
			feature[iter++] = max(a);// A_MAX                        27

			feature[iter++] = sum(az);// AZ_SUM                       28
			feature[iter++] = std(az);// AZ_STD                       29
			feature[iter++] = median(az);// AZ_MEDIAN                    30
			feature[iter++] = max(az);// AZ_MAX                       31
			feature[iter++] = min(az);// AZ_MIN                       32

			// Applying diff twice shortens az by two, so n=3 leaves an empty array. max would
			// throw on it, hence the n > 3 guard on slot 34.
			feature[iter++] = mean(diff(diff(az)));// 33
			feature[iter++] = n > 3 ? max(diff(diff(az))) : 0;// 34

			// This is the raw point count of the stroke.
			feature[iter++] = n;// PT_B
			feature[iter++] = max(x) - min(x);// PX_B
			feature[iter++] = max(y) - min(y);// PY_B
			// A stroke with zero height divides by zero here.
			feature[iter++] = (max(x) - min(x)) / (max(y) - min(y));// ply

			// Feature set 4 / Global shape descriptors
			feature[iter++] = std(x);// psm x
			feature[iter++] = std(y);// psm y

			// Feature set 2 / Stroke primitives
			MinMaxFinder XMinMax = new MinMaxFinder(x);
			// update must run before the getters, whose lists are otherwise null.
			XMinMax.update();
			feature[iter++] = XMinMax.getMaxima().size();
			feature[iter++] = XMinMax.getMeanMax();
			feature[iter++] = XMinMax.getMinima().size();
			feature[iter++] = XMinMax.getMeanMin();
			MinMaxFinder YMinMax = new MinMaxFinder(y);
			YMinMax.update();
			feature[iter++] = YMinMax.getMaxima().size();
			feature[iter++] = YMinMax.getMeanMax();
			feature[iter++] = YMinMax.getMinima().size();
			feature[iter++] = YMinMax.getMeanMin();
		}
		return feature;
	}

	/**
	 * Records the indexes where a series turns, by watching the sign of left-minus-right
	 * differences change across flat runs.
	 */
	public static class MinMaxFinder {
		private ArrayList<Integer> minima;
		private ArrayList<Integer> maxima;
		private double[] array;

		public MinMaxFinder(double[] array) {
			this.array = array;
		}

		public void update() {
			minima = new ArrayList<Integer>();
			maxima = new ArrayList<Integer>();

			// A positive prevDiff means the series falls at the start. At least two elements are
			// required.
			double prevDiff = array[0] - array[1];
			int i = 1;
			while (i < array.length - 1) {
				int zeroCount = 0;
				double currDiff = 0;
				// Find a difference != 0
				while (currDiff == 0 && i < array.length - 1) {
					zeroCount++;
					i++;
					currDiff = array[i - 1] - array[i];
				}

				// A flat run that reaches the end leaves currDiff at 0, so nothing is recorded for
				// it.
				double signCurrDiff = Math.signum(currDiff);
				double signPrevDiff = Math.signum(prevDiff);

				if (signPrevDiff != signCurrDiff && signCurrDiff != 0) {
					// Signs don't match and none of diff is 0 -> this means
					// that at least the last one is different from 0 -> so it
					// changed from + to - : max, or - to + : min .
					// If more than one 0 in the difference, the middle
					// of each local max and min will be selected.
					int index = (i - 1) - (zeroCount / 2);
					if (signPrevDiff == 1) // Sign of left difference is +,
											// right is not so left is local
											// minima
						minima.add(index);
					else
						// Sign of left difference is -,so right is not -> so
						// left is local max
						maxima.add(index);
				}
				prevDiff = currDiff;
			}
		}

		public ArrayList<Integer> getMinima() {
			return minima;
		}

		public ArrayList<Integer> getMaxima() {
			return maxima;
		}

		public double getMeanMax() {
			// Returns the mean gap between successive maxima indexes when there are more than two,
			// otherwise 0. Maxima at 2, 5 and 11 give gaps 3 and 6, for a mean of 4.5.
			if (maxima.size() > 2) {
				double[] d = new double[maxima.size() - 1];
				for (int i = 0; i < maxima.size() - 1; i++) {
					d[i] = maxima.get(i + 1) - maxima.get(i);
				}
				double sum = 0;
				for (int i = 0; i < d.length; i++) {
					sum += d[i];
				}
				return sum / d.length;
			}
			return 0;
		}

		public double getMeanMin() {
			// Works the same way as getMeanMax, for minima.
			if (minima.size() > 2) {
				double[] d = new double[minima.size() - 1];
				for (int i = 0; i < minima.size() - 1; i++) {
					d[i] = minima.get(i + 1) - minima.get(i);
				}
				double sum = 0;
				for (int i = 0; i < d.length; i++) {
					sum += d[i];
				}
				return sum / d.length;
			}
			return 0;
		}
	}
}
