/*
 * Derives a key bit list from a two-row array of point coordinates. extractSparseFeature packs the
 * rows into a 240-value vector and multiplies the constructor's matrix by it to get one value per
 * feature. extractKeybySparceUnsorted then standardises each feature with sp_mean and sp_sigma.
 * For each feature the 40-entry bit_template marks as active, it emits a sign bit and four bits of
 * a rounded, doubled magnitude. With 32 active template entries, a 40-feature input gives 160
 * output entries.
 */
package com.dalrotia.misiglock.neurocrypt.algorithm;

import java.util.ArrayList;

public class SparceBitsExtractor {
	public static final int L = 120;

	/**
	 * 32 of the 40 entries are 1: eight in the first row, nine in the second, seven in the third
	 * and eight in the fourth. Each 1 both selects the feature and sets the scaling exponent to 1.
	 */
	public static final int bit_template[] = { 
		1,1,1,1,0,1,1,0,1,1,  // 1-10
		1,1,1,1,1,1,0,1,1,1,  // 11-20
		0,1,0,0,1,1,1,1,1,1,  // 21-30
		0,1,1,1,1,1,1,0,1,1}; // 31-40
	
	/**
	 * Indexed by feature position 0..39, so the feature vector may not be longer than 40 entries.
	 */
	public static final double sp_mean[] = {
		-269.46,	-768.6,		2033.6,     -6216.4,	552.19,		//1-5
		-2064.0,    1244.3,     560.92,     663.99,     -553.81,	//6-10
		-1692.2,    -4930.6,    664.64,     1578.4,     -1487.4,	//11-15
		1942.8,     551.5,      444.9,      1455.1,     -626.18,    //16-20
		521.05,     -59382.0,   980.34,     471.6,      472.23,     //21-25
		-1730.7,    159.15,     -7791.7,    45096.0,    1879.3,     //26-30
		809.87,     501.83,     472.86,     549.56,     -74838.0,   //31-35
		1675.9,     -1648.6,    511.75,     -1798.5,    750.58};    //36-40
	
	/**
	 * Divisors matching sp_mean entry for entry; the very large values at features 22, 29 and 35
	 * pair with the equally large means there.
	 */
	public static final double sp_sigma[] = {
		178.92,     202.48,     340.55,     942.22,     161.87,			//1-5
		365.36,     254.91,     183.74,     154.31,     184.17,			//6-10
		295.35,     713.94,     188.96,     274.01,     236.80,			//11-15
		337.02,     160.43,     131.7,      253.96,     181.07,			//16-20
		158.88,     8374.5,     183.3,      128.32,     154.31,			//21-25
		316.84,     258.47,     1208.1,     6430.4,     524.21,			//26-30
		180.75,     156.12,     165.62,     187.44,     10432.0,		//31-35
		291.96,     269.26,     176.07,     234.67,     211.4};		//36-40
	
