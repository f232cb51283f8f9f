/*
 * Turns stroke point arrays into byte keys of a given length. getBitVector builds an unsorted bit
 * vector by feature extraction, by PCA, or by both joined. train feeds such vectors into a
 * BitsOrder that tracks per-bit agreement. A comparator built from that order and the static
 * goodness and variance tables ranks the bits when NeurocryptUtil builds and trims a key. process
 * uses the comparator last built by setOrder or getExtendedCandidats, so one of those must run
 * before it.
 */
package com.dalrotia.misiglock.neurocrypt.algorithm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class BitsExtractor {
	/**
	 * These select the algo. With any other value, getBitVector returns null and createComparator
	 * leaves the comparator unchanged.
	 */
	public static final int FEATURE = 0;
	public static final int PCA = 1;
	public static final int FEATURE_PCA = 2;

	protected BitsOrder bitsOrder = new BitsOrder();
	protected int algo = FEATURE; //DEFAULT
	protected FeatureBitsExtractor featuresExtractor;
	protected PCABitsExtractor pca;
	protected Comparator<Integer> comparator;

	/**
	 * Both extractors are built whatever algo is, and u_nn goes only to the PCA extractor.
	 */
	public BitsExtractor(double[][] u_nn, int algo) {
		this.algo = algo;
		featuresExtractor = new FeatureBitsExtractor();
		pca = new PCABitsExtractor(u_nn);
	}

	public List<byte[]> getExtendedCandidats(int keyLength) {
		// The comparator is rebuilt from the current order, so it reflects every vector trained so
		// far. Calling getOrder on an unprocessed BitsOrder also turns its signed counts into
		// absolute values at this point.
		createComparator();
		ArrayList<ArrayList<Byte>> unsortedBits = bitsOrder.getUnsortedBits();
		ArrayList<byte[]> candidats = new ArrayList<byte[]>();
		
		for (int i = 0; i < unsortedBits.size(); i++) {			
			// Each trained vector yields one candidate key, built with the same comparator and cut
			// to keyLength.
			candidats.add( NeurocryptUtil.trimKey( NeurocryptUtil.extractByteKey(unsortedBits.get(i), comparator) , keyLength));
		}
		
		return candidats;
	}

	public void train(float[][] points) {
		// This only accumulates; the comparator is not rebuilt until getExtendedCandidats or
		// setOrder runs.
		bitsOrder.process(getBitVector(points));
	}

	public byte[] process(float[][] points, int keyLength) {
		return NeurocryptUtil.trimKey( NeurocryptUtil.extractByteKey(getBitVector(points), comparator) , keyLength);
	}

	public void setOrder(byte[] order) {
		// A null order becomes all zeros, sized for the algo. Frequency then no longer separates
		// bits, and ranking falls to goodness and variance.
		byte[] bs = order==null?getZeroOrder():order;
		bitsOrder.setOrder(bs);
		createComparator();
	}
	
	public byte[] getOrder(){
		return bitsOrder.getOrder();
	}

	protected ArrayList<Byte> getBitVector(float[][] points) {
		ArrayList<Byte> res = null;
		switch (algo) {
		case FEATURE:
			res = featuresExtractor.extractKeybyFeatureUnsorted(points);
			break;
		case PCA:
			res = pca.extractKeybyPCAUnsorted(points);
			break;
		case FEATURE_PCA:
			res = featuresExtractor.extractKeybyFeatureUnsorted(points);
			// Feature bits come first and PCA bits follow. createComparator joins its goodness and
			// variance tables in the same order, so the indexes line up.
			res.addAll(pca.extractKeybyPCAUnsorted(points));
			break;
		}
		return res;
	}

	protected byte[] getZeroOrder() {
		byte[] order = null;
		int len = 0;
		switch (algo) {
		case FEATURE:
			len = FeatureBitsExtractor.mb_goodness_feature.length;
			break;
		case PCA:
			len = PCABitsExtractor.bitvariance_pca.length;
			break;
		default:
			// Any algo other than FEATURE or PCA gets the combined length, the same as
			// FEATURE_PCA.
			len = FeatureBitsExtractor.mb_goodness_feature.length + PCABitsExtractor.bitvariance_pca.length;
			break;
		}
		order = new byte[len];
		Arrays.fill(order, (byte)0);
		return order;
	}

	protected void createComparator() {
		switch (algo) {
		case FEATURE:
			comparator = new ArrayIndexComparator(FeatureBitsExtractor.mb_goodness_feature,
					FeatureBitsExtractor.bitvariance_feature, bitsOrder.getOrder());
			break;
		case PCA:
			comparator = new ArrayIndexComparator(PCABitsExtractor.mb_goodness, PCABitsExtractor.bitvariance_pca,
					bitsOrder.getOrder());
			break;
		case FEATURE_PCA:
			int i;
			int j = 0;
			// Feature entries take indexes 0..f-1 and PCA entries take f onward, where f is the
			// length of the feature table.
			double[] goodness = new double[PCABitsExtractor.mb_goodness.length
					+ FeatureBitsExtractor.mb_goodness_feature.length];
			for (i = 0; i < FeatureBitsExtractor.mb_goodness_feature.length; i++) {
				goodness[j] = FeatureBitsExtractor.mb_goodness_feature[i];
				j++;
			}
			for (i = 0; i < PCABitsExtractor.mb_goodness.length; i++) {
				goodness[j] = PCABitsExtractor.mb_goodness[i];
				j++;
			}
			// j restarts at 0 so the variance array is filled in the same feature-then-PCA layout.
			j = 0;
			double[] varience = new double[FeatureBitsExtractor.bitvariance_feature.length
					+ PCABitsExtractor.bitvariance_pca.length];			
			for (i = 0; i < FeatureBitsExtractor.bitvariance_feature.length; i++) {
				varience[j] = FeatureBitsExtractor.bitvariance_feature[i];
				j++;
			}
			for (i = 0; i < PCABitsExtractor.bitvariance_pca.length; i++) {
				varience[j] = PCABitsExtractor.bitvariance_pca[i];
				j++;
			}
			comparator = new ArrayIndexComparator(goodness, varience, bitsOrder.getOrder());
			break;
		}
	}
}
