/*
 * Clusters a dataset with a latent-class naive Bayes model fitted by expectation-maximisation.
 * buildClusterer copies the data and can discretize it. buildStructure then makes one discrete
 * estimator per cluster for each attribute flagged in m_depVars, and a single shared estimator for
 * each other attribute. estimateCPTs runs plain or multi-start EM. Each EM pass takes cluster
 * posteriors from distributionForInstance, refills the estimators with them, and checks progress
 * through logLikelihood, which does a log-sum-exp over jointLogDistributionForInstance. Learning
 * method, Laplace flag and random generator must be set before buildClusterer, because training
 * reads them.
 */
package weka;

import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Random;

import weka.clusterers.AbstractClusterer;
import weka.core.Attribute;
import weka.core.Instance;
import weka.core.Instances;
import weka.core.UnsupportedAttributeTypeException;
import weka.core.Utils;
import weka.core.WeightedInstancesHandler;
import weka.estimators.DiscreteEstimator;
import weka.filters.Filter;
import weka.filters.unsupervised.attribute.Discretize;

class SelectiveNaiveBayesMultinomial extends AbstractClusterer
  implements WeightedInstancesHandler {

    private double [][] m_weights;
    private double [] m_priors;
    /**
     * Log-likelihood of the training data after the last EM run, or the best value kept by
     * multiStart_EM.
     */
    private double m_loglikely;
    private Instances m_theInstances = null;
    // the number of clusters that the data is to be partitioned into.
    private int m_num_clusters;
    private int m_num_attribs;
    private int m_num_instances;
    private int m_max_iterations = 100;
    private Random m_rr;
    private long m_rseed;

   /**
    * Indexed [attribute][cluster]. The inner length is m_num_clusters for attributes flagged 1 in
    * m_depVars and 1 otherwise, and callers test length > 1 to tell the two cases apart.
    */
   protected DiscreteEstimator [][] m_Distributions;
    /**
     * Mixing weights of the clusters; its symbol index is the cluster number.
     */
    protected DiscreteEstimator m_ClassDistribution;
    protected boolean m_UseDiscretization = false;
    /**
     * Read for indices 0..m_num_attribs-1, so it must be at least that long; only the value 1
     * makes an attribute depend on the cluster.
     */
    int [] m_depVars;
    protected Discretize m_Disc = null;

    public static final int EM = 0;
    public static final int multiStart_EM = 1;

    /**
     * Stays 0, which is EM, when setLearningMethod is never called.
     */
    int m_learning_method;
    /**
     * Number of EM runs that multiStart_EM performs.
     */
    int m_iterations = 30;

    public SelectiveNaiveBayesMultinomial(int num_clusters, int [] depVars) {
        m_num_clusters = num_clusters;
        m_max_iterations = 100;
        // Seeding from the clock gives each object a different random start unless
        // setRandomGenerator replaces m_rr.
        m_rseed = (new GregorianCalendar()).getTimeInMillis();
        m_rr = new Random(m_rseed);
        m_depVars = depVars;
    }

    public void buildClusterer(Instances instances) throws Exception {
      if (instances.checkForStringAttributes()) {
        throw new UnsupportedAttributeTypeException("Cannot handle string "
                                                    +"attributes!");
      }

      if (m_num_clusters < 0) {
        throw new Exception("There is no number of clusters set");
      }

      // m_num_instances sizes the posterior matrix in EM and scales kappa in logLikelihood.
      m_num_attribs = instances.numAttributes();
      m_num_instances = instances.numInstances();
      // Working on a copy keeps discretization and training from altering the caller's dataset.
      // Its class index is cleared, so every attribute, the class too, is enumerated and clustered.
      m_theInstances = new Instances(instances);
      m_theInstances.setClassIndex(-1);

      // discretize if requested
      if (m_UseDiscretization) {
	  // The filter is fitted on the training copy, and the same filter later converts instances
	  // passed to distributionForInstance, likelihoodForInstance and
	  // jointLogDistributionForInstance.
	  m_Disc = new Discretize();
	  m_Disc.setInputFormat(m_theInstances);
	  m_theInstances = Filter.useFilter(m_theInstances, m_Disc);
      }
	else
	    m_Disc = null;

      buildStructure();
      estimateCPTs();
	// From here on logLikelihood iterates zero instances and returns 0, so EM cannot be rerun
	// without calling buildClusterer again.
	m_theInstances = new Instances(m_theInstances, 0); //only header
    }

    private void buildStructure() throws Exception {
	// Builds new arrays on every call, which lets multiStart_EM keep a finished model untouched.
	// The laplace flag is read here, so it must be set before this runs.
	m_ClassDistribution = new DiscreteEstimator(m_num_clusters, laplace);
	m_Distributions = new DiscreteEstimator[m_num_attribs][];
      Enumeration enumeration = m_theInstances.enumerateAttributes();
      // With the class index at -1, enumerateAttributes yields every attribute in order, so iAtt
      // matches the attribute index used elsewhere.
      for (int iAtt = 0; iAtt < m_num_attribs; iAtt++) {
          Attribute att = (Attribute)enumeration.nextElement();
          if (m_depVars[iAtt] == 1) {
	      m_Distributions[iAtt] = new DiscreteEstimator[m_num_clusters];
	      //for multinomial
	      for (int iClust = 0; iClust < m_num_clusters; iClust++) {
        		m_Distributions[iAtt][iClust]=new DiscreteEstimator(att.numValues(), laplace);
      	      }
          } else {
            m_Distributions[iAtt]=new DiscreteEstimator[1];
            m_Distributions[iAtt][0]=new DiscreteEstimator(att.numValues(), laplace);
          }
      }
     }

    private void estimateCPTs() throws Exception {

  	if (m_learning_method == EM)
	    EM();
	else if (m_learning_method == multiStart_EM)
	    multiStart_EM(m_iterations);
	else
	    throw new Exception("No learning method has been selected");
    }


    private void initEstimator() {

      for (int iAtt = 0; iAtt < m_Distributions.length; iAtt++) {
          for (int iClust = 0; iClust < m_Distributions[iAtt].length; iClust++) {
              m_Distributions[iAtt][iClust].init();
          }
	}
	m_ClassDistribution.init();

    }

    /**
     * Random starting point for EM; the draws come from m_rr.
     */
    private void initEstimatorAtRandom(Random rand) {

	for (int iAtt = 0; iAtt < m_Distributions.length; iAtt++) {
          for (int iClust = 0; iClust < m_Distributions[iAtt].length; iClust++) {
	      m_Distributions[iAtt][iClust].initAtRandom(m_rr);
          }
	}
	m_ClassDistribution.initAtRandom(m_rr);
    }


    public void EM() throws Exception {
      final double EPSILON = 0.01;
      // Row i holds the cluster posteriors of instance i and is replaced on every E step.
      double [][] z = new double[m_num_instances][m_num_clusters];
	initEstimatorAtRandom(m_rr);
      double l1 = logLikelihood();
	double l2 = l1;
        boolean stop = false;
        int iteration = 0;
      while (!stop) {
          iteration++;
          //E step:  calculate z_ij (prob of class j given case i)
          Enumeration sequentialCases = m_theInstances.enumerateInstances();
          int iInst = 0;
          while (sequentialCases.hasMoreElements()) {
              Instance dataCase = (Instance)sequentialCases.nextElement();
              z[iInst] = distributionForInstance(dataCase);
              iInst++;
          }
          //M step of EM:  maximise the parameters of the CPTs:
          initEstimator(); //re-intialise the distributions
          sequentialCases = m_theInstances.enumerateInstances();

          int iInst1 = 0;
          while (sequentialCases.hasMoreElements()) {
              Instance inst = (Instance)sequentialCases.nextElement();
              // Missing values add nothing. Cluster-dependent attributes get fractional counts
              // weighted by the instance's posterior. Shared attributes are counted once with
              // weight 1, so they contribute equally to every cluster.
              for (int iAtt = 0; iAtt < m_num_attribs; iAtt++) if (!inst.isMissing(iAtt)) {
                  if (m_Distributions[iAtt].length > 1) {
                      for (int iClust = 0; iClust < m_num_clusters; iClust++) {
                          int attValue = (int) inst.value(iAtt);
                          m_Distributions[iAtt][iClust].addValue(attValue, z[iInst1][iClust]);
                      }
                  } else {
                      int attValue = (int) inst.value(iAtt);
                      m_Distributions[iAtt][0].addValue(attValue, 1);
                  }
              }
              // The posteriors of one instance sum to 1, so each instance adds one unit of weight,
              // split across the clusters.
              for (int iClust = 0; iClust < m_num_clusters; iClust++) {
                  m_ClassDistribution.addValue(iClust, z[iInst1][iClust]);
              }
              iInst1++;
          }
          l2 = logLikelihood();
          double increased_logL = l2 - l1;
          // The loop ends when the gain is below 0.01, including when the log-likelihood falls, or
          // when a value is infinite. For example, l1=-520.300 and l2=-520.295 give 0.005 and
          // stop. Only this test ends the loop.
          if (increased_logL<EPSILON || Double.isInfinite(increased_logL) )
              stop = true;
          l1 = l2;
      }
      m_loglikely = l2;
  }

  // multi-start EM: keeps the model with the best log-likelihood out of N runs
  public void multiStart_EM(int N) throws Exception {
  	// Starts below any finite log-likelihood, so the first finite run is kept.
  	double bestLogL = -Double.MAX_VALUE;
	double current_logL;
	DiscreteEstimator [][] best_Distributions = m_Distributions;
	DiscreteEstimator best_ClassDistribution = m_ClassDistribution;

  	for (int iIt = 0; iIt < N; iIt++) {
	    // Each run starts from a new random point and writes into the current m_Distributions
	    // arrays.
	    EM();
	    current_logL = m_loglikely;
	    // Runs with an infinite log-likelihood are never chosen.
	    if (!Double.isInfinite(current_logL) && current_logL > bestLogL) {
      		bestLogL = current_logL;
      		best_Distributions = m_Distributions;
      		best_ClassDistribution = m_ClassDistribution;

		// Rebuild the structure so the next run does not overwrite the best model
		buildStructure();
	    }
	    else if (Double.isInfinite(current_logL))
	    {
	      System.out.println("\t -> the "+iIt +" model of the multiStart_EMA_av is discarded");
	    }
  	}
  	// Restores the arrays saved at the best run; arrays from later, worse runs are dropped.
  	m_Distributions = best_Distributions;
  	m_ClassDistribution = best_ClassDistribution;
  	m_loglikely = bestLogL;
  }

    /**
     * Multiplies each cluster's prior by every observed attribute's probability, floors each
     * factor at 1e-75 so one zero estimate cannot eliminate a cluster, then normalises the result
     * into posteriors.
     */
    public double[] distributionForInstance(Instance instance) throws Exception {
	if (m_UseDiscretization) {
	    m_Disc.input(instance);
	    instance = m_Disc.output();
	}
	double[] probs = new double[m_num_clusters];
	for (int j = 0; j < m_num_clusters; j++) {
	     probs[j]=m_ClassDistribution.getProbability(j);
	}
	Enumeration enumAtts = instance.enumerateAttributes();
	int attIndex = 0;
	double temp, max;
	while (enumAtts.hasMoreElements()) {
	    Attribute attribute = (Attribute) enumAtts.nextElement();
	    if (!instance.isMissing(attribute)) {
		max = 0;
		for (int j = 0; j < m_num_clusters; j++) {
		    if(m_Distributions[attIndex].length > 1)
			temp = Math.max(1.0e-75, m_Distributions[attIndex][j].getProbability(instance.value(attribute)));
		    else
			temp = Math.max(1.0e-75, m_Distributions[attIndex][0].getProbability(instance.value(attribute)));
		    probs[j] *= temp;
		    if (probs[j] > max) {
			max = probs[j];
		    }
		    if (Double.isNaN(probs[j])) {
                      throw new Exception("NaN returned from estimator for attribute "
                        + attribute.name() + ":\n"
                        + m_Distributions[attIndex][j].toString());
		    }
		}
		// Example: products 3e-80 and 1e-80 have a max below 1e-75 and become 3e-5 and 1e-5. The
		// common factor cancels when normalising.
		if ((max > 0) && (max < 1.0e-75)) { //reescale to avoid undeflow
                    for (int j = 0; j < m_num_clusters; j++) {
		        probs[j] *= 1.0e75;
                    }
		}
	    }
	    attIndex++;
	}
	Utils.normalize(probs);
	return probs;
    }

    /**
     * Uses the instance's class value as the cluster index and returns exp of the log prior plus
     * the log of each observed attribute's probability under that cluster. Unlike the other
     * methods, it applies no 1e-75 floor.
     */
    public double likelihoodForInstance(Instance instance) throws Exception
    {
	    if (m_UseDiscretization) {
  	    m_Disc.input(instance);
  	    instance = m_Disc.output();
  	  }

  	  double classValue=instance.classValue();
  	  double aux=m_ClassDistribution.getProbability(classValue);

  	    double prob=Math.log(m_ClassDistribution.getProbability(classValue));
  	    Enumeration enumAtts = instance.enumerateAttributes();
  	    int attIndex = 0;
  	    double temp;
  	    while (enumAtts.hasMoreElements())
  	    {
    		Attribute attribute = (Attribute) enumAtts.nextElement();
    		if (!instance.isMissing(attribute))
    		{
    			        if (m_Distributions[attIndex].length > 1) {
				      aux=m_Distributions[attIndex][(int)classValue].getProbability(instance.value(attribute));
				      temp = Math.log(m_Distributions[attIndex][(int)classValue].getProbability(instance.value(attribute)));
				    }
				    else {
				      aux=m_Distributions[attIndex][0].getProbability(instance.value(attribute));
				      temp =Math.log( m_Distributions[attIndex][0].getProbability(instance.value(attribute)));
				    }
                prob= prob+temp;
                if (Double.isNaN(prob))
                    throw new Exception("NaN returned from estimator for attribute "+ attribute.name() + ":\n"+ m_Distributions[attIndex][(int)classValue].toString());
		        }
		    attIndex++;
  	    }
  	  return Math.exp(prob);
    }

    /**
     * Returns the unnormalised log joint for each cluster: the log prior plus the sum of the logs
     * of the floored attribute probabilities. Summing logs keeps long products from underflowing.
     */
    public double[] jointLogDistributionForInstance(Instance instance) throws Exception {
  	    if (m_UseDiscretization) {
		    m_Disc.input(instance);
		    instance = m_Disc.output();
  	    }
  	    double[] probs = new double[m_num_clusters];
  	    for (int j = 0; j < m_num_clusters; j++) {
            probs[j]=Math.log(m_ClassDistribution.getProbability(j));
  	    }
  	    Enumeration enumAtts = instance.enumerateAttributes();
  	    int attIndex = 0;
  	    double temp;
  	    while (enumAtts.hasMoreElements()) {
    		Attribute attribute = (Attribute) enumAtts.nextElement();
    		if (!instance.isMissing(attribute))
    		{
      		    temp = 0;
      		    for (int j = 0; j < m_num_clusters; j++) {
      		        if(m_Distributions[attIndex].length > 1)
      			        temp = Math.max(1.0e-75, m_Distributions[attIndex][j].getProbability(instance.value(attribute)));
      		        else
      			        temp = Math.max(1.0e-75, m_Distributions[attIndex][0].getProbability(instance.value(attribute)));
      		        probs[j] += Math.log(temp);
      	  	    }
    		}
    		attIndex++;
      	}
  	    return probs;
    }

    /**
     * Sums, over training instances, the log of the total joint probability across clusters.
     */
    public double logLikelihood() throws Exception {
	// trick to directly normalize joint logDistribution, avoiding arithmetic errors
        double kappa=0;
    	boolean firstCase=true;
  	    double logL=0;
    	Enumeration sequentialCases = m_theInstances.enumerateInstances();
  	    while (sequentialCases.hasMoreElements())
  	    {
    		Instance inst = (Instance)sequentialCases.nextElement();
    		double [] jointProb = jointLogDistributionForInstance(inst);
    	    if (firstCase)
    	    {
    			int maxIndex = Utils.maxIndex(jointProb);
                double temp=Math.exp(jointProb[maxIndex]);
                // A shift is used only when the first instance's largest joint underflows to 0,
                // and that kappa is then applied to every later instance. For example, a maximum
                // log joint of -800 gives exp(-800)=0 in double, so kappa=-800.
                if (temp==0)
                    kappa=jointProb[maxIndex];
    			firstCase = false;
       	    }
    	    if (kappa!=0)
    	        for (int iClust = 0; iClust < m_num_clusters; iClust++) {
        		    double temp=jointProb[iClust]-kappa;
        		    jointProb[iClust]=Math.exp(temp);
    	        }
    	    else
    	        for (int iClust = 0; iClust < m_num_clusters; iClust++)
        		   jointProb[iClust]=Math.exp(jointProb[iClust]);

    	    double sum=0;
    	    for( int iClust=0; iClust<m_num_clusters; iClust++)
    	        sum +=jointProb[iClust];

    	    logL +=Math.log(sum);
  	    }
  	    if(kappa!=0)
  	    {
            // Adds back the shift taken from each of the m_num_instances terms, since log sum
            // exp(x) = log sum exp(x-kappa) + kappa.
            logL = logL+m_num_instances*kappa;
  	    }
  	    if (java.lang.Double.isInfinite(logL))
    		System.out.println("WARNING: the calculated log-likelihood value is too small for double precision (-Inf is returned)");

        return logL;
    }


   public int numberOfClusters() throws Exception {
      // Only -1 counts as unset.
      if (m_num_clusters == -1) {
	  throw new Exception("Haven't generated any clusters!");
      }
      return m_num_clusters;
  }

   public void setMultiStartIterations(int nIterations) {
       m_iterations = nIterations;
   }


  public void setRandomGenerator(Random rand) {
      m_rr = rand;
  }

  public void setLearningMethod(int method) throws Exception{
      // Only 0 and 1 are accepted.
      if (0 <= method && method <= 1)
          m_learning_method = method;
      else
          throw new Exception("Incorrect learning method, use: 0 (EM), 1 (multiStart_EM)");
  }

    //Correction de Laplace
    boolean laplace=false;
    /**
     * Takes effect at the next buildStructure, that is, at the next buildClusterer or the next
     * improvement found by multiStart_EM.
     */
    public void setLaplaceCorrection(boolean l){
	laplace=l;
    }

}
