/*
 * Holds the model and the training vector list and decides what happens to each signature.
 * processTrain enrolls: it runs a simplicity test on the first sample and a consistency test
 * against the previous vector, then appends the vector; train() fits the model once
 * numberTrainingVectors are present. process verifies by comparing the model's probability with
 * threshold. When asked, and when the probability also beats adaptiveLearningThreshold, it swaps
 * the new vector in for the oldest and clears the model. Model, vectors and the boxed settings
 * must be set before processing; isLoaded checks only the first two.
 */
package com.dalrotia.misiglock;

import com.dalrotia.misiglock.algorithms.FeaturesVector;
import com.dalrotia.misiglock.algorithms.NNModel;
import com.dalrotia.misiglock.domain.DTWWeights;
import com.dalrotia.misiglock.domain.SignatureData;
import com.dalrotia.misiglock.simplicitydetector.SimplicityDetector;

import java.util.LinkedList;

/**
 * Another wrapper for neural network model.
 *
 */
public class MisigProcessor {
	
	public static class MisigProcessorException extends Exception{
		private static final long serialVersionUID = 1702316348907413537L;

		public MisigProcessorException(String message){
			super(message);
		}
		
	}
	
	/**
	 * SUCCEED and FAILED are verification outcomes; TRAINING means the sample joined the train
	 * set; SIMPLICITY_ERROR and CONSISTANCY_ERROR mean it was rejected during enrollment.
	 */
	public static class MisigProcessorResult{
		public static final int SUCCEED = 0;
		public static final int FAILED = 1;
		public static final int TRAINING = 2;
		public static final int SIMPLICITY_ERROR = 3;
		public static final int CONSISTANCY_ERROR = 4;
		
		public MisigProcessorResult(int state, float probability,int errorCode, int currentVectorsNum,int totalVectorsNum, boolean trainSetModified){
			super();
			this.state = state;
			this.probability = probability;
			this.errorCode = errorCode;
			this.currentVectorsNum = currentVectorsNum;
			this.totalVectorsNum = totalVectorsNum;
			this.trainSetModified = trainSetModified;
		}
		
		/**
		 * Processor state.
		 * SUCCEED - verification process succeed.
		 * FAILED - verification not succeed.
		 */
		public int state;
		
		/**
		 * If state equals SUCCEED or FAILED
		 * this field contains verification result.
		 * -1 otherwise.
		 */
		public float probability = -1;
		
		
		/**
		 * Compares the counts only; for example, 10 of 10 gives true. A verification swap keeps
		 * the count unchanged.
		 */
		public boolean isTrained(){
			return this.currentVectorsNum == this.totalVectorsNum;
		}
		
		/**
		 * If state equals SIMPLICITY_ERROR this field contains error code of the failed simplicity test.
		 * @see com.dalrotia.misiglock.simplicitydetector.SimplicityDetector
		 */
		public int errorCode = -1;
		
		/**
		 * Count of vectors in the train set.
		 */
		public int currentVectorsNum;
		
		/**
		 * Total count of signatures needed to complete training.
		 */
		public int totalVectorsNum;
		
		/**
		 * Filled only with SIMPLICITY_ERROR, from the detector's last metrics.
		 */
		public float[] simplicityMetrix;
		
		/**
		 * Stays -1 when no consistency comparison ran.
		 */
		public float consistancyDist = -1;
		
		/**
		 * Contains flag of training set modification.
		 */
		public boolean trainSetModified = false;
	}
	
	private int numberTrainingVectors = 10;
	private float threshold = 0.6f;
	/**
	 * The boxed settings start as null and must be set before processTrain, because the checks
	 * below unbox them; MisigController.init sets them.
	 */
	private Boolean useSimplicityDetector;
	private Float speedThesholdTop;
	private Float speedThesholdBotom;
	private Float geometryThresholdTop;
	private Float geometryThresholdBotom;
	private Integer minPoints;
	private float lastConsistancyDist;
	private Boolean useConsistancyDetector;
	private Float consistancyThreshold;
	private NNModel model;
	private LinkedList<FeaturesVector> userVectors;
	private float adaptiveLearningThreshold = .85f;
	/**
	 * Fixed in the constructor to geometry and speed only; kept apart from the model's own weights
	 * and used only for the consistency check.
	 */
	private DTWWeights consistancyweights = new DTWWeights();
	
