package com.dalrotia.misiglock.algorithms;

import java.util.Hashtable;
import java.util.LinkedList;

public class DynamicThreshold {

	/**
	 * Threshold computation given the input scores and current threshold.
	 * This method variates the threshold between bottom and top and take into account the new traces scores.
	 * 
	 * @param bot lower bound of the threshold
	 * @param top upper bound of the threshold
	 * @param scores Array of input scores
	 * @param sigmaoffset Used to lift the threshold (by number of sigmas offset)
	 * @param curthreshold current threshold
	 * @param framesize frame size used to calculate the new score. 
	 * @return the new threshold
	 */
	public static float getThreshold(float bot, float top, Float[] scores, float sigmaoffset, float curthreshold, int framesize)
	{
		// Until at least framesize scores exist, the current threshold is kept unchanged.
		if (scores.length<framesize)
		{
			return curthreshold;
		}
				
		LinkedList<Float> F = new LinkedList<Float>();
		
		int n = scores.length;

		//  take the traces from the end of the list and stop when it get to minimum 
		// require value to be larger than curthreshold
		int N1=n-1; 
		// Walks from the newest score back to the oldest. It keeps scores at or above the current
		// threshold, plus any score at or above bot that is directly followed by one at or above
		// the threshold. It stops once framesize scores are kept.
		for (int i=N1; i>=0; i--)
		{
			
			if (scores[i]>=curthreshold)
			{
				F.addFirst(scores[i]);
			}
			else if ((scores[i]>=bot && i<N1) &&
					 (scores[i+1]>=curthreshold))
			{
					F.addFirst(scores[i]);
			}
					
			
			if (F.size()==framesize)
			{
				break;
			}
		}
			
		
		if (F.size()!=0)
		{
			// calculate the weighted average and standard deviation of the list
			
			float[] W = getWieghts(F.size());
			int i=0;
			float m=0;
			float s=0;
			// Assumes every score is below 1e8.
			float min = 100000000;
			for (Float f : F)
			{
				if (min>f)
				{
					min=f;
				}
				
				m += f;
				// m collects the plain sum. s is the weighted mean, and the weights grow toward
				// the newest scores, because addFirst keeps the list in time order.
				s += f*W[i];
				i++;
			}
			
			int k = F.size();
			m=m/k;
			float std=0;
			i=0;
			for (Float f : F)
			{
				// The spread is measured around the weighted mean s, not around m.
				std+=W[i]*(f-s)*(f-s);
				i++;
			}
			
			float res = (float) (m-Math.sqrt(std)*sigmaoffset);
			// Keeps the new threshold strictly below the lowest selected score. The top clamp is
			// applied last, so it wins if bot exceeds top.
			if (res>min) res=min-0.01f;
			
			if (res<bot) res=bot;
			if (res>top) res=top;
			curthreshold= res;
		}				
		return curthreshold;
	}
	
	
	/**
	 * Given size create the filter weights for scores
	 * @param size number of weights
	 * @return linearly increasing weights that sum to 1
	 */
	protected static float[] getWieghts(Integer size)
	{
		float[] res = null;
		
		if (W.contains(size))
		{
			res = W.get(size);
		}
		else
		{
			// create a list of fixed size 
			int max =0;
			for (int i=1; i<=size; i++)
				max+=i;
			
			res = new float[size];
			for (int i=0; i<size; i++)
			{
				res[i]=(i+1f)/max;
			}			
			W.put(size, res);
		}
		
		return res;
	}
	
	public static Hashtable<Integer, float[]> W = new Hashtable<Integer, float[]>();
}
