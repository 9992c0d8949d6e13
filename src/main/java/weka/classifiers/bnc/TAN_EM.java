package weka.classifiers.bnc;

import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Random;

import jbnc.dataset.AttributeSpecs;
import jbnc.dataset.DatasetInt;
import jbnc.util.FrequencyCalc_EM;
import weka.Classifies;
import weka.classifiers.Classifier;
import weka.core.Attribute;
import weka.core.Instance;
import weka.core.Instances;
import weka.core.Utils;
import weka.estimators.DiscreteEstimator;

/**
 * Clustering with a TAN structure learned by EM. The hidden cluster node is a parent of every
 * attribute, and the attributes form a tree. Each EM iteration takes the expected counts
 * N(c), N(xi,c) and N(xi,xj,c) from FrequencyCalc_EM, chooses the tree that maximises the
 * conditional mutual information I(Xi;Xj|C) and estimates P(c) and P(xi|c,parent) with a
 * Laplace correction. The data has no class attribute.
 */
public class TAN_EM extends Classifier implements Classifies {

    /** Plain EM from one random start */
    public static final int EM = 0;
    /** EM restarted m_iterations times, keeping the restart with the best log-likelihood */
    public static final int multiStart_EM = 1;

    /** Max number of iterations in the EM loop */
    private int m_max_iterations = 100;

    /** Number of clusters (states of the hidden node) */
    private int m_num_clusters;

    /** Number of attributes in the learning data set */
    private int m_num_attribs;

    /** Loglik of the current model */
    private double m_loglikely;

    private Random m_rr;

    /** The number of times the model is restarted */
    int m_iterations;

    /** The learning method: EM or multiStart_EM */
    int m_learning_method = EM;

    /** The dataset and its cases as jBNC rows */
    private Instances m_theInstances;
    private DatasetInt m_dataset;

    /** Parent of each attribute in the tree, -1 for the root */
    protected int m_parent[];

    /**
     * P(xi | c, parent): row parentValue*m_num_clusters + c of attribute i (the root has one
     * row per cluster)
     */
    protected DiscreteEstimator m_Distributions[][];
    protected DiscreteEstimator m_ClassDistribution;

    /**
     * Creates the model with the given number of clusters.
     *
     * @param num_clusters number of states of the hidden cluster node
     */
    public TAN_EM(int num_clusters){
        m_num_clusters = num_clusters;
        m_rr = new Random((new GregorianCalendar()).getTimeInMillis());
    }

    /**
     * Learns the structure and the tables from data without a class attribute.
     *
     * @param instances the nominal data, every attribute observed
     * @throws Exception if the learning fails
     */
    public void buildClassifier(Instances instances) throws Exception{
        m_theInstances = instances;
        m_num_attribs = instances.numAttributes();

        // The cases as jBNC rows of state indices, the form FrequencyCalc_EM counts.
        m_dataset = new DatasetInt();
        m_dataset.names = new AttributeSpecs[m_num_attribs];
        for(int iAtt=0; iAtt<m_num_attribs; iAtt++){
            Attribute att = instances.attribute(iAtt);
            String states[] = new String[att.numValues()];
            for(int iVal=0; iVal<states.length; iVal++)
                states[iVal] = att.value(iVal);
            m_dataset.names[iAtt] = new AttributeSpecs(att.name(), states);
        }
        for(int iInst=0; iInst<instances.numInstances(); iInst++){
            int thisCase[] = new int[m_num_attribs];
            for(int iAtt=0; iAtt<m_num_attribs; iAtt++)
                thisCase[iAtt] = (int)instances.instance(iInst).value(iAtt);
            m_dataset.cases.add(thisCase);
        }

        if(m_learning_method == EM)
            EM();
        else
            multiStart_EM(m_iterations);
    }