	/**
	 * This table has 192 entries, unlike the 40-entry per-feature tables above.
	 */
	public static final double sp_goodness[] = {
		73.551,		2.6896,		11.111,		80.274,		100,		//1-5
		100,		100,		2.6015,		20.949,		54.75,		//6-10
		100,		100,		100,		2.4257,		11.681,		//11-15
		67.093,		100,		100,		100,		6.6122,		//16-20
		28.216,		69.821,		95.003,		100,		100,		//21-25
		1.6031,		20.573,		69.049,		100,		100,		//26-30
		100,		1.764,		17.131,		79.28,		100,		//31-35
		100,		100,		1.7349,		12.345,		49.202,		//36-40
		100,		100,		100,		2.3211,		10.494,		//41-45
		53.88,		100,		100,		100,		3.0146,		//46-50
		17.977,		60.83,		90.128,		100,		100,		//51-55
		4.0,		29.533,		68.237,		95.003,		100,		//56-60
		100,		3.5474,		11.111,		40.077,		100,		//61-65
		100,		100,		2.8578,		19.695,		64.518,		//66-70
		100,		100,		100,		1.8017,		11.55,		//71-75
		53.038,		100,		100,		100,		1.5139,		//76-80
		20.207,		56.23,		100,		100,		78.649,		//81-85
		1.0,		8.4287,		71.224,		100,		100,		//86-90
		100,		2.1683,		8.358,		61.239,		100,		//91-95
		100,		100,		2.7778,		8.8253,		62.307,		//96-100
		89.744,		100,		100,		1.547,		15.353,		//101-105
		57.893,		95.003,		100,		57.935,		1.7349,		//106-110
		6.0834,		84.791,		100,		100,		100,		//111-115
		4.9383,		21.978,		74.026,		88.889,		100,		//116-120
		83.451,		2.8578,		11.111,		84.026,		100,		//121-125
		100,		100,		2.1454,		19.866,		49.827,		//126-130
		100,		100,		100,		3.1142,		29.929,		//131-135
		61.432,		100,		100,		100,		2.6896,		//136-140
		24.296,		87.88,		100,		100,		100,		//141-145
		3.0146,		12.401,		52.135,		89.744,		100,		//146-150
		100,		2.0408,		8.9164,		88.205,		100,		//151-155
		100,		67.73,		0.98463,	5.3176,		66.722,		//156-160
		100,		100,		100,		4.7189,		17.074,		//161-165
		50.01,		100,		100,		100,		1.2346,		//166-170
		8.0443,		40.374,		100,		100,		100,		//171-175
		2.6015,		14.46,		55.047,		100,		100,		//176-180
		100,		3.1679,		10.592,		58.372,		100,		//181-185
		100,		100,		1.192,		13.07,		67.82,		//186-190
		100,		100};										//191-192
	
	/**
	 * This table also has 192 entries, each between 0 and about 0.5.
	 */
	public static final double sp_bitvariance[] = { 
		0.42966,    0.49969,    0.47842,    0.40011,    0.13365,
		0,          0.29525,    0.5001,     0.48864,    0.45557,
		0.27625,    0,          0.12328,    0.49887,    0.50009,
		0.49845,    0.32062,    0,          0,          0.49982,
		0.48702,    0.46955,    0.45557,    0,          0.25424,
		0.50007,    0.49607,    0.48210,    0.31929,     0,
		0.26948,    0.49997,    0.49920,    0.48778,     0.11426,
		0,          0.023473,   0.50012,    0.47909,     0.40093,
		0.14135,    0,          0.023473,   0.50003,     0.49134,
		0.41536,    0.21015,    0,          0,          0.50008,
		0.49933,    0.47288,    0.41573,    0,          0,
		0.50013,    0.50013,    0.50014,    0.44492,     0,
		0.040633,   0.49956,    0.49927,    0.48487,     0.21942,
		0,          0.062,      0.50000,    0.49748,     0.49945,
		0.28280,    0,          0.11189,    0.50012,     0.49887,
		0.49836,    0.34472,    0,          0.10697,     0.50013,
		0.50006,    0.49936,    0.29749,    0,          0.42767,
		0.50003,    0.48529,    0.36599,    0,          0,
		0.26600,    0.50012,    0.49706,    0.49681,     0.23663,
		0,          0,          0.49996,    0.49836,     0.38806,
		0.27205,    0,          0.052428,   0.49997,     0.49891,
		0.49871,    0.43129,    0,          0.48852,     0.50012,
		0.48740,    0.35918,    0.077635,   0,         	0,
		0.49903,    0.49978,    0.43573,    0.43757,     0,
		0.45199,    0.49987,    0.49875,    0.40538,     0.046906,
		0,          0.070262,   0.49951,    0.49959,     0.49924,
		0.40216,    0,         	0,          0.50012,     0.50006,
		0.49961,    0.44087,    0,          0.18860,     0.49831,
		0.49376,    0.49939,    0.15039,     0,          0,
		0.49982,    0.49533,    0.40697,    0.27955,     0,
		0.37352,    0.50014,    0.49586,    0.41865,     0.057417,
		0,          0.48118,    0.50014,    0.49533,     0.41123,
		0.033186,   0,          0,          0.49966,     0.50013,
		0.49987,    0.45680,    0,          0.077635,   0.49994,
		0.49791,    0.50014,    0.30045,    0,          0.10946,
		0.50010,    0.49849,    0.50013,    0.30191,    0,
		0.066262,   0.50004,    0.49134,    0.48086,     0,
		0,          0.47859,    0.50012,    0.48765,     0.44577,
		0.057417,   0};

	
	protected double[][] u_nn;
	/**
	 * Keeps the given matrix reference; extractSparseFeature multiplies with it on every call.
	 */
	public SparceBitsExtractor(double[][] u_nn) {
		this.u_nn = u_nn;
	}
	
