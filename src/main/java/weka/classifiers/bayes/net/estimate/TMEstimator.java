package weka.classifiers.bayes.net.estimate;

import weka.classifiers.bayes.BayesNet;
import weka.classifiers.bayes.net.ParentSet;
import weka.core.Instance;
import weka.core.Instances;

/**
 * Discriminative estimator of the CPTs of a Bayesian network classifier: the
 * tables maximise the conditional log-likelihood CLL = sum over cases of
 * log P(c|x), learned with the TM algorithm. Starting from the maximum
 * likelihood tables, each iteration maximises the joint log-likelihood tilted
 * by the gradient of the marginal log-likelihood of x at the current
 * parameters; for a discrete network this is a maximum likelihood fit on the
 * current counts shifted by the observed minus the expected counts (given x)
 * of the families that contain the class. A step that would leave a count
 * below MIN_COUNT or would not raise the CLL is halved.
 */
public class TMEstimator extends SimpleEstimator {

  /** for serialization */
  static final long serialVersionUID = 3542917604283462154L;

  /** at most this many TM iterations */
  static final int MAX_ITERATIONS = 100;

  /** the iterations stop when the CLL gain is below this share of the CLL */
  static final double MIN_GAIN = 1e-6;

  /** a step is halved at most down to this size */
  static final double MIN_STEP = 1e-3;

  /** a step may not take a count below this, so no table row drifts to a zero or negative total */
  static final double MIN_COUNT = 1e-3;

  /** if true, the CLL is printed at each iteration */
  protected boolean m_bVerbose = false;

  /** CLL of the training data at the parameters of the last estimateCPTs */
  protected double m_fLogCondLikelihood;

  /** free parameters that enter P(C|X) in the network of the last estimateCPTs */
  protected int m_nDiscParameters;

  /**
   * Constructor
   */
  public TMEstimator() {
  }

  /**
   * Sets whether the CLL is printed at each iteration.
   *
   * @param bVerbose true to print the CLL at each iteration
   */
  public void setVerbose(boolean bVerbose) {
    m_bVerbose = bVerbose;
  }

  /**
   * Estimates the CPTs of the network with the TM algorithm and leaves them in
   * bayesNet.m_Distributions.
   *
   * @param bayesNet the network whose CPTs are estimated from bayesNet.m_Instances
   * @throws Exception if the tables cannot be made
   */
  public void estimateCPTs(BayesNet bayesNet) throws Exception {
    // maximum likelihood tables as the starting point
    super.estimateCPTs(bayesNet);
    Instances instances = bayesNet.m_Instances;
    m_nDiscParameters = instances.numClasses() - 1;
    for (int iAttribute = 0; iAttribute < instances.numAttributes(); iAttribute++) {
      ParentSet parentSet = bayesNet.getParentSet(iAttribute);
      if (iAttribute != instances.classIndex() && parentSet.contains(instances.classIndex())) {
        m_nDiscParameters += (instances.attribute(iAttribute).numValues() - 1)
          * parentSet.getCardinalityOfParents();
      }
    }

    double[][][] fShift = newShift(bayesNet);
    m_fLogCondLikelihood = shiftAndCLL(bayesNet, fShift);
    if (m_bVerbose) {
      System.out.println("TM iteration 0: CLL = " + m_fLogCondLikelihood);
    }
    for (int iIteration = 1; iIteration <= MAX_ITERATIONS; iIteration++) {
      double[][][] fNewShift = newShift(bayesNet);
      double fCLL = m_fLogCondLikelihood;
      boolean bImproved = false;
      for (double fStep = 1; !bImproved && fStep >= MIN_STEP; fStep /= 2) {
        if (addShift(bayesNet, fShift, fStep)) {
          fCLL = shiftAndCLL(bayesNet, fNewShift);
          bImproved = fCLL > m_fLogCondLikelihood;
          if (!bImproved) {
            addShift(bayesNet, fShift, -fStep);
            fNewShift = newShift(bayesNet);
          }
        }
      }
      if (!bImproved) {
        break;
      }
      double fGain = fCLL - m_fLogCondLikelihood;
      m_fLogCondLikelihood = fCLL;
      fShift = fNewShift;
      if (m_bVerbose) {
        System.out.println("TM iteration " + iIteration + ": CLL = " + m_fLogCondLikelihood);
      }
      if (fGain < MIN_GAIN * Math.abs(fCLL)) {
        break;
      }
    }
  } // estimateCPTs