    /**
     * EM from random cluster weights until the log-likelihood gains less than 0.01.
     *
     * @throws Exception if an estimate fails
     */
    private void EM() throws Exception{
        double EPSILON = 0.01;
        int nCases = m_theInstances.numInstances();
        double z[][] = new double[nCases][m_num_clusters];

        // Random start: every case is split at random among the clusters.
        for(int iInst=0; iInst<nCases; iInst++){
            for(int iClust=0; iClust<m_num_clusters; iClust++)
                z[iInst][iClust] = m_rr.nextDouble();
            Utils.normalize(z[iInst]);
        }

        double l1 = Double.NEGATIVE_INFINITY, l2 = l1;
        for(int iteration=0; iteration<m_max_iterations; iteration++){
            estimateModel(z);

            // E-step: z holds the posteriors of the new model, and l2 its log-likelihood.
            l2 = 0;
            for(int iInst=0; iInst<nCases; iInst++){
                double logJoint[] = jointLogDistributionForInstance(m_theInstances.instance(iInst));
                double max = logJoint[Utils.maxIndex(logJoint)];
                double sum = 0;
                for(int iClust=0; iClust<m_num_clusters; iClust++){
                    z[iInst][iClust] = Math.exp(logJoint[iClust] - max);
                    sum += z[iInst][iClust];
                }
                Utils.normalize(z[iInst], sum);
                l2 += max + Math.log(sum);
            }

            if(l2 - l1 < EPSILON)
                break;
            l1 = l2;
        }
        m_loglikely = l2;
    }

    /**
     * Runs EM N times and keeps the model with the best log-likelihood.
     *
     * @param N the number of restarts
     * @throws Exception if an estimate fails
     */
    private void multiStart_EM(int N) throws Exception{
        double bestLogL = Double.NEGATIVE_INFINITY;
        int best_parent[] = m_parent;
        DiscreteEstimator best_Distributions[][] = m_Distributions;
        DiscreteEstimator best_ClassDistribution = m_ClassDistribution;

        for(int iIt=0; iIt<N; iIt++){
            EM();
            // estimateModel gives each run new arrays, so the best ones are kept by reference.
            if(m_loglikely > bestLogL){
                bestLogL = m_loglikely;
                best_parent = m_parent;
                best_Distributions = m_Distributions;
                best_ClassDistribution = m_ClassDistribution;
            }
        }
        m_parent = best_parent;
        m_Distributions = best_Distributions;
        m_ClassDistribution = best_ClassDistribution;
        m_loglikely = bestLogL;
    }

    /**
     * M-step: the tree and the tables from the expected counts under the cluster weights z.
     */
    private void estimateModel(double z[][]){
        FrequencyCalc_EM freq = new FrequencyCalc_EM(m_dataset, z);
        int cIndex = m_num_attribs;   // the hidden node follows the attributes in freq
        double nCases = m_theInstances.numInstances();

        // I(Xi;Xj|C) = sum N(xi,xj,c)/N * log( N(xi,xj,c) N(c) / (N(xi,c) N(xj,c)) )
        double cmi[][] = new double[m_num_attribs][m_num_attribs];
        for(int xi=0; xi<m_num_attribs; xi++)
            for(int xj=xi+1; xj<m_num_attribs; xj++){
                double nXYZ[][][] = freq.freqXYZ[xi][xj];
                for(int vx=0; vx<nXYZ.length; vx++)
                    for(int vy=0; vy<nXYZ[vx].length; vy++)
                        for(int c=0; c<m_num_clusters; c++)
                            if(nXYZ[vx][vy][c] > 0)
                                cmi[xi][xj] += nXYZ[vx][vy][c] / nCases * Math.log(nXYZ[vx][vy][c]
                                    * freq.freqX[cIndex][c] / (freq.freqXY[xi][cIndex][vx][c] * freq.freqXY[xj][cIndex][vy][c]));
                cmi[xj][xi] = cmi[xi][xj];
            }

        // Maximum spanning tree (Prim) rooted at attribute 0.
        m_parent = new int[m_num_attribs];
        boolean inTree[] = new boolean[m_num_attribs];
        double best[] = new double[m_num_attribs];
        for(int xi=0; xi<m_num_attribs; xi++){
            m_parent[xi] = -1;
            best[xi] = Double.NEGATIVE_INFINITY;
        }
        int added = 0;
        for(int iStep=0; iStep<m_num_attribs; iStep++){
            inTree[added] = true;
            int next = -1;
            for(int xi=0; xi<m_num_attribs; xi++)
                if(!inTree[xi]){
                    if(cmi[added][xi] > best[xi]){
                        best[xi] = cmi[added][xi];
                        m_parent[xi] = added;
                    }
                    if(next == -1 || best[xi] > best[next])
                        next = xi;
                }
            added = next;
            if(next == -1)
                break;
        }

        // Tables with a Laplace correction.
        m_ClassDistribution = new DiscreteEstimator(m_num_clusters, true);
        for(int c=0; c<m_num_clusters; c++)
            m_ClassDistribution.addValue(c, freq.freqX[cIndex][c]);
        m_Distributions = new DiscreteEstimator[m_num_attribs][];
        for(int xi=0; xi<m_num_attribs; xi++){
            int nValues = m_theInstances.attribute(xi).numValues();
            int pa = m_parent[xi];
            int paValues = (pa == -1) ? 1 : m_theInstances.attribute(pa).numValues();
            m_Distributions[xi] = new DiscreteEstimator[paValues * m_num_clusters];
            for(int vPa=0; vPa<paValues; vPa++)
                for(int c=0; c<m_num_clusters; c++){
                    DiscreteEstimator est = new DiscreteEstimator(nValues, true);
                    for(int vx=0; vx<nValues; vx++)
                        est.addValue(vx, (pa == -1) ? freq.freqXY[xi][cIndex][vx][c] : freq.freqXYZ[xi][pa][vx][vPa][c]);
                    m_Distributions[xi][vPa * m_num_clusters + c] = est;
                }
        }
    }

