/*
 * Drives a signature-based lock: raw touch samples become SignatureData, which a MisigProcessor
 * either adds for enrollment or verifies, on AsyncTask background threads. The model, training
 * vectors, score history and last-training time are stored in files. Every doInBackground step
 * synchronizes on the same lock object, so loading, processing, training and saving never run at
 * once, and listeners are called from onPostExecute. load must have run, or be running, before
 * process. process then chains into backgroundProcess, which retrains when needed and recomputes
 * the acceptance threshold; needSave and scoresChanged mark what save() still has to write.
 */
package com.dalrotia.misiglock;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dalrotia.misiglock.MisigProcessor.MisigProcessorResult;
import com.dalrotia.misiglock.activities.SettingsPreferences;
import com.dalrotia.misiglock.algorithms.DynamicThreshold;
import com.dalrotia.misiglock.algorithms.FeaturesVector;
import com.dalrotia.misiglock.algorithms.NNModel;
import com.dalrotia.misiglock.domain.SignatureData;
import com.dalrotia.misiglock.utils.IOUtil;
import com.meltenex.view.data.Data;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Class for lock or unlock phone.
 *
 */
public class MisigController{
	/**
	 * Milliseconds in one hour, used to compare the adaptive learning period in hours with elapsed
	 * time; for example, 18 hours is 18 * 3,600,000 = 64,800,000 ms.
	 */
	protected final static long HOUR_PERIOD = 1000 * 60 * 60;	
	/**
	 * Cap on the score history; once it is exceeded, the oldest score is removed.
	 */
	protected static final int MAX_RECORDS = 1000;
	protected final static String TAG = MisigController.class.getSimpleName();
	protected static final int THREAD_TIME_OUT_MILIS = 5000;
	public static final int IDLE_STATE = 0;
	public static final int LOADING_STATE = 1;
	public static final int PROCESSING_STATE = 2;
	public static final int SAVING_STATE = 3;
	public static final int BACKGROUND_PROCESSING_STATE = 4;
	public static final int TRANZITION_STATE = 5;
	public static final int TRAIN_ADD_STATE = 6;
	public static final int TRAINING_STATE = 7;
	/**
	 * Used only by resetModelAndVectors; load builds a fresh model from the kparam_key preference
	 * instead.
	 */
	protected final static float MODEL_K_PARAM = 1.5f;
	protected float kParam;
	protected Context context;
	protected MisigProcessor processor = new MisigProcessor();
	protected File modelFile; // file for store model between sessions
	protected File vectorsFile; // file for store vectors between sessions
	protected File dateFile; // file for store last trained date
	protected File scoresFile; // file for scores between sessions
	/**
	 * Set whenever the training set or model may have changed; save() writes the model and vectors
	 * only while this is true.
	 */
	protected volatile boolean needSave = false;
	protected boolean scoresChanged = false;
	protected boolean  useAdaptiveLearning = true;
	protected float adaptiveLearningPeriodHours = 12;
	/**
	 * History of verification probabilities that DynamicThreshold uses to recompute the acceptance
	 * threshold.
	 */
	protected ArrayList<Float> scores = new ArrayList<Float>();
	protected float topThreshold = 0.75f;
	protected float bottomThreshold = 0.57f;
	protected int frameSize = 10;
	protected float sigmasOffset = 3.3f;
	protected String prefName;
	protected Date lastDate = null;
	/**
	 * Set by the first load call and not cleared anywhere in this class, so only that first call
	 * starts a loading task.
	 */
	protected volatile boolean loadLock = false;
	/**
	 * True while load's background task runs; process accepts calls during that window because its
	 * task then waits on the same lock until loading ends.
	 */
	protected volatile boolean isLoading = false;
	private Object lock = new Object();
	/**
	 * Set after a successful verification; later process tasks return null without processing
	 * until start() clears it.
	 */
	protected boolean finish = false;
	

	/**
	 * Generic exception of MisigController
	 *
	 */
	public static class MisigControllerException extends Exception{

		public MisigControllerException(String detailMessage) {
			super(detailMessage);
		}

