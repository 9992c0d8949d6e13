package weka.attributeSelection;

import java.util.BitSet;

import weka.clusterers.NaiveBayesMultinomial;
import weka.core.ContingencyTables;
import weka.core.Instances;
import weka.estimators.DiscreteEstimator;

/** 
 * CFS subset evaluator whose correlations are taken from a fitted
 * NaiveBayesMultinomial clustering model instead of from training rows:
 * the clusters of the model play the role of the class values.
 * */
public class CfsSubsetEval_Model
  extends ASEvaluation
  implements SubsetEvaluator {

  /** the clustering model */
  NaiveBayesMultinomial m_model;

  /** the class index of the header */
  int m_classIndex;

  /** symmetrical uncertainty between every pair of attributes (the class included) */
  double [][] m_corr;

  /**
   * Sets the model the statistics are taken from.
   *
   * @param model the fitted NaiveBayesMultinomial model
   */
  public void setModel(NaiveBayesMultinomial model) {
    m_model = model;
  }

  /**
   * Computes the correlations from the model. The data only give the header:
   * attribute i is attribute i of the model, and the class values are its clusters.
   *
   * @param data the header, with the class set
   * @exception Exception if the model can't be read
   */
  public void buildEvaluator(Instances data) throws Exception {
    m_classIndex = data.classIndex();
    int numClusters = m_model.numberOfClusters();
    DiscreteEstimator classDist = m_model.classDistribution();
    DiscreteEstimator [][] dists = m_model.distributions();
    m_corr = new double[data.numAttributes()][data.numAttributes()];
    for (int i = 0; i < data.numAttributes(); i++) {
      if (i == m_classIndex) continue;
      int ni = data.attribute(i).numValues();
      // P(xi, c) = P(c) P(xi | c)
      double [][] joint = new double[ni][numClusters];
      for (int a = 0; a < ni; a++)
        for (int c = 0; c < numClusters; c++)
          joint[a][c] = classDist.getProbability(c) * dists[i][c].getProbability(a);
      m_corr[i][m_classIndex] = m_corr[m_classIndex][i] = ContingencyTables.symmetricalUncertainty(joint);
      for (int j = 0; j < i; j++) {
        if (j == m_classIndex) continue;
        int nj = data.attribute(j).numValues();
        // P(xi, xj) = sum over c of P(c) P(xi | c) P(xj | c)
        joint = new double[ni][nj];
        for (int a = 0; a < ni; a++)
          for (int b = 0; b < nj; b++)
            for (int c = 0; c < numClusters; c++)
              joint[a][b] += classDist.getProbability(c) * dists[i][c].getProbability(a) * dists[j][c].getProbability(b);
        m_corr[i][j] = m_corr[j][i] = ContingencyTables.symmetricalUncertainty(joint);
      }
    }
  }

  /**
   * CFS merit of a subset: the sum of the attribute-class correlations over the
   * square root of k plus twice the sum of the attribute-attribute correlations.
   *
   * @param subset the attributes of the subset
   * @return the merit, 0 for an empty subset
   */
  public double evaluateSubset(BitSet subset) {
    double num = 0, denom = 0;
    for (int i = subset.nextSetBit(0); i >= 0; i = subset.nextSetBit(i + 1)) {
      if (i == m_classIndex) continue;
      num += m_corr[i][m_classIndex];
      denom += 1;
      for (int j = subset.nextSetBit(i + 1); j >= 0; j = subset.nextSetBit(j + 1))
        if (j != m_classIndex) denom += 2 * m_corr[i][j];
    }
    if (denom == 0) return 0;
    return num / Math.sqrt(denom);
  }
}
