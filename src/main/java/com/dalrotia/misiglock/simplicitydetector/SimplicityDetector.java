/*
 * Scores a point sequence given as parallel x and y arrays, in which GAP entries split the points
 * into chunks, and sorts it into one result code. validate checks the point count first.
 * getScalarVectorMetrix then computes, per chunk, the change in segment length (the speed
 * descriptor) and a normalized cross product of segments two steps apart (the geometry
 * descriptor). It pools these values, sorts each pool and takes a trimmed mean of absolute values.
 * The two numbers are stored in lastMetrix and tested against the thresholds in a fixed order, and
 * the first failing test decides the result.
 */
package com.dalrotia.misiglock.simplicitydetector;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;

public class SimplicityDetector {
	
	/**
	 * A point marks a gap only when x and y both equal this value exactly.
	 */
	public static final float GAP = -2.0F;
	
	public static final int VALID = 0;
	public static final int TO_SHORT = 1;
	public static final int TO_SIMPLE = 2;
	public static final int TO_SLOW = 3;
	public static final int TO_FAST = 4;
	public static final int TO_COMPLEX = 5;
	
	protected int minPoints;
	protected float speedThesholdTop;
	protected float speedThesholdBotom;
	protected float geometryThresholdTop;
	protected float geometryThresholdBotom;
	/**
	 * This fraction of the sorted values is dropped from each end before averaging, with at least
	 * one value dropped per end.
	 */
	protected float discardPortion = 0.2F;
	
	/**
	 * Reset to null at the start of validate, so it stays null after a TO_SHORT result or a thrown
	 * mismatch.
	 */
	protected float[] lastMetrix;
	
	public float[] getLastMetrix()
	{
		return this.lastMetrix;
	}
	
	/**
	 * Leaves every threshold at 0, so any positive speed value gives TO_FAST.
	 */
	public SimplicityDetector()
	{}
	
	public SimplicityDetector(int minPoints,float speedThesholdTop,float speedThesholdBotom,float geometryThresholdTop,float geometryThresholdBotom)
	{
		this.minPoints = minPoints;
		this.speedThesholdTop = speedThesholdTop;
		this.speedThesholdBotom = speedThesholdBotom;
		this.geometryThresholdTop = geometryThresholdTop;
		this.geometryThresholdBotom = geometryThresholdBotom;
	}
	
	public int validate(float[] x,float[] y)
	{
		lastMetrix = null;
		int result = VALID;
		if(x.length!=y.length) throw new RuntimeException("x and y data length mismatch.");
		// minPoints counts raw entries, GAP markers included.
		if(x.length < minPoints) return TO_SHORT;
		
		float[] metrix = getScalarVectorMetrix(x,y);
		this.lastMetrix = metrix;
		
		// The checks run in order: speed before geometry, and the lower bound before the upper
		// one.
		if(metrix[0] < speedThesholdBotom) return TO_SLOW;
		if(metrix[0] > speedThesholdTop) return TO_FAST;
		if(metrix[1] < geometryThresholdBotom) return TO_SIMPLE;
		if(metrix[1] > geometryThresholdTop) return TO_COMPLEX;
		
		return result;
	}
	
	//0 - speed descriptor
	//1 - geometry descriptor 
	public float[] getScalarVectorMetrix(float[] x,float[] y)
	{
		
		float[][][]pointChunks = splitVectorByGaps(x,y,GAP);
		int totallen = 0;
		// A chunk of n points gives n-2 values in each metric. For example, 5 points give 4
		// deltas, then 3 length changes and 3 cross values. Chunks under 3 points give none and
		// are skipped below.
		for(int i=0;i<pointChunks[0].length;i++)
		{
			int tlen = pointChunks[0][i].length - 2;
			totallen += tlen > 0 ? tlen : 0;
		}
		float[][] ratios = new float[2][totallen];
		int k=0;
		for(int i=0;i<pointChunks[0].length;i++)
		{
			if(pointChunks[0][i].length < 3) continue;
			float[][] chunkRatios = this.getScalarVectorMetrices(pointChunks[0][i],pointChunks[1][i]);
			for(int j=0;j<chunkRatios[0].length;j++)
			{
				ratios[0][k] = chunkRatios[0][j];
				ratios[1][k++] = chunkRatios[1][j];
			}
		}
		// Each array is sorted on its own, which breaks the pairing but is enough for the trimmed
		// mean; Arrays.sort places NaN last, so trimming the top end discards NaN first.
		Arrays.sort(ratios[0]);
		Arrays.sort(ratios[1]);
		float[] result = new float[] { filteredAvarage(ratios[0],discardPortion), filteredAvarage(ratios[1],discardPortion)};
	
		return result;
	}