		private static final long serialVersionUID = 5151880467737686036L;

	}
	
	/**
	 * Callback interface for save results.
	 * @see MisigController
	 *
	 */
	public interface IOnSave{
		/**
		 * Called when saving complete.
		 * @param error
		 */
		void onSave(Throwable error);
	}
	public interface IOnLoaded{
		void onLoaded(Throwable error);
	}
	
	/**
	 * Callback interface for process results.
	 * @see MisigController
	 *
	 */
	public interface IOnProcessed{
		/**
		 * Called when process complete.
		 * @param res
		 */
		void onProcessed(MisigProcessorResult res, List<Data> data, SignatureData sigData);
		
		/**
		 * Called when exception appeared.
		 * @param error
		 */
		void onError(Throwable error);
	}

	/**
	 * Callback for background processing which start
	 * after process method
	 * @see MisigController i.e.
	 *
	 */
	public interface IOnBackgorundWork{
		/**
		 * Called when background processing complete.
		 * @param error
		 */
		void onFinish(Throwable error);
	}
	
	/**
	 * Service class for lock interaction with external input events. 
	 * @param context
	 * @param modelFile
	 * @param vectorsFile
	 * @param prefName
	 * @param dateFile
	 * @param scoresFile
	 */
	public MisigController(Context context,File modelFile,File vectorsFile, String prefName,File dateFile, File scoresFile){
		check(672);
		this.context = context;
		this.modelFile = modelFile;
		this.vectorsFile = vectorsFile;
		this.dateFile = dateFile;
		this.prefName = prefName;
		this.scoresFile = scoresFile;
		// Reads every processor setting from preferences at once, so thresholds and counts are in
		// place before any model or vectors are loaded.
		init();
	}
	
	/**
	 * Check if lock model and vectors for specific context were saved before.
	 * @param context
	 * @return
	 */
	public static boolean isDeviceLockTrained(Context context){
		// Only checks that both files exist in the lock-device directory; their contents are not
		// read or validated.
		File dir = new File(context.getFilesDir(), SettingsPreferences.LOCK_DEVICE_DIR_NAME);
		File model = new File(dir, "model.txt");
		File vectors =  new File(dir, "vectors.dat");
		return model.exists() && vectors.exists();
	}

	public boolean isTrained(){
		return this.processor.isTrained();
	}
	
	public float getThreshold(){
		return this.processor.getThreshold();
	}
	
	public void start(){
		this.finish = false;
	}
	
	/**
	 * Required number of enrollment signatures, taken from the numbertrainingvectors_key
	 * preference.
	 */
	public int getMaxProgress(){
		return this.processor.getNumberTrainingVectors();
	}
	
	/**
	 * Number of training vectors collected so far; with getMaxProgress this gives enrollment
	 * progress, for example 4 of 10.
	 */
	public int getProgress(){
		return this.processor.getUserVectors().size();
	}
	
	/**
	 * Replaces the model with an empty one carrying the preference weights and starts an empty
	 * vector list. The stored files are untouched, and needSave is not set here.
	 */
	public void resetModelAndVectors(){
		NNModel model = new NNModel(MODEL_K_PARAM);
		init(model);
		this.processor.setModel(model);
		this.processor.setUserVectors(new LinkedList<FeaturesVector>());
	}
	
