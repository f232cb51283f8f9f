/*
 * Keeps every trained bit vector and a signed count for each position, adding 1 for a 1 bit and
 * subtracting 1 otherwise. The first getOrder, or a setOrder, marks the counts as processed. Only
 * that first unprocessed getOrder replaces them with absolute values, which show how consistently
 * each bit agreed.
 */
package com.dalrotia.misiglock.neurocrypt.algorithm;

import java.util.ArrayList;

public class BitsOrder {
	protected byte[] bitsAmplitud;
	protected boolean isProcessed = false;
	protected ArrayList<ArrayList<Byte>> unsortedBits= new ArrayList<ArrayList<Byte>>(10);

	public void process(ArrayList<Byte> bitvector) {
		// The array is sized by the first vector, and later vectors are read only up to that
		// length.
		if (bitsAmplitud == null)
			bitsAmplitud = new byte[bitvector.size()];
		unsortedBits.add(bitvector);
		for (int i = 0; i < bitsAmplitud.length; i++) {
			if (bitvector.get(i) == 1)
				bitsAmplitud[i]++;
			else
				bitsAmplitud[i]--;
		}
	}

	public byte[] getOrder() {
		if(!isProcessed)
			for (int i = 0; i < bitsAmplitud.length; i++) {
				bitsAmplitud[i] = (byte) Math.abs(bitsAmplitud[i]);
			}
		isProcessed = true;
		return bitsAmplitud;
	}

	public void setOrder(byte[] order) {
		this.bitsAmplitud = order;
		isProcessed = true;
	}
	
	public ArrayList<ArrayList<Byte>>  getUnsortedBits(){
		return unsortedBits;
	}
}
