package weka.classifiers;

import java.util.Random;

import weka.classifiers.bayes.BayesNet;
import weka.core.Instance;
import weka.core.Instances;
import weka.core.Utils;

/**
 * Evaluate Multi-Class Bayesian Certain output classifiers.
 *
 */

public class Evaluation_MultiClassBnet {


  /*
   * Number of values of the class attribute in the problem
   * */
  protected int m_NumClasses;
  protected int m_NumClassesAttr;
  protected int m_FirstClass; /*It Stores the column index of the first un-observed variable*/
  protected int m_NumFolds;
  protected double[] m_Incorrect;
  protected double[] m_Correct;
  protected double m_WithClass;
  protected double[] std;
  protected double[][] m_CrossValidation_pctCorrect; /*Stores pctCorrect for each Fold and each cpc*/
  
  /**
   * The confusion matrix (class x predicted class).
   */
  protected double[][][] m_ConfusionMatrix;
  
  /**
   * Initializes all the counters for the evaluation.
   *
   * @param data set of instances to be evaluated
   * @throws Exception if the class is not nominal
   */
  public Evaluation_MultiClassBnet(Instances data) throws Exception {
    this(data, null);
  }

  /**
   * Initializes all the counters for the evaluation and also takes a
   * cost matrix as parameter.
   *
   * @param data set of instances to be evaluated
   * @param costMatrix the cost matrix for the evaluation (not used)
   * @throws Exception if the class is not nominal
   */
  public Evaluation_MultiClassBnet(Instances data, CostMatrix costMatrix) throws Exception {
  	
  	m_NumClasses = data.numClasses(); /*number of values of the class variable in the .arff file*/
  	// Every column from the class index to the last one is a class column; with 10 attributes and
  	// class index 7 there are 3.
  	m_NumClassesAttr = (data.numAttributes()-data.classIndex()); /*number of columns with class attributes: (HLA-A, HLA-B,..., HLA-G. All of them are considered attributes, not class variables, despite its values)*/
  	m_FirstClass = data.classIndex(); /*It Stores the column index of the first un-observed variable*/
  	m_NumFolds = 1;

  	/*Pseudo class[i]_attribute Stores pctCorrect for each attribute class,  i = 0,..., m_NumClassesAttr*/
  	m_Correct = new double[m_NumClassesAttr+1]; /*number of class attributes successfully predicted by every Fold*/
  	// These arrays have one more slot than there are class columns: slot i covers instances with
  	// at least i correct columns, from 0 to all.
  	m_Incorrect = new double[m_NumClassesAttr+1]; /*number of class attributes wrongly predicted by every Fold*/
	std = new double[m_NumClassesAttr+1];
	m_ConfusionMatrix = new double[m_NumClassesAttr][][]; /*actual x predicted, for each class attribute*/
	for (int i=0; i<m_NumClassesAttr; i++)
		m_ConfusionMatrix[i] = new double[data.attribute(m_FirstClass+i).numValues()][data.attribute(m_FirstClass+i).numValues()];
  	
    // The check runs after the arrays are built, so a failing call has already done that work.
    if (!data.classAttribute().isNominal())
    	throw new Exception("Not nominal class: Evaluation_MultiClassBnet only deal with nominal class values");
  }
  

	/**
	 * Returns a copy of the confusion matrix
	 *
	 * @return the confusion matrix as a table
	 */
	public double[][][] confusionMatrix(){
		double[][][] newMatrix = new double[m_NumClassesAttr][][];
		
		for (int i=0; i<m_NumClassesAttr; i++){
			newMatrix[i] = new double[m_ConfusionMatrix[i].length][];
			for (int j=0; j<m_ConfusionMatrix[i].length; j++){
				newMatrix[i][j] = new double[m_ConfusionMatrix[i][j].length];
				System.arraycopy(m_ConfusionMatrix[i][j], 0, newMatrix[i][j], 0, m_ConfusionMatrix[i][j].length);
			}//for j
		}//for i
		return newMatrix;
	}//method

