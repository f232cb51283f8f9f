/*
 * Orders bit-position indexes by three parallel arrays: higher frequency first, then higher
 * goodness, then higher variance. createIndexArray yields the boxed indexes 0..n-1 for sorting
 * with this comparator.
 */
package com.dalrotia.misiglock.neurocrypt.algorithm;

import java.util.Comparator;

public class ArrayIndexComparator implements Comparator<Integer> {
	private final double[] goodness;
	private final byte[] frequency;
	private final double[] varience;

	public ArrayIndexComparator(double[] array, double[] varience, byte[] frequency) {
		this.frequency = frequency;
		this.goodness = array;
		this.varience = varience;
	}

	public Integer[] createIndexArray() {
		Integer[] indexes = new Integer[goodness.length];
		for (int i = 0; i < goodness.length; i++) {
			indexes[i] = i; // Autoboxing
		}
		return indexes;
	}

	@Override
	public int compare(Integer index1, Integer index2) {
		double VAR_TOLARANCE = 0.02;
		double a = goodness[index1];
		double b = goodness[index2];
		byte f1 = frequency[index1];
		byte f2 = frequency[index2];

		// Bits with too little variance count as neither frequent nor good
		if (varience[index1] < VAR_TOLARANCE) {
			a = 0d;
			f1 = 0;
		}
		if (varience[index2] < VAR_TOLARANCE) {
			b = 0d;
			f2 = 0;
		}

		// Frequency sorts in descending order: f1=3 and f2=5 give 2, which returns 1, so index2
		// sorts before index1. All three arrays must cover every index compared.
		double res = f2 - f1;
		if (res != 0)
			return res < 0 ? -1 : 1;

		res = b - a;
		if (res != 0)
			return res < 0 ? -1 : 1;

		res = varience[index2] - varience[index1];
		return res == 0 ? 0 : (res < 0 ? -1 : 1);
	}
}
