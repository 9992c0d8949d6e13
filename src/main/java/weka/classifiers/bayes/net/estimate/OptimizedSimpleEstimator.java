package weka.classifiers.bayes.net.estimate;

import weka.classifiers.bayes.BayesNet;
import weka.estimators.Estimator;

/**
 * <!-- globalinfo-start -->
 * SimpleEstimator that reserves for each node only as many conditional
 * probability tables as that node has parent configurations, instead of
 * as many as the node with the most parent configurations.<br/>
 * <br/>
 * <!-- globalinfo-end -->
 */
public class OptimizedSimpleEstimator extends SimpleEstimator {

    /**
     * initCPTs reserves space for CPTs and sets all counts to the prior,
     * one row per parent configuration of each node.
     * 
     * @param bayesNet the bayes net to initialize the CPTs for
     * @throws Exception doesn't apply
     */
    public void initCPTs(BayesNet bayesNet) throws Exception {
        bayesNet.m_Distributions = new Estimator[bayesNet.m_Instances.numAttributes()][];
        for (int iAttribute = 0; iAttribute < bayesNet.m_Instances.numAttributes(); iAttribute++) {
            int nCardinality = bayesNet.getParentSet(iAttribute).getCardinalityOfParents();
            bayesNet.m_Distributions[iAttribute] = new Estimator[nCardinality];
            for (int iParent = 0; iParent < nCardinality; iParent++) {
                bayesNet.m_Distributions[iAttribute][iParent] =
                    new DiscreteEstimatorBayes(bayesNet.m_Instances.attribute(iAttribute).numValues(), m_fAlpha);
            }
        }
    }
}