  /**
   * Performs a cross-validation of a multi-class-certain output classifier on a 
   * set of instances and prints the results to System.out.
   *
   * @param classifier a copy of the classifier to evaluate
   * @param data the data to evaluate on
   * @param numFolds the number of folds for the cross-validation
   * @param random a random number generator for random selection of the
   * cross-validation folds in the instances
   * @throws Exception if a classifier could not be generated successfully
   * 
   * Global Result in m_CrossValidation_PctCorrect[]
   */
  public void crossValidateModel(Classifier classifier,
				 Instances data, int numFolds, Random random) throws Exception {
	          
	// m_Correct and m_WithClass are never reset between folds, so each fold's share is the running
	// total minus the total at the end of the previous fold.
	double [] prev_m_Correct = new double[m_NumClassesAttr+1]; /*Store total correctly predicted attributes for the previous fold*/
	double prev_m_WithClass=0; /*Store total attributes for the previous fold*/

    // Entries are fractions from 0 to 1, not percentages. Column 0 is always 1 when the fold
    // counted any weight.
    m_CrossValidation_pctCorrect = new double[numFolds][m_NumClassesAttr+1]; /*Stores pctCorrect for each Fold and each cpc*/
    
    // Make a copy of the data we can reorder
    data = new Instances(data); /*re-Generates the dataset*/ 
    // Shuffling and then stratifying before trainCV and testCV gives random folds that keep the
    // class proportions.
    data.randomize(random);
    if (data.classAttribute().isNominal()) { 
    	data.stratify(numFolds);
    }
    // One copy is rebuilt on every fold, so each buildClassifier call replaces the previous model.
    Classifier copiedClassifier = Classifier.makeCopy(classifier); /*Generates 1-CPC classifier (But always being built respecting data) */
    // Build the new training data
    for (int i = 0; i < numFolds; i++) {
      Instances train = data.trainCV(numFolds, i, random); /*Generates the i-Fold training dataset*/
      copiedClassifier.buildClassifier(train); /*Constructs the classifier with data*/
      Instances test = data.testCV(numFolds, i); /*Generates the i-Fold test dataset*/
      
      //Evaluate the model in test dataset
      evaluateModel(copiedClassifier, test); /*We get m_Correct and m_WithClass acumulated counts*/

      for (int j=0; j <= m_NumClassesAttr; j++ ){ /*Gets pctCorrect for each cpc :*/
      	 // If fold 1 ends with m_Correct[2] at 20 and fold 2 ends with it at 41 and 100 more
      	 // weight, fold 2 gets 21/100. If a whole fold has a missing class, the denominator is 0
      	 // and the entry is NaN.
      	 m_CrossValidation_pctCorrect[i][j]= ( m_Correct[j]-prev_m_Correct[j] ) /* Num Correctly Predicted Attributes (0,1,..., m_NumClassesAttr) */ 
      	/ ( m_WithClass-prev_m_WithClass); /* Num Total Attributes */ 
      	
      	prev_m_Correct[j]= m_Correct[j];
      } /*for*/
      
      prev_m_WithClass= m_WithClass; /*updates m_WithClass Count*/

    } //for i
    
    /*Computes mean pctCorrect and std for each class attribute*/
    m_NumFolds = numFolds;
    
    double [] m_pct = new double[m_NumClassesAttr+1]; /*mean*/    
    
    for (int i=0; i <= m_NumClassesAttr; i++){ /* Mean for attribute i*/
    	for (int j=0; j < numFolds; j++){   		
    		m_pct[i]+= m_CrossValidation_pctCorrect[j][i];
    	} /*for j*/
    	m_pct[i]/= numFolds;
    } /*for i*/
    
    double [] var = new double[m_NumClassesAttr+1]; /*variance*/
    for (int i=0; i < numFolds; i++){   		
	    for (int j=0; j <= m_NumClassesAttr; j++){
	    	var[j]+= Math.pow((m_CrossValidation_pctCorrect[i][j]-m_pct[j]), 2);
	    } /*for j*/
    } /*for i*/

    for (int j=0; j <= m_NumClassesAttr; j++){
    	// This divides by numFolds-1 (sample variance), so a single fold gives 0/0 and a NaN
    	// deviation.
    	var[j]/= numFolds-1; 
    	std[j]= Math.sqrt(var[j]);
    }/*for attr i*/    
    		  
  } /*Method*/

  /**
   * Performs a (stratified if class is nominal) cross-validation 
   * for a classifier on a set of instances.
   *
   * @param classifierString a string naming the class of the classifier
   * @param data the data on which the cross-validation is to be 
   * performed 
   * @param numFolds the number of folds for the cross-validation
   * @param options the options to the classifier. Any options
   * @param random a random number generator for random selection of the
   * cross-validation folds in the instances
   * @throws Exception if a classifier could not be generated successfully
   */
  public void crossValidateModel(String classifierString, Instances data, int numFolds, 
				 String[] options, Random random) throws Exception{
  
    crossValidateModel(Classifier.forName(classifierString, options),
		       data, numFolds, random);
  }


