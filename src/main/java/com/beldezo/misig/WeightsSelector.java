/*
 * Holds fixed parameter sets for signature matching: a k parameter, geometry, speed, pressure and
 * size weights, a threshold, and two detector switches. POINTER and THUMB each hold one entry per
 * gesture kind, indexed by SIGNATURE, STAR, O and EIGHT, which also index LABELS.
 */
package com.beldezo.misig;

public class WeightsSelector {
    public static final int SIGNATURE = 0;
    public static final int STAR = 1;
    public static final int O = 2;
    public static final int EIGHT = 3;

    public static final String[] LABELS = {"Signature", "Star", "O", "8"};

    /**
     * The numbers are kept as strings because TrainActivity.applyWeights writes them with
     * putString.
     */
    public String kParam;
    public String geometry;
    public String speed;
    public String pressure;
    public String size;
    public String threshold;
    /**
     * The constructor always overwrites these initial values.
     */
    public boolean useSimplicityDetector = true;
    public boolean useInvariant = false;

    public WeightsSelector(String kParam, String geometry, String speed, String pressure, String size,
                    boolean useSimplicityDetector,
                    String threshold,
                    boolean useInvariant) {
        this.kParam = kParam;
        this.geometry = geometry;
        this.speed = speed;
        this.pressure = pressure;
        this.size = size;
        this.useSimplicityDetector = useSimplicityDetector;
        this.threshold = threshold;
        this.useInvariant = useInvariant;
    }

    /**
     * TrainActivity.applyWeights reads only POINTER[0]. In both tables, the SIGNATURE entry is the
     * only one with useInvariant set to true.
     */
    public static final WeightsSelector[] POINTER = {
            new WeightsSelector("1.5", "1", "1.7", "0", "0", true, "0.65",true), //SIGNATURE
            new WeightsSelector("1.3726","0.0278","0.25","2.7779","0",false, "0.65",false), //STAR
            new WeightsSelector("1.3045","0.25","0.1111","0.6944","0",true,"0.65",false), //O
            new WeightsSelector("1.3891","0.16","0.36","0","0",true, "0.65",false), //8
    };

    public static final WeightsSelector[] THUMB = {
            new WeightsSelector("1.5", "1", "1.7", "0", "0", true, "0.65",true), //SIGNATURE
            new WeightsSelector("1.6142","0.25","0.25","0","0",false, "0.65",false), //STAR
            new WeightsSelector("1.2738","0.16","0.04","4","0",true, "0.65",false), //O
            new WeightsSelector("1.1062","0.16","0","9","0",true, "0.65",false), //8
    };
}
