package com.dalrotia.misiglock.activities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds the preference keys and the data directory and file names used across the app. The key
 * strings are matched as written when settings are read back. Changing one, or its spelling, loses
 * any value already saved under it.
 */
public class SettingsPreferences {

	
	public static final String IS_ENCRYPTED = "isencrypted_key";
	/**
	 * Joined with a preference file name to form that lock's on/off key, e.g. "use_" + "pin" gives
	 * "use_pin".
	 */
	public static final String USE_PREFIX="use_";
	public static final String PREFERENCES_ID = "preferencesid";
	public static final String NUMBER_TRAINING_VECTORS = "numbertrainingvectors_key";
	
	
	public static final String DATA_DIR_NAME_EXTRA = "datadir";
	public static final String PREFERENCE_NAME_EXTRA = "preferenceName";
	
	public static final String VERSION = "version";
	public static final String THRESHOLD = "threshold_key";
	public static final String TRAILING_LENGTH = "trailing_length_key";
	public static final String USE_SIMPLICITY_DETECTOR="usesimplicitydetector_key";
	public static final String USE_CONSISTANCY_DETECTOR="useconsistancydetector_key";
		
	public static final String K_PARAM = "kparam_key";
	
	public static final String GEOMETRY_WEIGHT="geometryweight_key";
	public static final String PRESSURE_WEIGHT="pressureweight_key";
	public static final String SIZE_WEIGHT="sizeweight_key";
	public static final String SPEED_WEIGHT="speedweight_key";
	public static final String SPEED_THRESHOLD_BOTTOM="speedthesholdbotom_key";
	public static final String SPEED_THRESHOLD_TOP="speedthesholdtop_key";
	public static final String GEOMETRY_THRESHOLD_BOTTOM="geometrythresholdbotom_key";
	public static final String GEOMETRY_THRESHOLD_TOP="geometrythresholdtop_key";
	public static final String USE_ADAPTIVE_LEARNING="usesdaptivelearning_key";
	public static final String ADAPTIVE_LEARNING_PERIOD_HOURS="adaptivelearningperiodhours";
	public static final String ADAPTIVE_LEARNING_THRESHOLD="adaptivelearningthreshold_key";
	public static final String MINPOINTS="minpoints_key";
	public static final String LINE_TYPE_PREF="linetype_key";
	
	public static final String PASSWORD_LENGTH="passwordlength_key";
	public static final String THRESHOLD_BOTTOM="threshold_bottom_key";
	
	public static final String CONSISTANCY_THRESHOLD="consistancythreshold_key";
	public static final String SHOW_SCORE="showscore_key";

	public static final String USE_ROTATION_INVARIANT = "userotationinvariant_key";

	/** number of scores used to check for the new threshold */
	public static final String THRESHOLD_FRAME_SIZE="threshold_frame_size_key";
	/** the number of the "norm" sigmas that the new threshold is placed below the average score */
	public static final String THRESHOLD_SIGMAS_OFFSET="threshold_sigmas_offset_key";
	/** the top value of the model threshold */
	public static final String THRESHOLD_TOP="threshold_top_key";
	
	/** directory name used to save data for LockDevice gesturer */
	public static String LOCK_DEVICE_DIR_NAME = "lockDevice";
	/** directory name used to save data for collector application */
	public static final String COLLECTOR_DATA_DIR = "misigLockData";
	/** file name of training vectors for training LockDevice model */
	public static final String VECTORS_FILE_NAME = "vectors.dat";
	/** file name of scores for training LockDevice model */
	public static final String SCORES_FILE_NAME = "scores.dat";
	/** file name for LockDevice model */
	public static final String MODEL_FILE_NAME = "model.txt";
	/** file name for model date */
	public static final String LAST_DATE_FILE = "date.dat";
	
	public static final String CACHE_KEY = "cachekey_key";
	public static final String AUTORESTART_SERVICE = "autorestartService_key";
	
	
	/**
	 * Reads the flag from the preference file named lockPrefname, under the key "use_" +
	 * lockPrefname. Returns false when the file or the key has never been written.
	 */
	public  static boolean useLock(Context context, String lockPrefname)
	{
		SharedPreferences prefs = context.getSharedPreferences(lockPrefname,Context.MODE_PRIVATE);
		return prefs.getBoolean(USE_PREFIX+lockPrefname, false);
	}
	 
	
}