  /**
   * Evaluates a classifier on each instance of a dataset and prints the
   * mean predicted value of every class attribute.
   */
  public double[][] evaluateModel(Classifier classifier, Instances data) throws Exception { /*takes Eval_instance_once fo each instance*/ 
    
    // Each row holds the predicted value index for every class column; a missing prediction is NaN
    // and makes that column's printed mean NaN.
    double[][] predictions = new double[data.numInstances()][m_NumClassesAttr]; /*Predicted and actual values for each instance*/
    double[] sumPredictions = new double[m_NumClassesAttr]; /*Sum of predicted attributes throw every instance*/
    /* For each instance (record) in the data set*/
    for (int i=0; i < data.numInstances(); i++) {
      /*predictions store the value predicted of every class attribute (Predicted_class) for each instance*/
      predictions[i]=evaluateModelOnce(classifier, data.instance(i)); /* data.instance(i) = record (row) with attribute (class and non-class) values for i (instance) */ 
	  		for (int j=0; j<predictions[i].length; j++){
	  			sumPredictions[j]+= predictions[i][j];
	  		} /*for class_attribute*/
		  
	} //for instance
    
    // Means are printed comma-separated, and the last one is printed without a trailing comma.
    for (int j=0; j<sumPredictions.length-1; j++){
    	System.out.print(sumPredictions[j]/data.numInstances() +", " );
    } 
    System.out.println(sumPredictions[sumPredictions.length-1]/data.numInstances() );
    
    return predictions;
  }
  

public double[] evaluateModelOnce(Classifier classifier, Instance instance) throws Exception{ /*Applied to each instance*/  
	Instances copiedData;
	// The instance is evaluated against its own copy of the dataset, so changing the class index
	// here leaves the caller's dataset as it was.
	copiedData = new Instances(instance.dataset()); /*a Deep copy of Dataset x*/
	Instance classMissing;
	
	double[][] dist = new double[m_NumClassesAttr][]; /* Array of ProbsDistribution [0..m_NumClassesAttr] of classData_y_i = class(i) */
	double[] dist_aux;
	double[] pred = new double[m_NumClassesAttr]; /* Array of [0..m_NumClassesAttr] classValue with Max. Probability of data_y_i = max_value(mu, sigma...) */
	
	// Start modifying the instance in order to calculate p(class_i|Data_aux)...(class_i_Attr|Data)
	for (int i=0; i<m_NumClassesAttr; i++){
		/*Evaluate P(y_i|X=instance)*/
		classMissing=(Instance) instance.copy(); /*Copy (deep copy) of the record calling the method (currently, "x")*/
			/*Modifies the column index of classes*/
		copiedData.setClassIndex(m_FirstClass+i);
		// A BayesNet answers for the class index of its own training header, so it is moved too.
		if (classifier instanceof BayesNet)
			((BayesNet) classifier).m_Instances.setClassIndex(m_FirstClass+i);
			
		/*Create new values for class(i) (y_i)*/
		classMissing.setDataset(copiedData); 
		// setDataset has to come first, because which value is set missing depends on the copy's
		// class index. Only column i is hidden; the other class columns keep their observed
		// values.
		classMissing.setClassMissing(); /* Replace Record ClassAttribute y_i Value --> '?' */
	  
		/*This array returns the probability of all values that the variable class can take for the instance calling the procedure*/
		dist_aux = classifier.distributionForInstance(classMissing);
		
		/*Gets the class value (ie, 1...m) of the complete instance maximizing P(y_i&Data)*/
		pred[i] = Utils.maxIndex(dist_aux);
			// An all-zero distribution still yields index 0 from maxIndex, so it is turned into a
			// missing prediction.
			if (dist_aux[(int)pred[i]]<=0)
				pred[i]= Instance.missingValue();
	  
	  	dist[i]=dist_aux;
	  	  
	} /*evaluation for m_NumClassesAttr distributions dist[i], i=1..m_NumClassesAttr
	   Pred_y[i] contains m_NumClassesAttr classValues predicted maximizing prob(y_i&Data), such that y_i= pred_y[i]*/
	if (classifier instanceof BayesNet)
		((BayesNet) classifier).m_Instances.setClassIndex(m_FirstClass);
	
	updateStatsForClassifier(dist, instance);

	return pred;
}
	  

  /**
   * Returns the number of instances included in the evaluation.
   *
   * @return the number of instances included.
   */
  public final double numInstances() {
    
    // This is the summed weight of counted instances, not a row count.
    return m_WithClass;
  }


  /**
   * Returns the number of incorrectly classified instances for each cpc number.
   *
   * @return the number of incorrectly classified instances for each cpc number.
   */
  public final double[] incorrect()  {
    return m_Incorrect;
  }


  /**
   * Returns the percentage of instances incorrectly classified (error rate).
   *
   * @return the percent of incorrect instances (between 0 and 100) for a
   * a certain class
   */
  public final double pctIncorrect(int num_cpc) {
    
    // Returns a value from 0 to 100, while pctCorrect() without an argument returns a fraction
    // from 0 to 1.
    return 100 * m_Incorrect[num_cpc] / m_WithClass;
  }

