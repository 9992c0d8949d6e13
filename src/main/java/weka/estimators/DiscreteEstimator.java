package weka.estimators;

import java.util.Random;

import weka.core.Utils;

/**
 * Simple symbolic probability estimator based on symbol counts.
 * The project's own version of this class: besides the usual members it can
 * reset its counts (init), set them at random (initAtRandom) or set them all to
 * one value (initAt), as the EM and EMA clusterers need.
 */
public class DiscreteEstimator extends Estimator implements IncrementalEstimator {

  /** for serialization */
  private static final long serialVersionUID = -5526486742612434779L;

  /** Hold the counts */
  private double[] m_Counts;

  /** Hold the sum of counts */
  private double m_SumOfCounts;

  /**
   * Constructor
   *
   * @param numSymbols the number of possible symbols (remember to include 0)
   * @param laplace if true, counts will be initialised to 1
   */
  public DiscreteEstimator(int numSymbols, boolean laplace) {
    this(numSymbols, laplace ? 1.0 : 0.0);
  }

  /**
   * Constructor
   *
   * @param nSymbols the number of possible symbols (remember to include 0)
   * @param fPrior value with which counts will be initialised
   */
  public DiscreteEstimator(int nSymbols, double fPrior) {
    m_Counts = new double[nSymbols];
    for (int i = 0; i < nSymbols; i++) {
      m_Counts[i] = fPrior;
    }
    m_SumOfCounts = fPrior * nSymbols;
  }

  /**
   * Sets every count and the sum of counts to 0.
   */
  public void init() {
    initAt(0);
  }

  /**
   * Sets each count to a uniform random number in [0, 1).
   *
   * @param random the random number generator to use
   */
  public void initAtRandom(Random random) {
    m_SumOfCounts = 0;
    for (int i = 0; i < m_Counts.length; i++) {
      m_Counts[i] = random.nextDouble();
      m_SumOfCounts += m_Counts[i];
    }
  }

  /**
   * Sets every count to the given value.
   *
   * @param v the value of every count
   */
  public void initAt(int v) {
    for (int i = 0; i < m_Counts.length; i++) {
      m_Counts[i] = v;
    }
    m_SumOfCounts = (double) v * m_Counts.length;
  }

  /**
   * Add a new data value to the current estimator.
   *
   * @param data the new data value
   * @param weight the weight assigned to the data value
   */
  public void addValue(double data, double weight) {
    m_Counts[(int) data] += weight;
    m_SumOfCounts += weight;
  }

  /**
   * Get a probability estimate for a value
   *
   * @param data the value to estimate the probability of
   * @return the estimated probability of the supplied value
   */
  public double getProbability(double data) {
    if (m_SumOfCounts == 0) {
      return 0;
    }
    return m_Counts[(int) data] / m_SumOfCounts;
  }

  /**
   * Gets the number of symbols this estimator operates with
   *
   * @return the number of estimator symbols
   */
  public int getNumSymbols() {
    return (m_Counts == null) ? 0 : m_Counts.length;
  }

  /**
   * Get the count for a value
   *
   * @param data the value to get the count of
   * @return the count of the supplied value
   */
  public double getCount(double data) {
    return m_Counts[(int) data];
  }

  /**
   * Get the sum of all the counts
   *
   * @return the total sum of counts
   */
  public double getSumOfCounts() {
    return m_SumOfCounts;
  }

  /**
   * Display a representation of this estimator
   */
  public String toString() {
    StringBuffer result = new StringBuffer("Discrete Estimator. Counts = ");
    if (m_SumOfCounts > 1) {
      for (int i = 0; i < m_Counts.length; i++) {
        result.append(" ").append(Utils.doubleToString(m_Counts[i], 2));
      }
      result.append("  (Total = ").append(Utils.doubleToString(m_SumOfCounts, 2)).append(")\n");
    } else {
      for (int i = 0; i < m_Counts.length; i++) {
        result.append(" ").append(m_Counts[i]);
      }
      result.append("  (Total = ").append(m_SumOfCounts).append(")\n");
    }
    return result.toString();
  }

  /**
   * Returns the revision string.
   *
   * @return the revision
   */
  public String getRevision() {
    return "project";
  }
}