	protected float filteredAvarage(float[] data,float portion)
	{
		if(portion >= 1F) throw new RuntimeException("discard portin should not be equal or grater then 1.");
		
		float summ = 0F;
		// Example: 10 values with portion 0.2 give start 2 and end 8, so indices 2 to 7 are
		// averaged. A single value gives start 1 and end 0, so nothing is summed.
		int start = (int) Math.floor((double)(data.length * portion));
		if(start < 1) start = 1;
		int end = data.length - start;
		int counter = 0;
		for(int i=start;i<end;i++)
		{
			if(!Float.isNaN(data[i]))
			{
				summ += Math.abs(data[i]);
				counter++;
			}
		}
		// When counter is 0 this is 0/0, which is NaN and is turned into 0 below.
		float res = summ/counter;
		
		if(Float.isNaN(res)) res = 0F;
		return res;
	}

	protected float[][][] splitVectorByGaps(float[] x,float[] y,float gap)
	{
		float[][][] result = new float[2][][];
		
		LinkedList<LinkedList<Float>> xData = new LinkedList<LinkedList<Float>>();
		LinkedList<LinkedList<Float>> yData = new LinkedList<LinkedList<Float>>();
		
		LinkedList<Float> xChunk = null;
		LinkedList<Float> yChunk = null;
		
		for(int i=0;i<x.length;i++)
		{
			if(x[i] == gap && y[i] != gap || x[i] != gap && y[i] == gap) throw new RuntimeException("x and y values gap mismatch.");
			// A new chunk starts at index 0 and at each non-gap value that follows a gap, so
			// repeated gaps add no empty chunks. A leading gap, however, leaves the first chunk
			// empty. Example: [a, b, GAP, c] gives {a, b} and {c}.
			if(i==0 || x[i-1] == gap && x[i] != gap)
			{
				xChunk = new LinkedList<Float>();
				yChunk = new LinkedList<Float>();
				xData.add(xChunk);
				yData.add(yChunk);
			}
			
			if(x[i] != gap)
			{
				xChunk.add(x[i]);
				yChunk.add(y[i]);
			}
		}
		result[0] = new float[xData.size()][];
		result[1] = new float[yData.size()][];
		
		Iterator<LinkedList<Float>> xiter = xData.iterator();
		Iterator<LinkedList<Float>> yiter = yData.iterator();
		
		int i=0;
		while(xiter.hasNext() && yiter.hasNext())
		{
			result[0][i] = listToArray(xiter.next());
			result[1][i] = listToArray(yiter.next());
			i++;
		}
		
		return result;
	}
	
	protected float[] listToArray(LinkedList<Float> data)
	{
		float[] result = new float[data.size()];
		int i = 0;
		for(Float f:data)
		{
			result[i++] = f;
		}
		return result;
	}
	
	//[0] - Vector length derivative data
	//[1] - Scalar vector product data
	protected float[][] getScalarVectorMetrices(float[] x,float[] y)
	{
		// derivative subtracts the next value from the current one, so deltas point backwards;
		// segment lengths and cross-product magnitudes are unaffected.
		float[] dx = derivative(x);
		float[] dy = derivative(y);
		float[] lenvect = getVectorLength(dx,dy);
		
		float[][] result = new float[][]{derivative(lenvect),crossVectorProduct(dx,dy)};
		return result;
	}
	
	protected float[] crossVectorProduct(float[] x,float[] y)
	{
		final int shift = 2;
		float[] result;
		// With two or fewer deltas, a single 0 is returned; for exactly 2 deltas this matches the
		// one length change.
		if(x.length <= shift)
		{
			result = new float[]{0F};
		}else
		{
			result = new float[x.length-1];// no cross derivative is possible here
			int len = x.length - shift; 
			// The extra last slot, set to 0, makes this output the same length as
			// derivative(lenvect).
			result[len] = 0F;
			for(int i=0;i<len;i++)
			{
				// Gives the sine of the angle between delta i and delta i+2, which lies in [-1,
				// 1]. For example, (1,0) and (0,1) give 1. A zero-length delta gives NaN, which
				// filteredAvarage skips.
				result[i] = (float) ((x[i]*y[i+shift]-y[i]*x[i+shift])/(Math.sqrt(x[i]*x[i]+y[i]*y[i])*Math.sqrt(x[i+shift]*x[i+shift]+y[i+shift]*y[i+shift])));
			}
		}
		return result;
	}
	
	protected float[] getVectorLength(float[] dx,float[] dy)
	{
		float[] res = new float[dx.length];
		for(int i=0;i<res.length;i++)
		{
			res[i] = (float) Math.sqrt(dx[i]*dx[i] + dy[i]*dy[i]);
		}
		return res;
	}
	
	protected float[] derivative(float[] arr)
	{
		// The output has one fewer element than the input; an empty input would throw
		// NegativeArraySizeException, which the chunk-size check in getScalarVectorMetrix
		// prevents.
		float[] res = new float[arr.length-1];
		for(int i=0;i<res.length;i++)
		{
			res[i] = arr[i] - arr[i+1];
		}
		return res;
	}
}
