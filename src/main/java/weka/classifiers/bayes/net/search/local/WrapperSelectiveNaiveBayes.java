package weka.classifiers.bayes.net.search.local;

import java.io.PrintStream;
import java.util.Random;

import weka.classifiers.Evaluation;
import weka.classifiers.bayes.BayesNet;
import weka.classifiers.bayes.net.search.SearchAlgorithm;
import weka.core.Instances;

/**
 * <!-- globalinfo-start -->
 * Selective naive Bayes found by a wrapper: greedy forward selection of attributes,
 * each candidate subset scored by the k-fold cross-validated accuracy of a naive Bayes.
 * The search stops when no attribute improves the accuracy. The network is left with
 * only the selected attributes and the class (bayesNet.m_Instances is replaced).<br/>
 * <br/>
 * <!-- globalinfo-end -->
 *
 */
public class WrapperSelectiveNaiveBayes extends SearchAlgorithm {

    /** for serialization */
    static final long serialVersionUID = 1L;

    /** number of folds of the cross-validation that scores each subset */
    int m_nNumFolds;

    /** log of the steps of the search, null for none */
    transient PrintStream m_Log;

    /**
     * @param numFolds number of folds of the cross-validation that scores each subset
     */
    public WrapperSelectiveNaiveBayes(int numFolds) {
        this(numFolds, null);
    }

    /**
     * @param numFolds number of folds of the cross-validation that scores each subset
     * @param log stream that gets each step and the final subset
     */
    public WrapperSelectiveNaiveBayes(int numFolds, PrintStream log) {
        m_nNumFolds = numFolds;
        m_Log = log;
    }

    /**
     * Selects the attributes, replaces bayesNet.m_Instances by the selected attributes
     * plus the class, and makes the class the parent of each of them.
     *
     * @param bayesNet the network
     * @param instances the data to learn from
     * @throws Exception if a naive Bayes could not be cross-validated
     */
    public void buildStructure(BayesNet bayesNet, Instances instances) throws Exception {

        boolean[] selected = new boolean[instances.numAttributes()];
        double bestAccuracy = accuracy(bayesNet, instances, selected);
        if (m_Log != null) {
            m_Log.println("Accuracy with no attributes: " + bestAccuracy);
        }

        // add the attribute that most improves the accuracy, while one does
        boolean improved = true;
        while (improved) {
            improved = false;
            int bestAttribute = -1;
            for (int iAttribute = 0; iAttribute < instances.numAttributes(); iAttribute++) {
                if (!selected[iAttribute] && iAttribute != instances.classIndex()) {
                    selected[iAttribute] = true;
                    double accuracy = accuracy(bayesNet, instances, selected);
                    selected[iAttribute] = false;
                    if (accuracy > bestAccuracy) {
                        bestAccuracy = accuracy;
                        bestAttribute = iAttribute;
                    }
                }
            }
            if (bestAttribute >= 0) {
                selected[bestAttribute] = true;
                improved = true;
                if (m_Log != null) {
                    m_Log.println("Added " + instances.attribute(bestAttribute).name() + ", accuracy: " + bestAccuracy);
                }
            }
        }

        Instances selectedInstances = selectAttributes(instances, selected);
        if (m_Log != null) {
            m_Log.print("Selected attributes:");
            for (int iAttribute = 0; iAttribute < selectedInstances.numAttributes(); iAttribute++) {
                if (iAttribute != selectedInstances.classIndex()) {
                    m_Log.print(" " + selectedInstances.attribute(iAttribute).name());
                }
            }
            m_Log.println();
        }

        // the network keeps only the selected attributes, with the class as their parent
        bayesNet.m_Instances = selectedInstances;
        bayesNet.initStructure();
        for (int iAttribute = 0; iAttribute < selectedInstances.numAttributes(); iAttribute++) {
            if (iAttribute != selectedInstances.classIndex()) {
                bayesNet.getParentSet(iAttribute).addParent(selectedInstances.classIndex(), selectedInstances);
            }
        }
    }

    /** cross-validated accuracy of a naive Bayes on the selected attributes */
    double accuracy(BayesNet bayesNet, Instances instances, boolean[] selected) throws Exception {
        Instances data = selectAttributes(instances, selected);
        BayesNet nb = new BayesNet();
        nb.setSearchAlgorithm(new weka.classifiers.bayes.net.search.fixed.NaiveBayes());
        nb.setEstimator(bayesNet.getEstimator());
        Evaluation ev = new Evaluation(data);
        // the same folds for every subset
        ev.crossValidateModel(nb, data, m_nNumFolds, new Random(1));
        return ev.pctCorrect();
    }

    /** copy of the data with the selected attributes and the class, in their order */
    Instances selectAttributes(Instances instances, boolean[] selected) {
        Instances data = new Instances(instances);
        for (int iAttribute = instances.numAttributes() - 1; iAttribute >= 0; iAttribute--) {
            if (!selected[iAttribute] && iAttribute != instances.classIndex()) {
                data.deleteAttributeAt(iAttribute);
            }
        }
        return data;
    }
}
