/*
 * Scores a signature against reference samples by distance. Each sample becomes a vector of
 * DTW-based distances to every sample in a set, and its smallest positive entry is its nearest
 * distance. train derives r_min, r_max, the threshold r_t and a logistic slope lambda, and
 * predictProbability maps a new distance through that curve. The parameters round-trip as
 * key=value lines.
 */
package com.dalrotia.misiglock.algorithms;

import com.dalrotia.misiglock.domain.DTWWeights;
import com.dalrotia.misiglock.domain.SignatureData;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class NNModel
{	
	// should be TRUE if rotation invariant is enabled for this pattern
	public Boolean useRotationInvariant; 
	
	public static final String R_MAX = "r_max";
	public static final String R_MIN = "r_min";
	public static final String R_T = "r_t";
	public static final String K_PARM = "K";
	public static final String ALPHA = "alpha";
	public static final String OUTLIER_PROB = "outlierProb";
	public static final String LAMBDA = "lambda";
	public static final String TRAINED = "trained";
	public static final String LENGTH = "length";
	
	public static final String LINE_SEPARATOR="\n";
	public static final String DATA_SEPARATOR="=";
	
	/**
	 * Text with at most two lines counts as dummy, while getTextModel writes nine lines.
	 */
	public static boolean isDummy(String text) {
		String[] s = text.split(LINE_SEPARATOR);
		if (s.length<=2)
		{
			return true;
		}
		return false;
	}
	
	public static boolean isDummyAlgo()
	{
		return false;
	}
	
	public DTWWeights weights = new DTWWeights();
	private Algo algo =  new Algo();
	
	private float 
	r_min
	, r_max
	, r_t
	, K
	, alpha
	, outlierProb
	, lambda
	;
	
	private boolean trained = false;
	
	private int trainSetLength = 0;
	
	public NNModel()
	{
		clear();
	}
	
	public NNModel(float k)
	{
		clear();
		K=k;
	}
	
	public NNModel(String textModel) 
	{
		clear();
		loadFromTextModel(textModel);
	}
	
	private static final int DTW_BAND_RADIUS = 3;
	private static final float DTW_NORMALIZATION = 1f;
	
	public void clear()
	{
		r_min = 0;
		r_max = 0;
		r_t = 0;
		K = 1.5f;
		alpha = 0.95f;
		outlierProb = .1f;
		lambda = 0;
		trained = false;
		trainSetLength = 0;
	}
	
	public String getTextModel() throws IOException
	{
		StringBuilder sb = new StringBuilder();
		sb.append(R_MIN).append(DATA_SEPARATOR).append(r_min).append(LINE_SEPARATOR);
		sb.append(R_MAX).append(DATA_SEPARATOR).append(r_max).append(LINE_SEPARATOR);
		sb.append(R_T).append(DATA_SEPARATOR).append(r_t).append(LINE_SEPARATOR);
		sb.append(K_PARM).append(DATA_SEPARATOR).append(K).append(LINE_SEPARATOR);
		sb.append(ALPHA).append(DATA_SEPARATOR).append(alpha).append(LINE_SEPARATOR);
		sb.append(OUTLIER_PROB).append(DATA_SEPARATOR).append(outlierProb).append(LINE_SEPARATOR);
		sb.append(LAMBDA).append(DATA_SEPARATOR).append(lambda).append(LINE_SEPARATOR);
		sb.append(TRAINED).append(DATA_SEPARATOR).append((trained) ? 1 : 0).append(LINE_SEPARATOR);
		sb.append(LENGTH).append(DATA_SEPARATOR).append(trainSetLength);
		
		return sb.toString();
	}
	
	
	/**
	 * All nine keys must be present, one key=number per line. A missing key throws
	 * NullPointerException on unboxing, and a malformed number throws NumberFormatException.
	 */
	public void loadFromTextModel(String textModel)
	{
		String[] lines = textModel.split(LINE_SEPARATOR);
		
		HashMap<String, Float> m = new HashMap<String, Float>();
		for (int i=0; i<lines.length; i++)
		{
			String[] vals = lines[i].split(DATA_SEPARATOR);			
			m.put(vals[0], Float.parseFloat(vals[1]));
		}
	
		r_min = m.get(R_MIN);
		r_max = m.get(R_MAX);
		r_t = m.get(R_T);
		K = m.get(K_PARM);
		alpha = m.get(ALPHA);
		outlierProb = m.get(OUTLIER_PROB);
		lambda = m.get(LAMBDA);
		trained = (m.get(TRAINED)==1);
		trainSetLength = Math.round(m.get(LENGTH));
	}
	
	/**
	 * Index -1 excludes no entry, so r1 is the smallest positive distance to any sample in t. The
	 * curve gives 0.5 at r_t and alpha at r_min. If no distance is positive, r1 stays
	 * Float.MAX_VALUE.
	 */
	public float predictProbability(FeaturesVector s, List<FeaturesVector> t) 
	{
		FeaturesVector v = prapareFeature(s, t);

		float r1 = minimumDistance(v.features,-1);
		
		double gij = (1/(1+Math.exp(lambda*(r1-r_t))));
		
		return (float) gij;
	}


	public float getDist(FeaturesVector u, FeaturesVector v, DTWWeights weights)
	{
		float res = algo.compute(u.data, v.data, DTW_BAND_RADIUS, weights);
		// Takes the root of the DTW score per point of u, without rotation.
		res = (float) Math.sqrt(res/u.data[0].length); 
		return res;
	}
	
	public FeaturesVector getVector(SignatureData s) 
	{		
		FeaturesVector res = new FeaturesVector(s.time, s.getAllData(), algo.interpolate(s.getAllData(), s.time));
		return res;
	}
	
	public void train(List<FeaturesVector> trainSet)
	{
		trainSetLength = trainSet.size();
		
		// prapare the features vector
		LinkedList<FeaturesVector> FF = new LinkedList<FeaturesVector>();
		for (FeaturesVector vector: trainSet)
		{
			// Each vector is compared with the whole set, itself included, so entry i of its
			// features is its self-distance.
			FF.add(prapareFeature(vector,trainSet));
		}
		
		int i=0;
		float[] r1 = new float[FF.size()];
		for (FeaturesVector v : FF)
		{
			// Passing i skips the self-distance and keeps the nearest other sample.
			r1[i] = minimumDistance(v.features, i);	
			if (i==0)
			{
				r_min = r1[i];
			}
			else
			{
				if (r1[i]<r_min)
				{
					r_min = r1[i];
				}
			}
			i++;
		}
		
		Arrays.sort(r1);
		// Quantile index that drops the top outlierProb share. Example: ten samples with
		// outlierProb 0.1 give i = 8, the ninth smallest. The index is clamped to 0 for tiny sets.
		i = (int)(r1.length * (1.f - outlierProb)) - 1;
		i = Math.max(0, i);
		r_max = r1[i];
		
		r_t = r_max*K;
		
		// Chosen so that the logistic in predictProbability equals alpha at r_min, where the
		// exponent becomes log((1-alpha)/alpha).
		lambda = (float) ((1/(r_min-r_t)) * Math.log((1-alpha)/alpha));
		
		trained = true;
	}
	
	public int getTrainSetLength()
	{
		return trainSetLength;
	}
	
	public boolean isTrained()
	{
		return trained;
	}

	/**
	 * Skips zero and negative entries as well as the given index, and returns Float.MAX_VALUE if
	 * nothing is left.
	 */
	private float minimumDistance(float[] r1, int notusedIndex) 
	{
		float min = Float.MAX_VALUE;
		for (int i=0; i<r1.length; i++)
		{
			if (i!=notusedIndex && r1[i]>0 && r1[i]<min)
			{
				min = r1[i];
			}			
		}
		return min;
	}

	private FeaturesVector prapareFeature(FeaturesVector v1, List<FeaturesVector> set)
	{
		float[] F = new float[set.size()];
		
		int i=0;
		for (FeaturesVector v2 : set)
		{
			FeaturesVector inputVector = v1;
			// rotateVector uses v2 as its base, so v1 is turned to match v2's directions and then
			// resampled from its rotated raw data.
			if (useRotationInvariant) {
				// if rotation invariant flag is active then vectors are rotated
				FeaturesVector rotv2 = RotationInvariant.rotateVector(v2, v1);
				inputVector = new FeaturesVector(rotv2.time, rotv2.rawData, algo.interpolate(rotv2.rawData, rotv2.time));
			}
			float tmp = algo.compute(inputVector.data, v2.data, DTW_BAND_RADIUS, weights);
			// Takes the root of the DTW score per point of v2, and entry i of F lines up with the
			// i-th element of set.
			tmp = (float) Math.sqrt(tmp / v2.data[0].length);
			F[i] = tmp;
			
			
			i++;
		}
		
		for (int j=0; j<F.length; j++)
		{
			F[j] /= DTW_NORMALIZATION;
		}
		
		return new FeaturesVector(F);
	}

}
