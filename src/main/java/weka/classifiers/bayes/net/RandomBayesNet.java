package weka.classifiers.bayes.net;

import java.util.Random;

import weka.core.Attribute;
import weka.core.FastVector;
import weka.core.Instances;
import weka.estimators.DiscreteEstimator;
import weka.estimators.Estimator;

/**
 * Random Bayesian network whose class (the hidden cluster variable) is a root, and datasets
 * sampled from it with BayesNetGenerator's forward sampling. The nodes are attributes
 * 0..nNodes-1 and the class is the last attribute. Every arc between nodes goes from a lower
 * to a higher index, so the class followed by the nodes in index order is a sampling order.
 * Network types, numbered as CompararModelos numbers them: 0 NB, 1 SNB, 2 TAN, 3 STAN, 4 FAN,
 * 5 SFAN, 6 BNET, 7 SBNET.
 */
public class RandomBayesNet extends BayesNetGenerator {

    /** type of network to generate (0 NB ... 7 SBNET) */
    int m_nNetworkType = 0;
    /** the nodes take random cardinalities from 2 to this value */
    int m_nMaxCardinality = 2;
    /** number of values of the class */
    int m_nNrOfClasses = 2;
    /** most parents among the nodes that a node gets in BNET and SBNET */
    int m_nMaxNrOfParents = 3;
    /** probability of dropping each class arc in the S- types */
    double m_fPIndependentOfC = .1;
    /** probability of dropping each tree arc in FAN and SFAN */
    double m_fPOfForest = .1;

    /** The random generator is made once, so each generateRandomNetwork gives a new network. */
    public RandomBayesNet() {
        random = new Random(m_nSeed);
    }

    /** @param nType type of network: 0 NB, 1 SNB, 2 TAN, 3 STAN, 4 FAN, 5 SFAN, 6 BNET, 7 SBNET */
    public void setNetworkType(int nType) {
        m_nNetworkType = nType;
    }

    /** @param nNodes number of nodes besides the class */
    public void setNrOfNodes(int nNodes) {
        m_nNrOfNodes = nNodes;
    }

    /** @param nMaxCardinality largest cardinality of a node (at least 2) */
    public void setmaxCardinality(int nMaxCardinality) {
        m_nMaxCardinality = nMaxCardinality;
    }

    /** @param nClasses number of values of the class */
    public void setNrOfClasses(int nClasses) {
        m_nNrOfClasses = nClasses;
    }

    /** @param nMaxParents most parents among the nodes for BNET and SBNET */
    public void setNrOfParents(int nMaxParents) {
        m_nMaxNrOfParents = nMaxParents;
    }

    /** @param nInstances number of cases each generateInstances gives */
    public void setNrOfInstances(int nInstances) {
        m_nNrOfInstances = nInstances;
    }

    /** @param p probability of dropping each class arc (SNB, STAN, SFAN, SBNET) */
    public void setP_independentOfC(double p) {
        m_fPIndependentOfC = p;
    }

    /** @param p probability of dropping each tree arc (FAN, SFAN) */
    public void setP_ofForest(double p) {
        m_fPOfForest = p;
    }

    /**
     * Makes a new network: random cardinalities, the structure of the network type and random
     * tables. The class is a parent of every node (in the S- types each class arc is dropped with
     * probability p_independentOfC); TAN adds a random tree among the nodes, FAN drops each tree
     * arc with probability p_ofForest, BNET gives each node up to nMaxParents random parents
     * among the nodes before it.
     */
    public void generateRandomNetwork() throws Exception {
        int nNodes = m_nNrOfNodes;
        int nType = m_nNetworkType / 2; // 0 NB, 1 TAN, 2 FAN, 3 BNET; odd types are the S- ones
        FastVector atts = new FastVector(nNodes + 1);
        for (int i = 0; i <= nNodes; i++) {
            int nValues = (i < nNodes) ? 2 + random.nextInt(m_nMaxCardinality - 1) : m_nNrOfClasses;
            FastVector values = new FastVector(nValues);
            for (int j = 0; j < nValues; j++)
                values.addElement("Value" + (j + 1));
            atts.addElement(new Attribute((i < nNodes) ? "Node" + (i + 1) : "Class", values));
        }
        m_Instances = new Instances("RandomNet", atts, 0);
        m_Instances.setClassIndex(nNodes);
        initStructure();

        for (int i = 0; i < nNodes; i++) {
            if (m_nNetworkType % 2 == 0 || random.nextDouble() >= m_fPIndependentOfC)
                m_ParentSets[i].addParent(nNodes, m_Instances);
            if ((nType == 1 || nType == 2) && i > 0 && (nType == 1 || random.nextDouble() >= m_fPOfForest))
                m_ParentSets[i].addParent(random.nextInt(i), m_Instances);
            if (nType == 3) {
                for (int k = random.nextInt(Math.min(i, m_nMaxNrOfParents) + 1); k > 0; ) {
                    int iParent = random.nextInt(i);
                    if (!m_ParentSets[i].contains(iParent)) {
                        m_ParentSets[i].addParent(iParent, m_Instances);
                        k--;
                    }
                }
            }
        }

        m_Distributions = new Estimator[nNodes + 1][];
        for (int i = 0; i <= nNodes; i++) {
            m_Distributions[i] = new Estimator[m_ParentSets[i].getCardinalityOfParents()];
            for (int j = 0; j < m_Distributions[i].length; j++) {
                DiscreteEstimator table = new DiscreteEstimator(m_Instances.attribute(i).numValues(), false);
                table.initAtRandom(random);
                m_Distributions[i][j] = table;
            }
        }
    }

    /**
     * Replaces m_Instances by exactly nInstances new cases sampled from the network (same header,
     * class index set).
     */
    public void generateInstances() throws Exception {
        m_Instances = new Instances(m_Instances, m_nNrOfInstances);
        super.generateInstances();
    }

    /** Sampling order: the class, then the nodes in index order. */
    int[] getOrder() {
        int[] order = new int[m_nNrOfNodes + 1];
        order[0] = m_nNrOfNodes;
        for (int i = 0; i < m_nNrOfNodes; i++)
            order[i + 1] = i;
        return order;
    }
}