	public MisigProcessor(){
		this.consistancyweights.geometry = 1;
		this.consistancyweights.pressure = 0;
		this.consistancyweights.size = 0;
		this.consistancyweights.speed = 1;	
	}
	
	/**
	 * Method for process verification signature.
	 * @param signature verification signature
	 * @param updateTrainSet if true and probability better than adaptive learning threshold, signature will be added to train set.
	 * @return {@link MisigProcessorResult}
	 * @throws MisigProcessorException 
	 */
	public MisigProcessorResult process(SignatureData signature, boolean updateTrainSet) throws MisigProcessorException{
		if (!this.isTrained()){
			throw new MisigProcessorException("Cannot process signature with untrained model.");
		}
		
		// Guards against a model trained on a different vector count than the list it is scored
		// against.
		if (this.model.getTrainSetLength() != this.userVectors.size()){
			throw new MisigProcessorException("Model train set size not equal to actual train set size.");
		}
		
		FeaturesVector vector = this.model.getVector(signature);
		boolean trainSetModified = false;
		MisigProcessorResult result;
		float prob = this.model.predictProbability(vector, this.userVectors);
		// The comparison is strict, so a probability exactly equal to the threshold fails.
		if (prob > this.threshold){
			if (updateTrainSet && prob > this.adaptiveLearningThreshold){
				// training other train set
				this.userVectors.add(vector);
				// Adding the newest vector and removing the oldest keeps the size constant (10
				// becomes 11, then 10 again), so isTrained and the length check above still hold.
				this.userVectors.remove(0);
				trainSetModified = true;
				this.model.clear();
			}
			result = new MisigProcessorResult(MisigProcessorResult.SUCCEED,prob,-1,this.userVectors.size(),this.numberTrainingVectors, trainSetModified);
		}else{
			result = new MisigProcessorResult(MisigProcessorResult.FAILED,prob,-1,this.userVectors.size(),this.numberTrainingVectors, trainSetModified);
		}
		return result;
	}

	/**
	 * Method for process training signature.
	 * @param signature 
	 * @return {@link MisigProcessorResult}
	 * @throws MisigProcessorException 
	 */
	public MisigProcessorResult processTrain(SignatureData signature) throws MisigProcessorException {
		// Enrollment is refused once the model is trained.
		if (this.isTrained()){
			throw new MisigProcessorException("Cannot add training signature to already trained model.");
		}
		// simplicity test
		MisigProcessorResult result = isSignatureSimple(signature);
		if (result != null){
			return result;
		}else{
			FeaturesVector vector = this.model.getVector(signature);
			// consistancy detect
			this.lastConsistancyDist = -1;
			result = isSignatureConsistant(vector);	
			if(result != null){
				return result;
			}else{
				this.userVectors.add(vector);
				result = new MisigProcessorResult(MisigProcessorResult.TRAINING,-1,-1, this.userVectors.size(),this.numberTrainingVectors, true);
				result.consistancyDist = this.lastConsistancyDist;
			}			
		}
		return result;
	}

	public void train(){
		this.model.train(this.userVectors);
	}
	
	protected MisigProcessorResult isSignatureSimple(
			SignatureData signature) {
		MisigProcessorResult result = null;
		// Only the first enrollment sample is tested, and only when enabled; an errorCode above 0
		// rejects it.
		if (this.userVectors.size() == 0 && this.useSimplicityDetector){
			SimplicityDetector simplicityDetector = new SimplicityDetector(this.minPoints, this.speedThesholdTop, this.speedThesholdBotom
					,this.geometryThresholdTop, this.geometryThresholdBotom);
			int errorCode = simplicityDetector.validate(signature.points[0], signature.points[1]);
			if(errorCode > 0){
				result = new MisigProcessorResult(MisigProcessorResult.SIMPLICITY_ERROR, -1, errorCode, this.userVectors.size(),this.numberTrainingVectors, false);
				result.simplicityMetrix = simplicityDetector.getLastMetrix();
			}
		}
		return result;
	}

