/*
 * Turns a two-row array of point coordinates into a 40-entry bit list. The rows are packed into
 * one 240-value vector and projected through the matrix given to the constructor. The first 60
 * projected components are then standardised with the fixed pc_mean and pc_sigma tables. Each
 * component whose bit_template entry is nonzero yields a sign bit followed by four bits of its
 * rounded, power-of-two-scaled magnitude. The projection matrix is the only instance state, so
 * extractKeybyPCAUnsorted can be called repeatedly with no other setup.
 */
package com.dalrotia.misiglock.neurocrypt.algorithm;

import java.util.ArrayList;

public class PCABitsExtractor {
	public static final int L = 120;
	public static final int nn_PCA = 60;
	
	/**
	 * A nonzero entry selects a component for output and is also the exponent of its 2^deg
	 * magnitude scaling. Here only the first eight entries are 1, so 8 components × (1 sign + 4
	 * magnitude) = 40 output entries.
	 */
	public static final int bit_template[] = {
		1,1,1,1,1,1,1,1,0,0,	//1-10
		0,0,0,0,0,0,0,0,0,0,	//11-20
		0,0,0,0,0,0,0,0,0,0,	//21-30
		0,0,0,0,0,0,0,0,0,0,	//31-40
		0,0,0,0,0,0,0,0,0,0,	//41-50
		0,0,0,0,0,0,0,0,0,0};	//51-60
	
	/**
	 * Per-component offsets, indexed 0..59 in step with the projected components, subtracted
	 * before dividing by pc_sigma.
	 */
	public static final double pc_mean[] = {
		3673.1, 1582.3, 2132.6, 621.93, 312.63,			    //1-5
		694.35, 974.16, 76.45, 350.94, 97.613,              //6-10
        -517.36, -122.14, 61.133, -104.39, -21.232,         //11-15
        -114.13, 367.42, 306.04, -194.24, -510.33,          //16-20
        -314.4, -59.266, -52.218, -573.39, 117.4,           //21-25
        666.9, 233.85, 58.904, 255.2, 141.52,               //26-30
        -175.6, -60.097, -235.03, 111.83, 101.45,           //31-35
        188.76, -68.515, 5.8699, 48.241, -2.2929,           //36-40
        40.795, 8.1530, -34.772, -25.083, 94.144,           //41-45
        174.03, 49.198, 3.5963, 8.6727, 21.874,             //46-50
        -11.641, -68.948, 140.79, 166.35, 72.190,           //51-55
        71.074, -21.408, 49.211, 165.38, -22.654};          //56-60

	public static final double pc_sigma[] = {
		811.72, 705.37, 611.85, 542.71, 464.63,             //1-5
        420.39, 363.90, 331.09, 324.55, 297.93,             //6-10
        278.72, 252.60, 245.15, 240.35, 226.22,             //11-15
        214.73, 206.88, 205.02, 189.14, 183.13,             //16-20
        178.73, 172.36, 159.34, 156.14, 150.72,             //21-25
        143.17, 142.31, 131.39, 130.39, 127.85,             //26-30
        121.38, 119.01, 118.32, 116.08, 112.92,             //31-35
        111.98, 111.06, 106.61, 105.36, 102.29,             //36-40
        99.795, 98.577, 97.972, 96.885, 95.154,             //41-45
        91.939, 91.396, 90.842, 90.474, 88.785,             //46-50
        87.596, 87.023, 86.160, 85.371, 84.311,             //51-55
        81.946, 80.738, 80.324, 78.094, 77.203};            //56-60

	public static final double mb_goodness[] = {
		96.297, 2.3311, 49.586, 100.00, 100.00,             //1-5
        94.376, 4.5458, 44.49,	100.00, 100.00,             //6-10
        94.427, 3.7098, 6.1406,	96.262, 100.00,             //11-15
        56.644, 0.9161, 12.121,	91.348, 100.00,             //16-20
        29.615, 1.5329, 6.4587,	98.165, 100.00,             //21-25
        52.364, 0.79458, 9.8814, 96.328, 100.00,            //26-30
        32.293, 0.71325, 15.742, 84.035, 100.00,            //31-35
        16.525, 0.71325, 11.111, 100.00, 100.00};           //36-40
	
	/**
	 * Sized from mb_goodness, so it has 40 entries, and the static block below sets every one of
	 * them to 0.5.
	 */
	public static final double bitvariance_pca[] = new double[mb_goodness.length];
    static {
	    //bitvariance
	    for(int i=0; i < bitvariance_pca.length; i++)
	        bitvariance_pca[i] = 0.5;
    }
	
	protected double[][] u_nn;
	public PCABitsExtractor(double[][] u_nn) {
		this.u_nn = u_nn;
	}
	public ArrayList<Byte> extractKeybyPCAUnsorted(float[][] points) {
		// Layout: row 0 fills indices 0..119 and row 1 fills 120..239. Points past the 120th are
		// dropped. Row 1 must hold at least min(points[0].length, 120) values or the copy throws.
		double[] dataline = new double[2*120];
        
		for (int i=0; i<L; i++)
        {
        	if (i < points[0].length)
        	{
	            dataline[i] = points[0][i];
	            dataline[i+L] = points[1][i];
        	}
        	else
        	{
        		// Automatic Zero-padding if number of points is less than L
	            dataline[i] = 0;
	            dataline[i+L] = 0;
        	}
        }
        
		// The row vector is passed first and the matrix second. The result must have at least 60
		// entries, because the loop below reads indices 0..59.
		double[] orig_pc = NeurocryptUtil.matrixMultiply(dataline, u_nn);
		
		// remove mean and re-scale to 1 .. N(0,1)
		double[] normed_pc = new double[orig_pc.length];
		// Only the first 60 entries are filled. Any later entries of normed_pc stay 0 and are
		// never read.
		for(int i=0; i < 60; i++)
		   normed_pc[i] = (orig_pc[i] - pc_mean[i]) / pc_sigma[i];
		
		int nn, nmax = 0;
		nmax = 60;
		
		ArrayList<Byte> bitvector = new ArrayList<Byte>();
        ArrayList<Byte> bit_str;
        double nm, deg, tmp;
        int de;
        for(nn=0; nn < nmax; nn++)
        {
            nm = normed_pc[nn];
            // A zero template entry skips the component entirely, so the output length depends
            // only on how many template entries are nonzero.
            if (bit_template[nn] > 0){
               // sign bit
               bitvector.add((byte)(nm > 0 ? 1 : 0));
              
               deg = (double) bit_template[nn];
               tmp = Math.pow(2, deg) * Math.abs(nm);            
               // Rounds half up. For example, nm = -1.3 with deg = 1 gives tmp = 2.6 and de =
               // floor(3.1) = 3, after a sign bit of 0; an nm of exactly 0 also gives sign bit 0.
               de = (int) Math.floor(0.5 + tmp);
               // capture 4 bits of the scaled magnitude
               bit_str = NeurocryptUtil.de2bi(de, 4); 
               // The code assumes de2bi returns at least four entries; all four are appended in
               // the order de2bi returns them.
               for (int i = 0; i < 4; i++){
                  bitvector.add(bit_str.get(i));
               }           
            }
        }
		// Holds 40 entries, five per selected component in template order, with each sign bit
		// ahead of its magnitude bits.
		return bitvector;
	}
}