	public void load(final IOnLoaded listener){
		if(!this.loadLock){	
			this.loadLock = true;
			Log.d(TAG, "init loading");
			AsyncTask<Void,Void,Throwable> task = new AsyncTask<Void, Void, Throwable>(){

				@Override
				protected Throwable doInBackground(Void... params) {
					Throwable err = null;
					try {
						synchronized (lock) {
							isLoading = true;
							// Scores are read from file only when the in-memory list is empty, so
							// a history already in memory is not replaced.
							if(scores.size() == 0){
								// load scores
								if(scoresFile.exists()){
									scores = IOUtil.loadObject(scoresFile);
								}
							}
							// validate
							if (!processor.isLoaded()){
								// read params
								kParam = getFloatPref("kparam_key", "1.5");
								// read model
								NNModel model;
								// A stored model text is used when the file exists; otherwise a
								// new model is built with kParam.
								if(modelFile.exists()){
									model = new NNModel(IOUtil.getFileContent(modelFile));
								}else{
									model = new NNModel(kParam);
								}
								// read vectors
								LinkedList<FeaturesVector> userVectors;
								if(vectorsFile.exists()){
									userVectors =  IOUtil.loadObject(vectorsFile);
								}else{
									userVectors = new LinkedList<FeaturesVector>();
								}
								
								if(dateFile.exists()){
									lastDate = IOUtil.loadObject(dateFile);
								}
								
								// Runs after the model is constructed, so the preference weights
								// are the values the model ends up with, whether it was read from
								// file or created new.
								init(model);
								processor.setModel(model);
								processor.setUserVectors(userVectors);
							}													
						}
					} catch (Throwable e) {
						// Errors are not rethrown; they are passed to the listener through
						// onPostExecute.
						err = e;
					} finally {
						// Cleared in finally so a failed load does not leave process believing
						// loading is still under way.
						isLoading = false;
					}
					return err;
				}
				
				@Override
				protected void onPostExecute(Throwable result) {
					if(listener != null){
						listener.onLoaded(result);
					}
					Log.d(TAG,"loading finished");
					super.onPostExecute(result);
				}
				
			};
			task.execute();
		}
	}
	
	/**
	 * Load user preference to model.
	 * @param model
	 */
	protected void init(NNModel model){
		// Refreshes all processor settings first, then applies the per-model options.
		init();
		// read weights 
		model.useRotationInvariant = context.getSharedPreferences(prefName, 0).getBoolean("userotationinvariant_key", true); 
		model.weights.speed = getFloatPref("speedweight_key", "1");
		model.weights.geometry = getFloatPref("geometryweight_key", "1");
		model.weights.size = getFloatPref("sizeweight_key", "0");
		model.weights.pressure = getFloatPref("pressureweight_key", "0");
		
		
	}
	
	/**
	 * Preferences are stored as strings and parsed. These defaults replace the field initializers,
	 * so with no stored values bottomThreshold becomes 0.55, frameSize 11 and sigmasOffset 3.39.
	 */
	protected void init(){
		// read classificator threshold
		processor.setThreshold(getFloatPref("threshold_key", "0.55"));
		// read number of training vectors
		processor.setNumberTrainingVectors(getIntPref("numbertrainingvectors_key", "10"));
		// read simplicity options
		processor.setUseSimplicityDetector(context.getSharedPreferences(prefName, 0).getBoolean("usesimplicitydetector_key", true));
		processor.setGeometryThresholdBotom(getFloatPref("geometrythresholdbotom_key", "0.1"));
		processor.setGeometryThresholdTop(getFloatPref("geometrythresholdtop_key", "1"));
		processor.setSpeedThesholdBotom(getFloatPref("speedthesholdbotom_key", "1"));
		processor.setSpeedThesholdTop(getFloatPref("speedthesholdtop_key", "20"));
		processor.setMinPoints(getIntPref("minpoints_key", "20"));
		// read consistancy options
		processor.setUseConsistancyDetector(context.getSharedPreferences(prefName, 0).getBoolean("useconsistancydetector_key", true));
		processor.setConsistancyThreshold(getFloatPref("consistancythreshold_key", "1"));
		// read adaptive learning options
		processor.setAdaptiveLearningThreshold(getFloatPref("adaptivelearningthreshold_key", "0.85"));
		this.useAdaptiveLearning = context.getSharedPreferences(prefName, 0).getBoolean("usesdaptivelearning_key", true);
		this.adaptiveLearningPeriodHours = getFloatPref("adaptivelearningperiodhours", "18");
		// read dynamic threshold options
		this.topThreshold = getFloatPref("threshold_top_key", "0.75");
		this.bottomThreshold = getFloatPref("threshold_bottom_key", "0.55");
		this.frameSize = getIntPref("threshold_frame_size_key", "11");
		sigmasOffset = getFloatPref("threshold_sigmas_offset_key", "3.39");
	}
	