  /**
   * Makes zero count shifts for the families that contain the class (null for
   * the other nodes), laid out as the CPTs.
   */
  double[][][] newShift(BayesNet bayesNet) {
    Instances instances = bayesNet.m_Instances;
    double[][][] fShift = new double[instances.numAttributes()][][];
    for (int iAttribute = 0; iAttribute < instances.numAttributes(); iAttribute++) {
      ParentSet parentSet = bayesNet.getParentSet(iAttribute);
      if (iAttribute == instances.classIndex() || parentSet.contains(instances.classIndex())) {
        fShift[iAttribute] = new double[parentSet.getCardinalityOfParents()]
          [instances.attribute(iAttribute).numValues()];
      }
    }
    return fShift;
  }

  /**
   * Adds to fShift the observed minus the expected counts of the families that
   * contain the class at the current CPTs, and returns the CLL of the training
   * data at the current CPTs.
   */
  double shiftAndCLL(BayesNet bayesNet, double[][][] fShift) throws Exception {
    Instances instances = bayesNet.m_Instances;
    int nClass = instances.classIndex();
    double fCLL = 0;
    for (int iInstance = 0; iInstance < instances.numInstances(); iInstance++) {
      Instance instance = instances.instance(iInstance);
      double[] fP = distributionForInstance(bayesNet, instance);
      int iObserved = (int) instance.classValue();
      fCLL += instance.weight() * Math.log(fP[iObserved]);
      for (int iClass = 0; iClass < fP.length; iClass++) {
        double fWeight = instance.weight() * ((iClass == iObserved ? 1 : 0) - fP[iClass]);
        for (int iAttribute = 0; iAttribute < instances.numAttributes(); iAttribute++) {
          if (fShift[iAttribute] != null) {
            ParentSet parentSet = bayesNet.getParentSet(iAttribute);
            int iCPT = 0;
            for (int iParent = 0; iParent < parentSet.getNrOfParents(); iParent++) {
              int nParent = parentSet.getParent(iParent);
              iCPT = iCPT * instances.attribute(nParent).numValues()
                + (nParent == nClass ? iClass : (int) instance.value(nParent));
            }
            int iValue = (iAttribute == nClass ? iClass : (int) instance.value(iAttribute));
            fShift[iAttribute][iCPT][iValue] += fWeight;
          }
        }
      }
    }
    return fCLL;
  }

  /**
   * Adds fStep times fShift to the counts of the CPTs, unless that leaves a
   * count below MIN_COUNT; returns whether it was added.
   */
  boolean addShift(BayesNet bayesNet, double[][][] fShift, double fStep) {
    for (int iAttribute = 0; iAttribute < fShift.length; iAttribute++) {
      for (int iCPT = 0; fShift[iAttribute] != null && iCPT < fShift[iAttribute].length; iCPT++) {
        DiscreteEstimatorBayes estimator = (DiscreteEstimatorBayes) bayesNet.m_Distributions[iAttribute][iCPT];
        for (int iValue = 0; iValue < fShift[iAttribute][iCPT].length; iValue++) {
          if (estimator.getCount(iValue) + fStep * fShift[iAttribute][iCPT][iValue] < MIN_COUNT) {
            return false;
          }
        }
      }
    }
    for (int iAttribute = 0; iAttribute < fShift.length; iAttribute++) {
      for (int iCPT = 0; fShift[iAttribute] != null && iCPT < fShift[iAttribute].length; iCPT++) {
        for (int iValue = 0; iValue < fShift[iAttribute][iCPT].length; iValue++) {
          bayesNet.m_Distributions[iAttribute][iCPT].addValue(iValue, fStep * fShift[iAttribute][iCPT][iValue]);
        }
      }
    }
    return true;
  }

  /**
   * Returns the conditional log-likelihood of the training data at the
   * parameters of the last estimateCPTs, unpenalised.
   *
   * @return the CLL, sum over cases of log P(c|x)
   */
  public double getLogConditionalLikelihood() {
    return m_fLogCondLikelihood;
  }

  /**
   * Returns the number of free parameters that enter P(C|X): (|C| - 1) plus,
   * for each node with the class as parent, (its values - 1) times its parent
   * configurations.
   *
   * @return the number of discriminative parameters
   */
  public int getNOfDiscriminativeParameters() {
    return m_nDiscParameters;
  }

} // class TMEstimator
