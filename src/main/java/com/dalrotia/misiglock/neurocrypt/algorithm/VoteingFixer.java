/*
 * Tallies, for each bit of each key byte, a counter that rises for a 1 and falls for a 0,
 * saturating at the byte limits. The first two calls to process return null. From the third call
 * on, it returns each byte rebuilt from its bits' majority votes.
 */
package com.dalrotia.misiglock.neurocrypt.algorithm;

public class VoteingFixer {
	protected byte[][] votes;
	protected int count = 0;
	
	public byte[] process(byte[] key) {
		if (votes == null) {
			// Sized from the first key, so later keys may be no longer than that one.
			votes = new byte[key.length][8];
		}
		
		int i;
		for (i=0; i<key.length; i++) {
			addBits(key[i], votes[i]);
		}
		
		// no result until at least three keys have been voted on
		byte[] res = null;
		if (count != 0 && count != 1) { 
			count++;
			res = new byte[key.length];
			for (i=0; i<key.length; i++) {
				res[i] = getByte(votes[i]);
			}
		} else {
			count++;
		}

		return res;
	}
	
	protected void addBits(byte keyPart, byte[] votePart) {
		for (int i=0; i<votePart.length; i++) {
			if (((keyPart>>i)&1) == 1) {
				if (votePart[i] < Byte.MAX_VALUE) votePart[i]++;
			} else {
				if (votePart[i] > Byte.MIN_VALUE) votePart[i]--;
			}
		}
	}
	
	protected byte getByte(byte[] votePart) {
		byte res = 0;
		for (int i=0; i<votePart.length; i++) {
			// A counter of zero, meaning ones and zeros are tied, sets the bit.
			if (votePart[i] >= 0) {
				res |= 1<<i;
			}
		}
		
		return res;
	}
}
