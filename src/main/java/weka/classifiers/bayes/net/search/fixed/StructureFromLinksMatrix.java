package weka.classifiers.bayes.net.search.fixed;

import weka.classifiers.bayes.BayesNet;
import weka.classifiers.bayes.net.search.SearchAlgorithm;
import weka.core.Instances;

/**
 * <!-- globalinfo-start -->
 * The structure is fixed by a matrix of arc counts: links[parent][child]
 * is the number of models that hold that arc. An arc is kept when its
 * count reaches the threshold (a count of models). There is no cap on
 * the number of parents.<br/>
 * <br/>
 * <!-- globalinfo-end -->
 */
public class StructureFromLinksMatrix extends SearchAlgorithm {

    /** arc counts, links[parent][child] */
    int [][] m_links;

    /** least count an arc needs to be kept */
    double m_threshold;

    /**
     * @param links links[parent][child] is the number of models holding that arc
     * @param threshold least count (number of models) an arc needs to be kept
     */
    public StructureFromLinksMatrix(int [][] links, double threshold) {
        m_links = links;
        m_threshold = threshold;
    }

    /**
     * Adds the arcs whose count reaches the threshold, in decreasing count
     * order, leaving out any arc that would close a cycle.
     * 
     * @param bayesNet the network
     * @param instances the data
     * @throws Exception if something goes wrong
     */
    public void buildStructure(BayesNet bayesNet, Instances instances) throws Exception {
        int nMaxCount = 0;
        for (int iParent = 0; iParent < m_links.length; iParent++) {
            for (int iChild = 0; iChild < m_links.length; iChild++) {
                nMaxCount = Math.max(nMaxCount, m_links[iParent][iChild]);
            }
        }
        for (int nCount = nMaxCount; nCount > 0 && nCount >= m_threshold; nCount--) {
            for (int iParent = 0; iParent < m_links.length; iParent++) {
                for (int iChild = 0; iChild < m_links.length; iChild++) {
                    // addArcMakesSense rejects an arc that is there already or closes a cycle
                    if (m_links[iParent][iChild] == nCount && addArcMakesSense(bayesNet, instances, iChild, iParent)) {
                        bayesNet.getParentSet(iChild).addParent(iParent, instances);
                    }
                }
            }
        }
    }
}
