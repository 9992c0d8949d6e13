package weka.classifiers;

import java.util.Random;

import weka.core.Instance;
import weka.core.Instances;

/**
 * Weka's Evaluation plus the standard deviation of the accuracy over the folds of a
 * cross-validation, and a thresholded prediction for two-class problems.
 *
 */

public class Evaluation_Extended extends Evaluation {

  /*Stores pctCorrect for each Fold of the last cross-validation*/
  protected double[] m_CrossValidation_pctCorrect;

  /**
   * Initializes all the counters for the evaluation.
   *
   * @param data set of instances to be evaluated
   * @throws Exception if the class is not defined
   */
  public Evaluation_Extended(Instances data) throws Exception {
    super(data);
  }

  /**
   * Performs a (stratified if class is nominal) cross-validation for a classifier
   * and keeps the percentage correct of each fold.
   *
   * @param classifier the classifier with any options set
   * @param data the data on which the cross-validation is to be performed
   * @param numFolds the number of folds for the cross-validation
   * @param random random number generator for randomization
   * @param forPredictionsPrinting not used
   * @throws Exception if a classifier could not be generated successfully
   */
  public void crossValidateModel(Classifier classifier, Instances data, int numFolds,
				 Random random, Object... forPredictionsPrinting) throws Exception {
    crossValidate(classifier, data, numFolds, random, false, 0);
  }

  /**
   * Cross-validation in which a case is predicted as class value 0 when
   * P(class 0 | x) >= threshold, else as class value 1.
   *
   * @param classifier the classifier with any options set
   * @param data the data on which the cross-validation is to be performed
   * @param numFolds the number of folds for the cross-validation
   * @param random random number generator for randomization
   * @param threshold the least probability of class value 0 that predicts it
   * @throws Exception if a classifier could not be generated successfully
   */
  public void crossValidateModel_withThreshold(Classifier classifier, Instances data, int numFolds,
					       Random random, double threshold) throws Exception {
    crossValidate(classifier, data, numFolds, random, true, threshold);
  }

  /*Runs the folds as Weka does and stores the pctCorrect of each one*/
  protected void crossValidate(Classifier classifier, Instances data, int numFolds,
			       Random random, boolean withThreshold, double threshold) throws Exception {

    m_CrossValidation_pctCorrect = new double[numFolds];
    // Make a copy of the data we can reorder
    data = new Instances(data);
    data.randomize(random);
    if (data.classAttribute().isNominal()) {
      data.stratify(numFolds);
    }
    for (int i = 0; i < numFolds; i++) {
      Instances train = data.trainCV(numFolds, i, random);
      setPriors(train);
      Classifier copiedClassifier = Classifier.makeCopy(classifier);
      copiedClassifier.buildClassifier(train);
      Instances test = data.testCV(numFolds, i);

      // Counts are accumulated over the folds, so the fold's share is the difference
      double prev_m_Correct = m_Correct;
      double prev_m_WithClass = m_WithClass;
      if (withThreshold) {
	for (int j = 0; j < test.numInstances(); j++) {
	  evaluateModelOnce_withThreshold(copiedClassifier, test.instance(j), threshold);
	}
      } else {
	evaluateModel(copiedClassifier, test);
      }
      m_CrossValidation_pctCorrect[i] = 100 * (m_Correct - prev_m_Correct) / (m_WithClass - prev_m_WithClass);
    }
    m_NumFolds = numFolds;
  }

  /**
   * Evaluates the classifier on one case: class value 0 is predicted when
   * P(class 0 | x) >= threshold, else class value 1.
   *
   * @param classifier the classifier, already built
   * @param instance the case to classify
   * @param threshold the least probability of class value 0 that predicts it
   * @return the predicted class value
   * @throws Exception if the case could not be classified
   */
  public double evaluateModelOnce_withThreshold(Classifier classifier, Instance instance,
						double threshold) throws Exception {

    Instance classMissing = (Instance) instance.copy();
    classMissing.setDataset(instance.dataset());
    classMissing.setClassMissing();
    double[] dist = classifier.distributionForInstance(classMissing);
    double pred = 1;
    if (dist[0] >= threshold) {
      pred = 0;
    }
    updateStatsForClassifier(makeDistribution(pred), instance);
    return pred;
  }

  /**
   * Returns the sample standard deviation of the percentage of correctly
   * classified instances over the folds of the last cross-validation.
   *
   * @return the standard deviation of the percentage correct
   */
  public final double standardDeviation() {

    double mean = 0;
    for (int i = 0; i < m_CrossValidation_pctCorrect.length; i++) {
      mean += m_CrossValidation_pctCorrect[i] / m_CrossValidation_pctCorrect.length;
    }
    double var = 0;
    for (int i = 0; i < m_CrossValidation_pctCorrect.length; i++) {
      var += Math.pow(m_CrossValidation_pctCorrect[i] - mean, 2);
    }
    return Math.sqrt(var / (m_CrossValidation_pctCorrect.length - 1));
  }
}