	protected MisigProcessorResult isSignatureConsistant(FeaturesVector vector) {
		MisigProcessorResult result = null;
		// Each sample after the first is compared with the last accepted vector. It is accepted
		// only when the distance is strictly below the threshold; with threshold 1, a distance of
		// 0.8 passes, while 1.0 or NaN is rejected.
		if (this.userVectors.size() != 0 && this.userVectors.size() < this.numberTrainingVectors && this.useConsistancyDetector){
			float dist = this.model.getDist(vector,this.userVectors.get(this.userVectors.size()-1), this.consistancyweights);
			this.lastConsistancyDist = dist;
			if(!(this.consistancyThreshold > dist)){
				result = new MisigProcessorResult(MisigProcessorResult.CONSISTANCY_ERROR, -1, -1, this.userVectors.size(),this.numberTrainingVectors, false);
				result.consistancyDist = dist;
			}
		}
		return result;
	}
	
	/**
	 * Differs from needTraining only in the model's trained flag, so the two are never both true.
	 */
	public boolean isTrained(){
		return this.userVectors != null 
				&& this.model != null
				&& this.userVectors.size() >= this.numberTrainingVectors
				&& this.model.isTrained();
	}

	public boolean needTraining(){
		return this.userVectors != null 
				&& this.model != null
				&& this.userVectors.size() >= this.numberTrainingVectors
				&& !this.model.isTrained();
	}
	
	public int getNumberTrainingVectors() {
		return numberTrainingVectors;
	}

	public void setNumberTrainingVectors(int numberTrainingVectors) {
		this.numberTrainingVectors = numberTrainingVectors;
	}

	public float getThreshold() {
		return threshold;
	}

	public void setThreshold(float threshold) {
		this.threshold = threshold;
	}

	public Boolean getUseSimplicityDetector() {
		return useSimplicityDetector;
	}

	public void setUseSimplicityDetector(Boolean useSimplicityDetector) {
		this.useSimplicityDetector = useSimplicityDetector;
	}

	public Integer getMinPoints() {
		return minPoints;
	}

	public void setMinPoints(Integer minPoints) {
		this.minPoints = minPoints;
	}

	public Float getSpeedThesholdTop() {
		return speedThesholdTop;
	}

	public void setSpeedThesholdTop(Float speedThesholdTop) {
		this.speedThesholdTop = speedThesholdTop;
	}

	public Float getSpeedThesholdBotom() {
		return speedThesholdBotom;
	}

	public void setSpeedThesholdBotom(Float speedThesholdBotom) {
		this.speedThesholdBotom = speedThesholdBotom;
	}

	public Float getGeometryThresholdTop() {
		return geometryThresholdTop;
	}

	public void setGeometryThresholdTop(Float geometryThresholdTop) {
		this.geometryThresholdTop = geometryThresholdTop;
	}

	public Float getGeometryThresholdBotom() {
		return geometryThresholdBotom;
	}

	public void setGeometryThresholdBotom(Float geometryThresholdBotom) {
		this.geometryThresholdBotom = geometryThresholdBotom;
	}

	public Float getConsistancyThreshold() {
		return consistancyThreshold;
	}

	public void setConsistancyThreshold(Float consistancyThreshold) {
		this.consistancyThreshold = consistancyThreshold;
	}

	public Boolean getUseConsistancyDetector() {
		return useConsistancyDetector;
	}

	public void setUseConsistancyDetector(Boolean useConsistancyDetector) {
		this.useConsistancyDetector = useConsistancyDetector;
	}

	public LinkedList<FeaturesVector> getUserVectors() {
		return userVectors;
	}

	public void setUserVectors(LinkedList<FeaturesVector> userVectors) {
		this.userVectors = userVectors;
	}

	public NNModel getModel() {
		return model;
	}

	public void setModel(NNModel model) {
		this.model = model;
	}

	/**
	 * Only requires both references to be set; an empty vector list counts as loaded.
	 */
	public boolean isLoaded() {
		return this.model != null && this.userVectors != null ;
	}

	public float getAdaptiveLearningThreshold() {
		return adaptiveLearningThreshold;
	}

	public void setAdaptiveLearningThreshold(float adaptiveLearningThreshold) {
		this.adaptiveLearningThreshold = adaptiveLearningThreshold;
	}
	

}