	/**
	 * A stored value that is not a number makes parseFloat throw NumberFormatException; the same
	 * holds for parseInt below.
	 */
	protected float getFloatPref(String key, String def){
		return Float.parseFloat(context.getSharedPreferences(prefName, 0).getString(key, def));
	}
	
	protected int getIntPref(String key, String def){
		return Integer.parseInt(context.getSharedPreferences(prefName, 0).getString(key, def));
	}
	
	public void save(final IOnSave listener){
		Log.d(TAG,"init save");
		AsyncTask<Void,Void,Throwable> task = new AsyncTask<Void, Void, Throwable>(){

			@Override
			protected Throwable doInBackground(Void... params) {
				Throwable err = null;
				try {
					synchronized (lock) {
						// Scores are written only after backgroundProcess has added one since the
						// last save.
						if(scoresChanged){
							IOUtil.saveObject(scores, scoresFile);
							scoresChanged = false;
						}
						
						if(needSave){
							NNModel model = processor.getModel();
							// Vectors are written even before training is complete, but the model
							// text only once it is trained, so partial enrollment keeps its
							// samples but no model.
							if(model.isTrained()){
								IOUtil.saveStringToFile(modelFile, model.getTextModel(), false);
							}
							IOUtil.saveObject(processor.getUserVectors(), vectorsFile);
							// Flags are cleared only after their writes succeed; if a write
							// throws, the flag stays set and the next save tries again.
							needSave = false;
						}
					}
				} catch (Throwable e) {
					err = e;
				}
				return err;
			}
			
			@Override
			protected void onPostExecute(Throwable result) {
				if(listener != null){
					listener.onSave(result);
				}
				Log.d(TAG,"save finished");
				super.onPostExecute(result);
			}
		};
		task.execute();
	}

	public void process(final List<Data> data, final IOnProcessed processListener, final IOnBackgorundWork backgroundListener){
		// Rejects only when the processor is neither loaded nor loading. A call made during
		// loading proceeds, and its task blocks on the lock until load finishes.
		if (!this.processor.isLoaded() && !this.isLoading){
			processListener.onError(new MisigControllerException("Processor not loaded."));
		}else{
			Log.d(TAG,"init process");
			AsyncTask<Void,Void,MisigProcessorResult> task = new AsyncTask<Void, Void, MisigProcessorResult>(){

				private volatile Throwable error = null;
				private volatile SignatureData sigdata;
				@Override
				protected MisigProcessorResult doInBackground(Void... params) {
					MisigProcessorResult res = null;
					try {
						synchronized (lock) {
							// After a success, further tasks return null; with no error,
							// onPostExecute then calls neither listener.
							if(finish){
								return null;
							}
							boolean learn = false;
							if (useAdaptiveLearning){
								Date current = new Date();
								// Learning is allowed when no training date is known or when more
								// than the period has passed; for example, with 18 hours and a
								// last training 20 hours ago, 72,000,000 > 64,800,000 gives learn
								// = true.
								learn = lastDate == null || (current.getTime() - lastDate.getTime()) > adaptiveLearningPeriodHours * HOUR_PERIOD ;
							}
							sigdata = prepareVectors(data);	
							res = processor.process(sigdata, learn);
							if(res.state == MisigProcessorResult.SUCCEED){
								finish = true;
							}
						}
						
					}catch (Throwable e) {
						error = e;
					}
					return res;
				}
				
				@Override
				protected void onPostExecute(MisigProcessorResult result) {
					if(error != null){
						if(processListener != null){
							processListener.onError(error);
						}
					}else{
						Log.d(TAG,"process finished");
						if(result != null){
							// Background training and threshold update are started before the
							// listener is notified, but they run in their own task and wait for
							// the lock.
							backgroundProcess(backgroundListener, result);
							if(processListener != null){
								processListener.onProcessed(result, data, this.sigdata);
							}
						}
					}
				}
			};
			task.execute();
		}
	}