	public ArrayList<Byte> extractKeybySparceUnsorted(float[][] points) {
		// The feature count returned here drives both loops below and indexes every 40-entry
		// table.
		double[] features = extractSparseFeature(points);
        
		// normalization has no effect on the sign of the extracted test bits,
        // but is still required for better comparison of test bit significance
		double[] normedFeatures = new double[features.length];
		// Subtracting the mean can move a value across zero, so the sign bit is taken from this
		// shifted value rather than from the raw feature.
		for(int i=0; i < features.length; i++)
		   normedFeatures[i] = (features[i] - sp_mean[i]) / sp_sigma[i];
		
		int nn;
		ArrayList<Byte> bitvector = new ArrayList<Byte>();
        ArrayList<Byte> bit_str;
        double nm, deg, tmp;
        int de;
        
        // Walks all features in order, so output entries follow feature order, five per active
        // feature.
        for(nn=0; nn < features.length; nn++)
        {
            nm = normedFeatures[nn];
            // Features with template value 0, such as the fifth and eighth, add nothing to the
            // output.
            if (bit_template[nn] > 0){
               // sign bit
               bitvector.add((byte)(nm > 0 ? 1 : 0));
               
               deg = (double) bit_template[nn];
               
               // scale the magnitude by 2^deg
               tmp = Math.pow(2, deg) * Math.abs(nm);       
                
               // Rounds half up, then the cap below applies. For example, nm = 2.2 gives tmp = 4.4
               // and de = floor(4.9) = 4. By contrast, nm = 16 gives tmp = 32 and de = 32, which
               // is above 30 and so becomes 1.
               de = (int) Math.floor( 0.5 + tmp);
               // capture 4 bits of the scaled magnitude; large outliers map to 1
               if (de > 30) de = 1;
               // Only values of 30 or less reach here unchanged. Four entries are read from the
               // result, so de2bi must return at least four.
               bit_str = NeurocryptUtil.de2bi(de, 4); 
               for (int i = 0; i < 4; i++){
                  bitvector.add(bit_str.get(i));
               }           
            }
        }
        
		// Holds 160 entries for a 40-feature input: one sign entry plus four magnitude entries for
		// each of the 32 active template positions.
		return bitvector;
	}

	/**
	 * Public, so callers can obtain the raw, unnormalised feature vector without building a key.
	 */
	public double[] extractSparseFeature(float[][] points) {
        // Row 0 goes to indices 0..119 and row 1 to 120..239. Inputs longer than 120 points are
        // truncated, and shorter ones are padded with zeros.
        double[] dataline = new double[2*120];
        
    	for (int i=0; i<L; i++) {
        	// The check uses the length of row 0 only, so row 1 must be at least as long up to
        	// index 119.
        	if (i < points[0].length) {
	            dataline[i] = points[0][i];
	            dataline[i+L] = points[1][i];
        	} else {
        		// Automatic Zero-padding if number of points is less than L
	            dataline[i] = 0;
	            dataline[i+L] = 0;
        	}
        }
		
		// Unlike the PCA extractor, the matrix comes first and the 240-entry vector second. The
		// result's length must not exceed 40, because the tables used on it stop there.
		return NeurocryptUtil.matrixMultiply(u_nn, dataline);
	}
}