  /**
   * Returns the percentage of instances correctly classified (accuracy).
   *
   * @return the percent of correct instances (between 0 and 100)
   * for a certain Multi-class-certain output
   */
  public final double pctCorrect(int num_cpc) {
    
    return 100 * m_Correct[num_cpc] / m_WithClass;
  }

  /**
   * Returns the number of instances correctly classified (accuracy).
   *
   * @return the number of correctly classified instances
   * for a cpc
   */
  public final double correct(int num_cpc) {
    
    return m_Correct[num_cpc];
  }

	/**
	 * Returns the estimated standard deviation of the percentage
	 * of correctly classified instances of all attributes.
	 *
	 * @return the standard deviation of correctly classified instances
	 *
	 * */
	public final double[] standardDeviation() {
		// Only crossValidateModel fills this array; before that it is all zeros.
		return std;
	} 
	
	
	
	/**
	 * Returns the accuracy coefficient for all cpc and for each fold.
	 *
	 * @return the accuracy coefficient
	 */
	public double [][] pctCorrect_perFold() throws Exception {
		// This field stays null until crossValidateModel runs.
		if(m_CrossValidation_pctCorrect == null){
			 throw new Exception("The model must be cross-validated before obtaining the pctCorrect for each fold");
		}
		
		return m_CrossValidation_pctCorrect;  /* Stores pctCorrect for each Fold and each cpc*/
	}
	
	
	/**
	 * Return the accuracy coeficients for each class attribute (class, HLA-A,...,HLA-G, etc)
	 *
	 */
	public double[] pctCorrect() throws Exception{
		
		if(m_CrossValidation_pctCorrect == null){
			 throw new Exception("The model must be cross-validated before obtaining the pctCorrect for each fold");
		}
		
		/*Computes the overall proportion of correct predictions for each class attribute*/
		double [] pct= new double[m_Correct.length];
		for (int i=0; i < m_Correct.length; i++){
			// This is the fraction over all folds together, taken from the accumulated totals.
			pct[i]= m_Correct[i]/m_WithClass;
		}
		
		return pct;  /* Stores pctCorrect for each attribute*/
	}

  /**
   * Updates all the statistics about a classifiers performance for 
   * the current test instance.
   *
   * @param predictedDistribution the probabilities assigned to each class pair (y_i)
   * @param instance the instance to be classified
   */
	protected void updateStatsForClassifier(double[][] predictedDistribution,
					Instance instance) 
	throws Exception {
		boolean iClsMissing=false;
		
		/*Note that m_Correct[i], i=0...m_NumClassesAttr accumulates the weight of instances with at least i class attributes correctly predicted (so far)*/ 
		int num_CorrectPredictedClasses=0;
		
		for (int currentClass=0; currentClass < m_NumClassesAttr; currentClass++){
			
			// Assumes the class columns are contiguous and run from the instance's class index to
			// the end.
			int currentClassIndex= currentClass + instance.classIndex();
			// A missing value is NaN, and (int)NaN is 0, so such an instance is skipped below.
			int actualClass = (int)instance.value(currentClassIndex); /*index of the actual value of the class attribute*/	
		  
			int predictedClass=-1;
			double predictedProb=0;
			// The strict > starting from 0 keeps the lowest index on ties. An all-zero
			// distribution leaves -1, which never matches.
			for (int i=0; i < predictedDistribution[currentClass].length;i++){
				if (predictedDistribution[currentClass][i] > predictedProb){
					predictedClass=i;
					predictedProb= predictedDistribution[currentClass][i];
				}
			}
			
			// The instance is skipped when any of its class columns is missing.
			if (instance.isMissing(currentClassIndex)) {
				iClsMissing = true;
			}
			if (!iClsMissing && predictedClass >= 0)
				m_ConfusionMatrix[currentClass][actualClass][predictedClass] += instance.weight();
			
			if (predictedClass == actualClass) {
				num_CorrectPredictedClasses++;
			}
	
		} /*for Class_i_Attribute <m_NumClassesAttr>*/
	
		if (!iClsMissing) {
			m_WithClass += instance.weight();
	
			/*Updates m_Correct[] counts*/
			for (int i=0; i<=num_CorrectPredictedClasses; i++){
				m_Correct[i]+= instance.weight();
			}
			for (int i=num_CorrectPredictedClasses+1; i<=m_NumClassesAttr; i++){
				m_Incorrect[i]+= instance.weight();
			}
		}
	} /*method*/
  
}