    /**
     * log P(c, x) for every cluster c. Attribute i of the instance is the model's attribute i,
     * so a class attribute, if any, must come after them.
     */
    private double[] jointLogDistributionForInstance(Instance instance){
        double probs[] = new double[m_num_clusters];
        for(int c=0; c<m_num_clusters; c++){
            probs[c] = Math.log(m_ClassDistribution.getProbability(c));
            for(int xi=0; xi<m_num_attribs; xi++){
                int vPa = (m_parent[xi] == -1) ? 0 : (int)instance.value(m_parent[xi]);
                probs[c] += Math.log(m_Distributions[xi][vPa * m_num_clusters + c].getProbability(instance.value(xi)));
            }
        }
        return probs;
    }

    /**
     * Returns the posterior probabilities of the clusters for an instance.
     *
     * @param instance the instance, with the attributes of the learning data
     * @return P(c | x) for every cluster c
     */
    public double[] distributionForInstance(Instance instance) throws Exception{
        double probs[] = jointLogDistributionForInstance(instance);
        double max = probs[Utils.maxIndex(probs)];
        for(int c=0; c<m_num_clusters; c++)
            probs[c] = Math.exp(probs[c] - max);
        Utils.normalize(probs);
        return probs;
    }

    /**
     * Returns the most probable cluster of an instance.
     *
     * @param instance the instance, with the attributes of the learning data
     * @return the index of the cluster with the highest posterior
     */
    public double classifyInstance(Instance instance) throws Exception{
        return Utils.maxIndex(distributionForInstance(instance));
    }

    /**
     * Returns P(c, x) where c is the instance's class value used as a cluster index; the
     * attributes before the class are the model's attributes.
     *
     * @param instance an instance with a class attribute after the model's attributes
     * @return the joint probability of the class value and the attributes
     */
    public double likelihoodForInstance(Instance instance) throws Exception{
        return Math.exp(jointLogDistributionForInstance(instance)[(int)instance.classValue()]);
    }

    /**
     * Sets the number of restarts of multiStart_EM.
     *
     * @param nIterations the number of restarts
     */
    public void setMultiStartIterations(int nIterations){
        m_iterations = nIterations;
    }

    /**
     * Sets the random generator for the random starts; without it the model seeds its own.
     *
     * @param rand the generator
     */
    public void setRandomGenerator(Random rand){
        m_rr = rand;
    }

    /**
     * Sets the learning method.
     *
     * @param method EM (0) or multiStart_EM (1)
     * @throws Exception for any other value
     */
    public void setLearningMethod(int method) throws Exception{
        if(method == EM || method == multiStart_EM)
            m_learning_method = method;
        else
            throw new Exception("Incorrect learning method, use: 0 (EM), 1 (multiStart_EM)");
    }
}