	/**
	 * Enrollment path: each sample is offered to processTrain, and the model is trained as soon as
	 * enough vectors have been collected.
	 */
	public void processTrain(final List<Data> data, final IOnProcessed processListener){
		AsyncTask<Void,Void,MisigProcessorResult> task = new AsyncTask<Void, Void, MisigProcessor.MisigProcessorResult>(){

			private volatile Throwable error = null;
			private volatile SignatureData sigdata;
			@Override
			protected MisigProcessorResult doInBackground(Void... params) {
				MisigProcessorResult res = null;
				try {
					synchronized (lock) {
						sigdata = prepareVectors(data);	
						res = processor.processTrain(sigdata);	
						// Set even when processTrain returned a simplicity or consistency error,
						// so the next save rewrites the unchanged vectors.
						needSave = true;
						// True once the vector count reaches the required number and the model is
						// still untrained, so training runs exactly on the sample that completes
						// the set.
						if(processor.needTraining()){
							processor.train();
						}
					}
				} catch (Throwable e) {
					error = e;
				}
				return res;
			}
			
			@Override
			protected void onPostExecute(MisigProcessorResult result) {
				if(error != null){
					if(processListener != null){
						processListener.onError(error);
					}
				}else{
					if(processListener != null){
						processListener.onProcessed(result, data, sigdata);
					}					
				}
			}
			
		};
		task.execute();
	}
	
	/**
	 * No-op hook.
	 * @param key
	 */
	protected void check(int key) {
	}

	protected void backgroundProcess(final IOnBackgorundWork backgroundListener, final MisigProcessorResult res){
		AsyncTask<Void,Void,Throwable> task = new AsyncTask<Void, Void, Throwable>(){
		
			@Override
			protected Throwable doInBackground(Void... params) {
				Throwable err = null;
				try {
					synchronized (lock) {
						// if need training
						if(processor.needTraining()){
							needSave = true;
							processor.train();
							// A failure to store the date is only logged, so the threshold update
							// below still runs.
							try {
								lastDate = new Date();
								IOUtil.saveObject(lastDate, dateFile); 
							} catch (Throwable e) {
								Log.e(TAG, "Unable to save date file for adaptive learning.",e);
							}
						}
						// dynamical lock threshold recalc		
						scores.add(res.probability);		
						scoresChanged = true;
						// Keeps at most MAX_RECORDS scores: at 1001 entries, index 0 is removed,
						// leaving 1000.
						if(scores.size() > MAX_RECORDS){
							scores.remove(0);
						}
						// The new threshold is computed from the bottom and top bounds, the score
						// history, the sigma offset, the current threshold and the frame size. It
						// is also stored under threshold_key, so init() reads it back on the next
						// start.
						processor.setThreshold(
							DynamicThreshold.getThreshold(bottomThreshold, topThreshold, scores.toArray(new Float[scores.size()]), sigmasOffset, processor.getThreshold(), frameSize));
						context.getSharedPreferences(prefName,0).edit().putString("threshold_key", processor.getThreshold() + "").commit();
					}
				} catch (Throwable e) {
					err = e;
				}
				return err;
			}
			
			@Override
			protected void onPostExecute(Throwable result) {
				if(backgroundListener != null){
					backgroundListener.onFinish(result);
				}
				super.onPostExecute(result);
			}
		};
		
		task.execute();
	}
	
	/**
	 * Prepare raw input hardware device data into SignatureData.
	 * @param data
	 * @return
	 */
	protected static SignatureData prepareVectors(List<Data> data) {
		// Builds parallel arrays indexed by sample order: points[0] holds x, points[1] holds y,
		// and time, pressure and size come from tNano, z and w. An empty list gives zero-length
		// arrays.
		long time[] = new long[data.size()];
		float points[][] = new float[2][data.size()];
		float pressure[] = new float[data.size()];
		float size[] = new float[data.size()];
		int j = 0;
		for (Data d : data) {
			points[0][j] = d.x;
			points[1][j] = d.y;
			time[j] = d.tNano;
			pressure[j] = d.z;
			size[j] = d.w;
			j++;
		}
		return new SignatureData(time, points, pressure, size);
	}
}
