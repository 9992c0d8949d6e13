/*
 * Clusters nominal data with a naive Bayes mixture model: one DiscreteEstimator over cluster
 * indices acts as the prior, and one DiscreteEstimator per attribute and cluster holds that
 * attribute's value distribution. buildClusterer copies the data and can discretize it, allocates
 * the estimators, and then runs one of six learners chosen by an integer code: plain EM, EMA, or
 * multi-start wrappers that either keep the best run or average runs. The learners share
 * m_theInstances, m_Distributions and m_ClassDistribution and leave their final log-likelihood in
 * m_loglikely. After training, distributionForInstance gives posterior cluster probabilities, and
 * the check* methods score attributes by their mutual information with the cluster against
 * chi-square thresholds. main loads an ARFF file, trains, prints a BIC score and writes each
 * instance's most probable cluster with its probabilities.
 */
package weka.clusterers;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Random;
import java.util.Vector;

import org.apache.commons.math3.distribution.ChiSquaredDistribution;
import weka.Classifies;
import weka.core.Attribute;
import weka.core.Instance;
import weka.core.Instances;
import weka.core.UnsupportedAttributeTypeException;
import weka.core.Utils;
import weka.core.WeightedInstancesHandler;
import weka.estimators.DiscreteEstimator;
import weka.filters.Filter;
import weka.filters.unsupervised.attribute.Discretize;

/**
 * Model state lives in the protected fields below and is filled by buildClusterer; the inference
 * methods read m_ClassDistribution and m_Distributions directly, so they need a completed build
 * first.
 */
public class NaiveBayesMultinomial
  extends AbstractClusterer
  implements WeightedInstancesHandler,Classifies,Serializable
{

  /**
   * Weights for each attribute.
   */
  protected double[][] m_weights;
  
  /**
   * Prior probabilities for each class.
   */
  protected double[] m_priors;

  /* Laplace correction for the DiscreteEstimator (deactivated by default)*/
  boolean laplace = false;
  
  /**
   * Natural log-likelihood left by the last learner: EM and EMA store their final value, the
   * best-choice wrappers store the best run's value, and the averaging wrappers recompute it on
   * the averaged model.
   */
  protected double m_loglikely;
  
  /*Model Information*/
  protected Instances m_theInstances = null;

    /** number of clusters model has */
    protected int m_num_clusters;

    /** number of attributes model is based on */
    protected int m_num_attribs;

    /** number of instances in model */
    protected int m_num_instances;

    /** holds maximum iterations to perform */
    protected int m_max_iterations = 100;

    /** random number seed used in some init */
    protected Random m_rr;
    /**
     * Seed that m_rr was created with in the constructor; setRandomGenerator replaces m_rr without
     * touching this value.
     */
    protected long m_rseed;

    /* Model */

    /* each distribution of m_Distributions stores the probabilities of all attributes given a cluster */
    protected DiscreteEstimator m_Distributions[][];

    /* stores the probability of a cluster */
    protected DiscreteEstimator m_ClassDistribution;


  
  /*Whether the attributes are discretized before learning*/
  protected boolean m_UseDiscretization = false; 
  
  /*Discretize filter used when m_UseDiscretization is set*/
  protected Discretize m_Disc = null;

  /**
   * Codes accepted by setLearningMethod and dispatched by estimateCPTs; a new code must extend
   * both the range check there and the dispatch chain.
   */
  public final static int EM = 0;
  public final static int EMA = 1;
  public final static int multiStart_EM = 2;
  public final static int multiStart_EMA_BC = 3;
  public final static int multiStart_EMA_Av = 4;
  public final static int multiStart_EMA_UA = 5;
  /**
   * Left unset it is 0, so a new clusterer learns with plain EM.
   */
  int m_learning_method;
  
  /**
   * Number of restarts the multi-start learners make; main overwrites it with its fifth argument.
   */
  int m_iterations = 30;
  
    /**
     * Constructor to generate and return a new object that has information
     * about and initial model for a session of clustering.
     *
     * @param num_clusters Number of clusters model starts with
     */
    public NaiveBayesMultinomial(int num_clusters)
    {
        m_num_clusters = num_clusters;
        m_max_iterations = 100;
        // The seed is the current time in milliseconds, so repeated builds start from different
        // random parameters unless setRandomGenerator supplies a seeded Random first.
        m_rseed = (new GregorianCalendar()).getTimeInMillis();
        m_rr = new Random(m_rseed);
    }
  
  /**
   * Generates a multinomial Naive Bayes clustering model from the given data set.
   *
   * @param instances set of instances serving as training data 
   * @exception Exception if the clusterer has not been generated successfully
   */
  public void buildClusterer(Instances instances) throws Exception {
    
        // Estimators index attribute values by integer position, so string attributes cannot be
        // modelled and are refused up front.
        if (instances.checkForStringAttributes()) {
            throw new UnsupportedAttributeTypeException("Cannot handle string attributes!");
        }
        // Only negative counts are refused; zero passes this check.
        if (m_num_clusters < 0) {
            throw new Exception("There is no number of clusters set");
        }
        // The learners size the posterior table and the estimator arrays from these two counts.
        m_num_attribs = instances.numAttributes();
        m_num_instances = instances.numInstances();
        m_theInstances = new Instances(instances);
        
        /*If discretization is enabled the data are discretized first*/
        if (m_UseDiscretization)
        {
        	// The filter must see the input format before useFilter; it is kept in m_Disc so the
        	// inference methods can push later instances through the same filter.
        	m_Disc = new Discretize();
        	m_Disc.setInputFormat(m_theInstances);
        	m_theInstances = Filter.useFilter(m_theInstances,m_Disc);
        }
        else
        	m_Disc = null;
        
        // The estimators must exist before any learner runs, because every learner reinitialises
        // them in place instead of creating them.
        buildStructure();

        estimateCPTs();
        
        // Only the header is kept after learning: attribute definitions stay available to the
        // check* methods and main, the rows are dropped, and m_num_instances still holds the row
        // count used by the test statistics.
        m_theInstances = new Instances(m_theInstances, 0);
  }


  /*
     * Creates the class distribution and one distribution per attribute and cluster.
   */
    protected void buildStructure() throws Exception
  {
    // Exactly m_num_attribs attributes are taken from enumerateAttributes, which in Weka skips a
    // set class attribute, so the data must have no class index or nextElement runs out. The
    // best-choice wrappers call this again to swap in fresh arrays, leaving the ones they saved
    // untouched.
    m_ClassDistribution = new DiscreteEstimator(m_num_clusters, laplace);
    m_Distributions = new DiscreteEstimator[m_num_attribs][m_num_clusters];
	Enumeration enumeration = m_theInstances.enumerateAttributes();
    for (int iAtt = 0; iAtt < m_num_attribs; iAtt++)
    {
	Attribute att = (Attribute) enumeration.nextElement();
	for (int iClust = 0; iClust < m_num_clusters; iClust++)
	    m_Distributions[iAtt][iClust] = new DiscreteEstimator(att.numValues(), laplace);
    }
  }
  

    /*Learns the parameters with the selected learning method*/
   protected void estimateCPTs() throws Exception
  {
      // The final exception is reached only by a code outside 0 to 5.
      if( m_learning_method == EM)
          EM();
      else if( m_learning_method == EMA) 
          EMA();
      else if(m_learning_method == multiStart_EM)
        multiStart_EM(m_iterations);
      else if(m_learning_method == multiStart_EMA_BC)
        multiStart_EMA_bc(m_iterations);
      else if(m_learning_method == multiStart_EMA_Av)
        multiStart_EMA_av(m_iterations);
      else if(m_learning_method == multiStart_EMA_UA)
            multiStart_EMA_ua(m_iterations);
      else
          throw new Exception("No learning method has been selected");
  }
   
   
    /**
     * Calls init on every attribute-cluster estimator and on the prior before an M step adds its
     * new weighted counts.
     */
    protected void initEstimator()
  {
    for (int iAtt = 0; iAtt < m_num_attribs; iAtt++ )
      for (int iClust = 0; iClust < m_num_clusters; iClust++ )
        m_Distributions[iAtt][iClust].init();
    m_ClassDistribution.init();
  }

   /**
    * Every estimator draws its starting parameters from m_rr, so the state of m_rr decides which
    * local optimum EM or EMA reaches.
    */
   protected void initEstimatorAtRandom(Random rand)
  {
    for (int iAtt = 0; iAtt < m_num_attribs; iAtt++ )
      for (int iClust = 0; iClust < m_num_clusters; iClust++ )
        m_Distributions[iAtt][iClust].initAtRandom(m_rr);
    m_ClassDistribution.initAtRandom(m_rr);
  }
   
   /**
    * Expectation-maximisation from a random start: each pass computes every instance's cluster
    * posteriors with the current parameters, then rebuilds the estimators from those posteriors as
    * fractional counts, until the log-likelihood gains less than EPSILON or the change is
    * infinite.
    */
   public void EM() throws Exception
  {                  
    double EPSILON = 0.01;
    // One row of posteriors per training instance; the E step must fill every row before the M
    // step, because the M step reinitialises the estimators that distributionForInstance reads.
    double[][] z = new double[m_num_instances][m_num_clusters];


    /*Initialize Parameters*/
    initEstimatorAtRandom(m_rr);

    // Log-likelihood of the random start, the baseline for the first improvement check.
    double l1 = logLikelihood();
    double l2 = l1;
    boolean stop = false;

    int iteration = 0;
    while (!stop)
	{
      iteration++;

      /*E STEP*/
      Enumeration sequentialCases = m_theInstances.enumerateInstances();
      int iInst = 0;
      
      /*for each instance*/
      while (sequentialCases.hasMoreElements())
	  {
        Instance dataCase = (Instance) sequentialCases.nextElement();
        // z[iInst][Clust] is P(Clust|caseDatai)
        z[iInst]=distributionForInstance(dataCase);
        iInst++;
      }
      
      /*M STEP*/
      initEstimator();
      // A new enumeration is needed because the E-step one is exhausted; it visits instances in
      // the same order, so row iInst1 of z belongs to the current instance.
      sequentialCases = m_theInstances.enumerateInstances();
      int iInst1= 0;
      while (sequentialCases.hasMoreElements())
	  {
        Instance inst = (Instance) sequentialCases.nextElement();
        /* The value z[i] of the instance is distributed to all the distribution of the cluster according to z[i][iClust] */

        for (int iAtt = 0; iAtt < m_num_attribs; iAtt++)
        {
          for (int iClust = 0; iClust < m_num_clusters; iClust++ ){
            // Values are nominal indices; an instance with posteriors 0.7 and 0.3 adds 0.7 to
            // cluster 0's count of its value and 0.3 to cluster 1's.
            int attValue = (int) inst.value(iAtt);
            m_Distributions[iAtt][iClust].addValue(attValue, z[iInst1][iClust]);
          }
        
        }

          // The prior receives the same fractional counts; since each posterior row is normalised,
          // every instance adds a total weight of one.
          for (int iClust = 0; iClust < m_num_clusters; iClust++ )
            m_ClassDistribution.addValue(iClust, z[iInst1][iClust]);
        
        iInst1++;

      }

      /*Stopping criterion*/
      
      l2 = logLikelihood();
      // A gain below 0.01, a drop, or an infinite difference ends the loop; for example l1 =
      // -1520.400 and l2 = -1520.395 give a gain of 0.005 and stop it.
      double increased_logL = l2-l1;
      if (increased_logL < EPSILON || Double.isInfinite(increased_logL)) {
        stop = true;
      } else {
        l1 = l2;
      }
      
    } // while( !stop )

    
    
    // now we have the cpd's and the prior
    m_loglikely = l2;
  }

    /**
     * Repeats EM N times from different random starts and keeps the run with the highest finite
     * log-likelihood. With N of zero no run is made, the arrays from buildStructure remain and
     * m_loglikely becomes -Double.MAX_VALUE.
     */
    public void multiStart_EM(int N) throws Exception
  {
    double bestLogL = -Double.MAX_VALUE;
    // These references start at the current arrays and are replaced only when a run beats
    // bestLogL.
    DiscreteEstimator[][] best_Distributions = m_Distributions;
    DiscreteEstimator best_ClassDistribution = m_ClassDistribution;
    double current_logL;
    for(int iIt = 0; iIt < N; iIt++)
	{
        EM();
        current_logL = m_loglikely;
        // The comparison is strictly greater, so on a tie the earlier run is kept; runs with
        // infinite log-likelihood are reported and never kept.
        if( !(Double.isInfinite(current_logL)) && current_logL > bestLogL )
	    {
            bestLogL = current_logL;
            best_Distributions = m_Distributions;
            best_ClassDistribution = m_ClassDistribution;
            // The best_* references now own the winning estimators, so fresh arrays are allocated;
            // otherwise the next EM would reinitialise and overwrite the saved model.
            buildStructure();
        }
	    else if( (Double.isInfinite(current_logL)) )
            System.out.println("\t -> the "+iIt+" model of the multiStart_EMA_av is discarded");
    }
    // Puts the best model back into the shared fields that all inference methods read.
    m_Distributions = best_Distributions;
    m_ClassDistribution = best_ClassDistribution;
    m_loglikely = bestLogL;
  }
      
  /**
   * An EM variant whose M step mixes, for each attribute, a Dirichlet estimate shared by all
   * clusters with per-cluster Dirichlet estimates, each weighted by its log marginal likelihood.
   * Every value gets a pseudo-count of 1, so a k-valued attribute has total k. The E step and the
   * stopping rule are the same as in EM.
   */
  public void EMA() throws Exception
  {
    double EPSILON = 0.01;

    // hyperparams
    double alpha_ijk=1;
    // Unit pseudo-counts per value for the per-cluster (alpha_ijk) and the shared (alpha_ik)
    // estimates; alpha_ik also serves as the per-cluster pseudo-count of the prior, whose total
    // alpha_c equals the number of clusters.
    double alpha_ik=1;
    double[] alpha_ij=new double[m_num_attribs];
    double alpha_c=m_num_clusters;

    // Nijk holds posterior-weighted value counts per attribute and cluster, Nik holds plain value
    // counts per attribute regardless of cluster, and Nck holds posterior-weighted cluster counts.
    DiscreteEstimator[][] Nijk = new DiscreteEstimator[m_num_attribs][m_num_clusters];
    DiscreteEstimator[] Nik = new DiscreteEstimator[m_num_attribs];
    DiscreteEstimator Nck = new DiscreteEstimator(m_num_clusters,false);
    
    
    // cache results
    double lnGammaAlpha_ijk=lnGamma(alpha_ijk);
    double lnGammaAlpha_ik=lnGamma(alpha_ik);
    double lnGammaAlpha_ij[]=new double[m_num_attribs];
    double lnGammaAlpha_i[]=new double[m_num_attribs];
    double lnGammaAlpha_cj=m_num_clusters*lnGammaAlpha_ijk;

    // Per-value log weights of the shared estimate, filled in the first pass and read in every
    // later pass; built without Laplace correction, so each stored count is exactly the value
    // added.
    DiscreteEstimator[] lnRho_ik = new DiscreteEstimator[m_num_attribs];

    double[][] z = new double[m_num_instances][m_num_clusters];


    Enumeration sequentialNodes = m_theInstances.enumerateAttributes();
    for(int iAtt=0;iAtt < m_num_attribs; iAtt++)
    {
        Attribute variable = (Attribute) sequentialNodes.nextElement();
        int nStatesOfVariable=variable.numValues();
        // An attribute's Dirichlet total equals its number of values, for example 4 for a
        // four-valued attribute, and its lnGamma is computed once here.
        alpha_ij[iAtt]=nStatesOfVariable;   
        lnGammaAlpha_ij[iAtt]=lnGamma(alpha_ij[iAtt]);   
        for (int iClust=0;iClust < m_num_clusters;iClust++ )
        {
            Nijk[iAtt][iClust] = new DiscreteEstimator( nStatesOfVariable, false);
        }   
        Nik[iAtt] = new DiscreteEstimator( nStatesOfVariable, false);
            lnRho_ik[iAtt] = new DiscreteEstimator( nStatesOfVariable, false);
        lnGammaAlpha_ij[iAtt]=lnGamma(alpha_ij[iAtt]);
    }
    
   // hyperparams
   double[] alpha_i=alpha_ij;
   // The shared estimate uses the same totals as the per-cluster ones, so these names point at the
   // arrays filled above.
   lnGammaAlpha_i=lnGammaAlpha_ij;

    /*Initialize Parameters*/
    initEstimatorAtRandom(m_rr);
    
    double l1 = logLikelihood();
    double l2 = l1;
    boolean stop = false;

    boolean firstIteration = true;
    int iteration = 0;
    
    while (!stop)
	{
      iteration++;
      /*E STEP*/

      // reiniciar sufficient stats
      for(int iAtt=0;iAtt<m_num_attribs; iAtt++)
          for (int iClust=0;iClust<m_num_clusters; iClust++ )
              Nijk[iAtt][iClust].init();
      // Weighted counts depend on the current posteriors and are cleared every pass; Nik is not,
      // because its unweighted counts never change.
      Nck.init();

      Enumeration sequentialCases = m_theInstances.enumerateInstances();
      int iInst = 0;
      /*for each instance*/
      while (sequentialCases.hasMoreElements())
      {
          Instance dataCase = (Instance) sequentialCases.nextElement();
          // z[iInst][Clust] is P(Clust|caseDatai)
          z[iInst]=distributionForInstance(dataCase);

          // Nik adds one count per instance for each value and does not depend on z, so it is
          // filled only in the first pass.
          if (firstIteration)
          {
            // Sufficient stats for unpriored parameters P(X_i = x_ik | par_i) (might be more than one parent configurations, we have to sum all the configurations
            for (int iAtt=0;iAtt<m_num_attribs; iAtt++ )
                Nik[iAtt].addValue(dataCase.value(iAtt),1.0);
          }

          // Sufficient statistics for priored parameters P(X_i = x_ik, par_i = w_ij | C)
          for (int iClust = 0; iClust < m_num_clusters; iClust++ )
          {
              for (int iAtt = 0; iAtt < m_num_attribs; iAtt++)
                  Nijk[iAtt][iClust].addValue(dataCase.value(iAtt),z[iInst][iClust]); // sufficient statistics
              // Summed over all instances, Nck totals the number of instances, because each
              // posterior row sums to one.
              Nck.addValue(iClust,z[iInst][iClust]);
          }
     iInst++;
     }

        
    /*M STEP*/
      initEstimator();
      sequentialNodes = m_theInstances.enumerateAttributes();
      for(int iAtt=0;iAtt<m_num_attribs; iAtt++)
      {
          Attribute variable = (Attribute) sequentialNodes.nextElement();

          int nStatesOfVariable=variable.numValues();
          // Only the first pass computes both log weights and stores the shared ones in lnRho_ik;
          // later passes reuse them.
          if (firstIteration) 
          {
              // Compute the corresponding rho values
              double lnRho0 = 0;
              double lnRhoC = 0;

              // Log marginal likelihood of the raw counts under a single Dirichlet: lnΓ(k) −
              // lnΓ(k+N) plus lnΓ(1+N_v) − lnΓ(1) for each value v. For two values counted 3 and 1
              // this is 0 − ln 120 + ln 6 + 0 = ln 0.05 ≈ −3.0.
              lnRho0 += lnGammaAlpha_i[iAtt] - lnGamma(alpha_i[iAtt] + Nik[iAtt].getSumOfCounts());

              for(int iClust = 0; iClust < m_num_clusters; iClust++)
              {
                  // The same quantity computed from each cluster's weighted counts and summed over
                  // clusters, so lnRhoC scores the model in which the attribute depends on the
                  // cluster.
                  lnRhoC += lnGammaAlpha_ij[iAtt] - 	lnGamma(alpha_ij[iAtt] + Nijk[iAtt][iClust].getSumOfCounts() );
                  for (int iVal = 0; iVal < nStatesOfVariable; iVal++ )
                  {
                      lnRhoC += lnGamma(alpha_ijk+Nijk[iAtt][iClust].getCount(iVal)) - lnGammaAlpha_ijk;
                      // The guard adds the per-value terms of the shared estimate to lnRho0 once
                      // instead of once per cluster.
                      if(iClust==0)
                          lnRho0 += lnGamma(alpha_ik+Nik[iAtt].getCount(iVal))-lnGammaAlpha_ik;
                  }
              }

              // Shifting by the larger log keeps the exponentials in range: with lnRhoC = −900 and
              // lnRho0 = −905 both exponentials would underflow to 0, while after the shift they
              // are 1 and about e^−5 before the a1 factors.
              double norm=-Math.max(lnRhoC,lnRho0);

              for (int iVal = 0; iVal < nStatesOfVariable; iVal++ )
              {
                    // Sum rho values to obtain theta values
                    double a1=(alpha_ik+Nik[iAtt].getCount(iVal))/(alpha_i[iAtt]+Nik[iAtt].getSumOfCounts());
                    // a1 is the shared posterior mean (1 + N_v)/(k + N); its log plus lnRho0 is
                    // stored per value so later passes can reuse it without Nik.
                    double auxLnRho0=Math.log(a1) + lnRho0;
                    double rho0=Math.exp(auxLnRho0+norm);
                    lnRho_ik[iAtt].addValue(iVal,auxLnRho0);

                    for(int iClust = 0; iClust < m_num_clusters; iClust++)
                    {
                        // Per-cluster posterior mean: with three values and weighted counts 2, 0
                        // and 1, value 0 gets (1 + 2)/(3 + 3) = 0.5.
                        a1=(alpha_ijk+Nijk[iAtt][iClust].getCount(iVal))/(alpha_ij[iAtt]+Nijk[iAtt][iClust].getSumOfCounts());								
                        double rhoC=a1*Math.exp(lnRhoC+norm);
                        // The estimator divides counts by their sum when probabilities are read,
                        // so auxTheta only has to be right relative to the other values of the
                        // same attribute and cluster, and the common exp(norm) factor cancels.
                        double auxTheta=rho0+rhoC;
                        m_Distributions[iAtt][iClust].addValue(iVal, auxTheta);
                    }
              }
          }
          else
          {
            // Only the clustered log weight is recomputed, because the weighted counts change with
            // the posteriors while the raw counts behind lnRho_ik do not.
            double lnRhoC=0;
            for(int iClust = 0; iClust < m_num_clusters; iClust++)
                {
                    lnRhoC += lnGammaAlpha_ij[iAtt] - 	lnGamma(alpha_ij[iAtt] + Nijk[iAtt][iClust].getSumOfCounts() );
                    for (int iVal = 0; iVal < nStatesOfVariable; iVal++ )
                    {
                        lnRhoC += lnGamma(alpha_ijk+Nijk[iAtt][iClust].getCount(iVal)) - lnGammaAlpha_ijk;
                    }
                }
             // The shift compares lnRhoC with the mean of the stored per-value log weights, their
             // sum divided by the number of values.
             double norm=-Math.max(lnRhoC,lnRho_ik[iAtt].getSumOfCounts()/lnRho_ik[iAtt].getNumSymbols());

              for(int iClust = 0; iClust < m_num_clusters; iClust++)
                {
                    for (int iVal = 0; iVal < nStatesOfVariable; iVal++ )
                    {
                        // The stored value already includes log a1 of the shared estimate, so its
                        // exponential is that estimate times its weight.
                        double rho0=Math.exp(lnRho_ik[iAtt].getCount(iVal)+norm);
                        double a1=(alpha_ijk+Nijk[iAtt][iClust].getCount(iVal))/(alpha_ij[iAtt]+Nijk[iAtt][iClust].getSumOfCounts());								
                        double rhoC=a1*Math.exp(lnRhoC+norm);
                        double auxTheta=rho0+rhoC;
                        m_Distributions[iAtt][iClust].addValue(iVal, auxTheta);
                    }
                }
          }
      }

      // Compute DiscreteEstimator and Probability(INodes) for the classNode
      DiscreteEstimator auxClassDistribution = new DiscreteEstimator(m_num_clusters,false);
      for(int iClust=0; iClust < m_num_clusters; iClust++)
          {
          // Dirichlet-smoothed prior: with three clusters and weighted counts 2, 5 and 3, cluster
          // 0 gets (1 + 2)/(3 + 10) ≈ 0.23.
          double auxTheta = (alpha_ik+Nck.getCount(iClust))/(alpha_c+Nck.getSumOfCounts());
          m_ClassDistribution.addValue(iClust,auxTheta);
      }

        l2 = logLikelihood();
        // A NaN log-likelihood ends the whole JVM with status −1 instead of throwing an exception
        // to the caller.
        if( Double.isNaN(l2) )
        {
            System.out.println("ERROR: The loglikelihood is a NaN");
            System.exit(-1);
        }
          
          // Cleared only after the first full M step, because that step fills lnRho_ik, which the
          // else branch reads.
          firstIteration=false;

        // Same rule as EM: a gain below 0.01, a drop or an infinite difference ends learning.
        double increased_logL = l2-l1;
        if (increased_logL < EPSILON || Double.isInfinite(increased_logL))
        {
            stop = true;
        }
        else 
            l1 = l2;
     } // while( !stop )

          
    // now we have the cpd's and the prior
    m_loglikely = l2; 
  }

    /**
     * Runs EMA N times and averages the resulting parameters, weighting each run by its likelihood
     * relative to a reference run, exp(logL − kappa). Runs with infinite log-likelihood are
     * skipped. The averaged tables then replace the shared model and its log-likelihood is
     * recomputed.
     */
    public void multiStart_EMA_av(int N) throws Exception
  {
    DiscreteEstimator[][] final_Distributions = new DiscreteEstimator[m_num_attribs][m_num_clusters];
    DiscreteEstimator final_ClassDistribution = new DiscreteEstimator(m_num_clusters,false);
    double currentLogL;
    // Reference log-likelihood; subtracting it before exponentiating keeps the weights finite when
    // log-likelihoods are in the thousands.
    double kappa = 0.0;
      Enumeration sequentialNodes = m_theInstances.enumerateAttributes();
      for(int iAtt=0;iAtt<m_num_attribs; iAtt++)
      {
          Attribute variable = (Attribute) sequentialNodes.nextElement();
          int numStates = variable.numValues();
          for(int iClust = 0; iClust < m_num_clusters; iClust++)
              final_Distributions[iAtt][iClust] = new DiscreteEstimator(numStates,false);		  
      }

    for(int iIt =0; iIt < N; iIt++)
	{
        // EMA reuses the same m_Distributions objects on every run, so each run's parameters are
        // copied into the accumulators before the next run overwrites them.
        EMA();
        currentLogL = m_loglikely;
        // The first run sets the reference and gets weight exactly 1; a later run whose
        // log-likelihood is 2 higher gets e^2 ≈ 7.39, and one 800 lower underflows to 0 and adds
        // nothing.
        if( iIt == 0)
            kappa = currentLogL;
        if( !(Double.isInfinite(currentLogL)) )
        {
            // A run more than about 709 above the reference overflows exp to infinity and is
            // handled by the reset below.
            double weight = Math.exp(currentLogL-kappa);						
            if(Double.isInfinite(weight))
            {
                // When the relative weight overflows, the reference moves to the current run and
                // the accumulators are cleared: the class one here, the attribute ones below.
                kappa = currentLogL;
                weight = 1;
                final_ClassDistribution.init();
            }

            sequentialNodes = m_theInstances.enumerateAttributes();
            for(int iAtt=0;iAtt<m_num_attribs; iAtt++)
            {
                Attribute variable = (Attribute) sequentialNodes.nextElement();
                int numStates = variable.numValues();
                for(int iClust = 0; iClust < m_num_clusters; iClust++)
                {
                    // A zero sum on the prior accumulator means either the first accepted run,
                    // with freshly created estimators, or an overflow reset; in both cases each
                    // attribute accumulator is cleared before this run is added.
                    if( final_ClassDistribution.getSumOfCounts() == 0 )
                        final_Distributions[iAtt][iClust].init();
                    for(int iVal=0; iVal < numStates; iVal++)
                    {
                        // Adds this run's normalised probabilities scaled by its weight; reading
                        // probabilities from the final estimators later divides by the summed
                        // weights, which yields the weighted average.
                        double weighted_parameter = weight*m_Distributions[iAtt][iClust].getProbability(iVal);
                        final_Distributions[iAtt][iClust].addValue(iVal,weighted_parameter);
                    }
                }
            }

            for(int iClust = 0; iClust < m_num_clusters; iClust++ )
            {
                double weighted_parameter = weight*m_ClassDistribution.getProbability(iClust);
                final_ClassDistribution.addValue(iClust,weighted_parameter);
            }
        }
        else
        {
            System.out.println("\t -> the "+iIt+" model of the multiStart_EMA_av is discarded");
        }
    }
    // The average is not the result of any single run, so the log-likelihood is recomputed on the
    // averaged tables.
    m_Distributions = final_Distributions;
    m_ClassDistribution = final_ClassDistribution;
    m_loglikely = logLikelihood();
  }

    /**
     * Same best-run selection as multiStart_EM, with EMA as the learner for each run.
     */
    public void multiStart_EMA_bc(int N) throws Exception
  {
    double bestLogL = -Double.MAX_VALUE;
    DiscreteEstimator[][] best_Distributions = m_Distributions;
    DiscreteEstimator best_ClassDistribution = m_ClassDistribution;
    double current_logL;
    for(int iIt = 0; iIt < N; iIt++)
	{
        EMA();current_logL = m_loglikely;
        if( !(Double.isInfinite(current_logL)) && current_logL > bestLogL )
	    {
            bestLogL = current_logL;
            best_Distributions = m_Distributions;
            best_ClassDistribution = m_ClassDistribution;
            buildStructure();
        }
	    else if( (Double.isInfinite(current_logL)) )
            System.out.println("\t -> the "+iIt+" model of the multiStart_EMA_av is discarded");
    }
    m_Distributions = best_Distributions;
    m_ClassDistribution = best_ClassDistribution;
    m_loglikely = bestLogL;
  }

    /**
     * Like multiStart_EMA_av, except that every run with a finite log-likelihood gets the same
     * weight 1/N.
     */
    public void multiStart_EMA_ua(int N) throws Exception
  {
    DiscreteEstimator[][] final_Distributions = new DiscreteEstimator[m_num_attribs][m_num_clusters];
    DiscreteEstimator final_ClassDistribution = new DiscreteEstimator(m_num_clusters,false);
    double currentLogL;
      Enumeration sequentialNodes = m_theInstances.enumerateAttributes();
      for(int iAtt=0;iAtt<m_num_attribs; iAtt++)
      {
          Attribute variable = (Attribute) sequentialNodes.nextElement();
          int numStates = variable.numValues();
          for(int iClust = 0; iClust < m_num_clusters; iClust++)
              final_Distributions[iAtt][iClust] = new DiscreteEstimator(numStates,false);		  
      }

    for(int iIt =0; iIt < N; iIt++)
	{
        EMA();
        currentLogL = m_loglikely;
        if( !(Double.isInfinite(currentLogL)) )
        {

            sequentialNodes = m_theInstances.enumerateAttributes();
            for(int iAtt=0;iAtt<m_num_attribs; iAtt++)
            {
                Attribute variable = (Attribute) sequentialNodes.nextElement();
                int numStates = variable.numValues();
                for(int iClust = 0; iClust < m_num_clusters; iClust++)
                {
                    for(int iVal=0; iVal < numStates; iVal++)
                    {
                        // The factor 1/N is common to all accepted runs, so after normalisation
                        // the result is their plain mean; skipped runs add nothing.
                        double weighted_parameter = ((double)1/N)*m_Distributions[iAtt][iClust].getProbability(iVal);
                        final_Distributions[iAtt][iClust].addValue(iVal,weighted_parameter);
                    }
                }
            }

            for(int iClust = 0; iClust < m_num_clusters; iClust++ )
            {
                double weighted_parameter = ((double)1/N)*m_ClassDistribution.getProbability(iClust);
                final_ClassDistribution.addValue(iClust,weighted_parameter);
            }
        }
        else
        {
            System.out.println("\t -> the "+iIt+" model of the multiStart_EMA_av is discarded");
        }
    }
    m_Distributions = final_Distributions;
    m_ClassDistribution = final_ClassDistribution;
    m_loglikely = logLikelihood();
  }
    /**
     * Computes the distribution for a given instance, that is the probability for every cluster 
     *
     * @param instance the instance for which distribution is computed
     * @return the probabilities of every cluster given the instance
     * @exception Exception if the distribution can't be computed successfully
     */
  public double[] distributionForInstance(Instance instance)
    throws Exception {

    //if discretization is enabled, the instance is discretized first
    if (m_UseDiscretization){
	m_Disc.input(instance);
	instance = m_Disc.output();
    }

    // Each cluster's score starts at its prior probability; P(value | cluster) for every
    // non-missing attribute is multiplied in, and normalising at the end gives the posterior over
    // clusters.
    double[] probs = new double[m_num_clusters];
    for (int j = 0; j < m_num_clusters; j++)
      {
        probs[j] = m_ClassDistribution.getProbability(j);
      }
    Enumeration enumAtts = instance.enumerateAttributes();
    // attIndex counts enumerated attributes, so estimator rows must follow the same enumeration
    // order that buildStructure used.
    int attIndex = 0;
    while (enumAtts.hasMoreElements()) {
      Attribute attribute = (Attribute) enumAtts.nextElement();
      // A missing value is skipped, which is the same as multiplying every cluster's score by 1.
      if (!instance.isMissing(attribute)) {
          double max=0;
          for (int j = 0; j < m_num_clusters; j++) {
              // The 1e-75 floor stops a single zero probability from setting a cluster's score to
              // zero and, if every cluster hits zero, from leaving nothing to normalise.
              double temp=Math.max(1.0e-75,
                      m_Distributions[attIndex][j].getProbability(
                      instance.value(attribute)));
              probs[j] *= temp;
              if (probs[j]>max)
            	  max=probs[j];
              if (Double.isNaN(probs[j]))
                  throw new Exception("NaN returned from estimator for attribute "
                          + attribute.name() + ":\n"
                          + m_Distributions[attIndex][j].toString());
          }

          // If even the largest score is below 1e-75, all scores are multiplied by 1e75; the
          // common factor disappears at normalisation but keeps long products of small
          // probabilities above the double underflow limit.
          if ((max>0) &&
              (max<1.0e-75)) {//Danger of probability underflow
              for (int j = 0; j < m_num_clusters; j++)
                  probs[j] *=1.0e75;
          }
      }
      attIndex++;
    }

    // Normalize probabilities
    Utils.normalize(probs);
    return probs;
  }

  
/**
 * Returns P(instance, cluster), taking the instance's class value as the cluster index: the log
 * prior plus log P(value | cluster) for each non-missing attribute, exponentiated at the end.
 * There is no floor, so any zero probability makes the result 0.
 */
public double likelihoodForInstance(Instance instance)
    throws Exception {
//	if discretization is enabled, the instance is discretized first
    if (m_UseDiscretization){
    	m_Disc.input(instance);
    	instance = m_Disc.output();
    }
    
    //Prob of the Class
    double classValue = instance.classValue();
    double aux=m_ClassDistribution.getProbability(classValue);
    // Logs are summed instead of probabilities multiplied, so only the final exp can underflow.
    double prob = Math.log(m_ClassDistribution.getProbability(classValue));
    Enumeration enumAtts = instance.enumerateAttributes();
    int attIndex = 0;
    while (enumAtts.hasMoreElements()) {
	Attribute attribute = (Attribute) enumAtts.nextElement();
	if (!instance.isMissing(attribute)){
	    aux = m_Distributions[attIndex][(int) classValue].getProbability(instance.value(attribute));
	    double temp= Math.log(m_Distributions[attIndex][(int) classValue].getProbability(
	    														instance.value(attribute)));
	    prob += temp;
	    if (Double.isNaN(prob))
		throw new Exception("NaN returned from estimator for attribute "
				    + attribute.name() + ":\n"
				    + m_Distributions[attIndex][(int) classValue].toString());
	}
	attIndex++;
    }
    return Math.exp(prob);
}



    /**
     * Returns the unnormalised log P(instance, cluster) for every cluster, using the same 1e-75
     * floor as distributionForInstance; logLikelihood combines these per instance.
     */
    public double[] joinLogDistributionForInstance(Instance instance)
    throws Exception {

  //if discretization is enabled, the instance is discretized first
    if (m_UseDiscretization){
	m_Disc.input(instance);
	instance = m_Disc.output();
    }

    double[] probs = new double[m_num_clusters];
    for (int j = 0; j < m_num_clusters; j++){
      probs[j] = Math.log(m_ClassDistribution.getProbability(j));
    }
    Enumeration enumAtts = instance.enumerateAttributes();
    int attIndex = 0;
    while (enumAtts.hasMoreElements()) {
      Attribute attribute = (Attribute) enumAtts.nextElement();
      if (!instance.isMissing(attribute)) 
      {
          double temp=0.0;
          for (int j = 0; j < m_num_clusters; j++) 
          {
              temp= Math.max(1.0e-75,
                      m_Distributions[attIndex][j].getProbability(
                      instance.value(attribute)));
              // Summing logs needs no rescaling, unlike the product in distributionForInstance.
              probs[j] += Math.log(temp);
          }
      }
      attIndex++;
    }
    return probs;
  }

  //Calculate P(X|C)
    public double calculatePx_givenC(Instance instance, int cvalue)
    throws Exception {

    //if discretization is enabled, the instance is discretized first
    if (m_UseDiscretization){
	m_Disc.input(instance);
	instance = m_Disc.output();
    }

    //Product of the Probs of the instace assuming C=class
    double classValue=cvalue;
    // Log of P(x | C = cvalue): the prior is left out and missing attributes are skipped.
    double prob=0;
    Enumeration enumAtts = instance.enumerateAttributes();
    int attIndex = 0;
    while (enumAtts.hasMoreElements()) {
	Attribute attribute = (Attribute) enumAtts.nextElement();
	if (!instance.isMissing(attribute)){
	    double temp= Math.log(m_Distributions[attIndex][(int) classValue].getProbability(
	    														instance.value(attribute)));
	    prob += temp;
	    if (Double.isNaN(prob))
		throw new Exception("NaN returned from estimator for attribute "
				    + attribute.name() + ":\n"
				    + m_Distributions[attIndex][(int) classValue].toString());
	}
	attIndex++;
    }
    return Math.exp(prob);
}

    
   //Methods to check selected attributes
    
    //chi-square test
    public Vector checkIndependencies_I(double p){
    	Vector SelectedAtts = new Vector();
    	Enumeration attEnum = m_theInstances.enumerateAttributes();
    	int iAtt = 0;
    	while (attEnum.hasMoreElements()){
    		double p_x_c[];
    		double I_x_c=0;
    		Attribute att = (Attribute) attEnum.nextElement();
    		int num_values = att.numValues();
    		for (int attVal=0; attVal< num_values; attVal++){
    			p_x_c = new double[m_num_clusters];
    			double p_x=0;
    			for(int cVal=0; cVal< m_num_clusters; cVal++){
    				p_x_c[cVal] = m_ClassDistribution.getProbability(cVal) *
    				m_Distributions[iAtt][cVal].getProbability(attVal);
    				p_x += p_x_c[cVal];
    			}
			
    			for(int cVal=0; cVal< m_num_clusters; cVal++){
    				double p_c = m_ClassDistribution.getProbability(cVal);
    				I_x_c += p_x_c[cVal] * Math.log(p_x_c[cVal] / (p_x * p_c)) / Math.log(2);
    			}
    		}
    		// Degrees of freedom are (values − 1)(clusters − 1): three values and two clusters
    		// give 2, and p = 0.05 then gives a threshold of about 5.99. A df of zero sets the
    		// threshold to 0.
    		int df = (num_values - 1) * (m_num_clusters - 1);
    		double testThreshold = df == 0 ? 0 : new ChiSquaredDistribution(df).inverseCumulativeProbability(1 - p);	    
    		// m_num_instances is the training row count, still held after m_theInstances was
    		// reduced to its header.
    		double testValue = 2 * m_num_instances * I_x_c;
    		if(testValue > testThreshold){
                System.out.println(att.name());
			SelectedAtts.addElement(new Integer(iAtt));
    		}
    		iAtt = iAtt+1;
    	}
        return SelectedAtts;
    }
    
    
    /**
     * Selects attributes in two phases: it first keeps attributes whose mutual information with
     * the cluster passes the chi-square test at p_classification, then tests each pair of kept
     * attributes for mutual information at p_redundancy and drops the one less informative about
     * the cluster. Rejected entries of I_cx are marked −999, and the indices left unmarked are
     * returned.
     */
    public Vector checkIndependencies(double p_classification, double p_redundancy){
        
        double p_x_c[];
        double I_x_c;
        double I_xi_xj;
        double I_cx[] = new double[m_theInstances.numAttributes()];
        int num_values;
        int attValues[] = new int[m_theInstances.numAttributes()];
        int numAttSelected = 0;
        
        System.out.println("Total number of attributes: "+m_theInstances.numAttributes());
        //I(C,X_i) > threshold?
        Enumeration attEnum = m_theInstances.enumerateAttributes();
        int iAtt = 0;
        while (attEnum.hasMoreElements()){
            I_x_c=0;
            Attribute att = (Attribute) attEnum.nextElement();
            
            num_values = att.numValues();
            attValues[iAtt] = num_values;
            for (int attVal=0; attVal< num_values; attVal++){
                p_x_c = new double[m_num_clusters];
                double p_x=0;
                for(int cVal=0; cVal< m_num_clusters; cVal++){
                    p_x_c[cVal] = m_ClassDistribution.getProbability(cVal) *
                            m_Distributions[iAtt][cVal].getProbability(attVal);
                    p_x += p_x_c[cVal];
                }
                
                for(int cVal=0; cVal< m_num_clusters; cVal++){
                    double p_c = m_ClassDistribution.getProbability(cVal);
                    I_x_c += p_x_c[cVal] * Math.log(p_x_c[cVal] / (p_x * p_c)) / Math.log(2);
                }
            }
            int df = (num_values - 1) * (m_num_clusters - 1);
            double testThreshold = df == 0 ? 0 : new ChiSquaredDistribution(df).inverseCumulativeProbability(1 - p_classification);
            double testValue = 2 * m_num_instances * I_x_c;
            // Prints each attribute's index and its mutual information with the cluster.
            System.out.println(iAtt+","+I_x_c);
            if(testValue > testThreshold){
                numAttSelected = numAttSelected + 1;
                I_cx[iAtt] = I_x_c;
            }else{
                // −999 is the rejection marker that every later check of I_cx tests.
                I_cx[iAtt] = -999;
            }
            iAtt = iAtt+1;
        }
        System.out.println("No. of relevant attribute for classification: "+numAttSelected);
        
        //checking redundancy
        for( int iAtt1 = 0; iAtt1 < m_theInstances.numAttributes(); iAtt1++){
            // Pairs are visited with iAtt1 < jAtt, and I_cx is reread each time, so an attribute
            // dropped earlier in the scan is skipped as a partner.
            if(I_cx[iAtt1] != -999){
                for( int jAtt = iAtt1+1; jAtt < m_theInstances.numAttributes(); jAtt++){    
                    if(I_cx[jAtt] != -999){
                        I_xi_xj = 0;
                        for( int iAttVal = 0; iAttVal < attValues[iAtt1]; iAttVal++){
                            for( int jAttVal = 0;  jAttVal < attValues[jAtt]; jAttVal++){
                                double p_xi_xj = 0;
                                double p_xi = 0;
                                double p_xj = 0;
                                for( int cVal = 0; cVal < m_num_clusters; cVal++){
                                    // Attributes are independent given the cluster in this model,
                                    // so P(xi, xj) = Σc P(c)·P(xi | c)·P(xj | c), with the
                                    // marginals summed over clusters the same way.
                                    p_xi_xj += m_ClassDistribution.getProbability(cVal) *
                                        m_Distributions[iAtt1][cVal].getProbability(iAttVal) *
                                        m_Distributions[jAtt][cVal].getProbability(jAttVal);
                                    p_xi += m_ClassDistribution.getProbability(cVal) *
                                        m_Distributions[iAtt1][cVal].getProbability(iAttVal);
                                    p_xj += m_ClassDistribution.getProbability(cVal) *
                                        m_Distributions[jAtt][cVal].getProbability(jAttVal);
                                }//for cVal
                                I_xi_xj += p_xi_xj * Math.log(p_xi_xj / (p_xi * p_xj)) / Math.log(2);
                            }//for jAttVal
                        }//for iAttVal
                        // Degrees of freedom come from the two attributes' value counts; 3 and 4
                        // values give 6.
                        int df = (attValues[iAtt1] - 1) * (attValues[jAtt] - 1);
                        double testThreshold = df == 0 ? 0 : new ChiSquaredDistribution(df).inverseCumulativeProbability(1 - p_redundancy);
                        double testValue = 2 * m_num_instances * I_xi_xj;
                        if(testValue > testThreshold){
                            numAttSelected = numAttSelected - 1;
                            // The attribute with the lower mutual information with the cluster is
                            // dropped; on a tie iAtt1 is dropped.
                            if(I_cx[iAtt1] > I_cx[jAtt])
                                I_cx[jAtt] = -999;
                            else
                                I_cx[iAtt1] = -999;
                        }//if redundancy
                    }//if not previously discard 
                }//for jatt
            }//if not dicarded
        }

        Vector SelectedAtts = new Vector();        
        for(int iAtt1 = 0; iAtt1 < m_theInstances.numAttributes(); iAtt1++){
            if(I_cx[iAtt1] != -999){
                SelectedAtts.addElement(new Integer(iAtt1));
            }
        }

        return SelectedAtts;
    }//checkIndependency

 /**
  * Works like checkIndependencies, but on attributes grouped in consecutive pairs at positions 2i
  * and 2i+1, treated as two halves of one joint attribute. A pair is kept if either half passes
  * the classification test; two kept pairs are redundant if either half-to-half test passes, and
  * the pair with the smaller summed mutual information is then dropped. The enumeration is read
  * two at a time, so an odd number of enumerated attributes makes nextElement fail.
  */
 public Vector checkIndependenciesDiploidAtts(double p_classification, double p_redundancy){
        
        double p_x_c[];
        double I_x_c_h1;
        double I_x_c_h2;
        double I_xi_xj_h1; //I(X_i_h1;X_j_h1)
        double I_xi_xj_h2; //I(X_i_h2;X_j_h2)
		int nAtts = m_theInstances.numAttributes();
		int njoinAtts = nAtts/2;
        int num_values;
        int numAttSelected = 0;
		double I_cx[] = new double[nAtts];
        int attValues[] = new int[m_theInstances.numAttributes()];

        //I(C,X_i) > threshold?
        Enumeration attEnum = m_theInstances.enumerateAttributes();
        int iAtt = 0;
        while (attEnum.hasMoreElements()){
            I_x_c_h1=0;
			I_x_c_h2=0;
            Attribute att_h1 = (Attribute) attEnum.nextElement();
			Attribute att_h2 = (Attribute) attEnum.nextElement();
            
            num_values = att_h1.numValues();
			// iAtt counts pairs, so pair 3 occupies positions 6 and 7.
			int iAtt_h1_pos = 2*iAtt;
			int iAtt_h2_pos = 2*iAtt+1;
            attValues[iAtt_h1_pos] = att_h1.numValues();
            attValues[iAtt_h2_pos] = att_h2.numValues();

//Computing I(C,X_i_h1)
            for (int attVal=0; attVal< att_h1.numValues(); attVal++){
                p_x_c = new double[m_num_clusters];
                double p_x=0;
                for(int cVal=0; cVal< m_num_clusters; cVal++){
                    p_x_c[cVal] = m_ClassDistribution.getProbability(cVal) *
                            m_Distributions[iAtt_h1_pos][cVal].getProbability(attVal);
                    p_x += p_x_c[cVal];
                }
                
                for(int cVal=0; cVal< m_num_clusters; cVal++){
                    double p_c = m_ClassDistribution.getProbability(cVal);
                    I_x_c_h1 += p_x_c[cVal] * Math.log(p_x_c[cVal] / (p_x * p_c)) / Math.log(2);
                }
            }
//computing I(C;X_i_h2)
			for (int attVal=0; attVal< att_h2.numValues(); attVal++){
                p_x_c = new double[m_num_clusters];
                double p_x=0;
                for(int cVal=0; cVal< m_num_clusters; cVal++){
                    p_x_c[cVal] = m_ClassDistribution.getProbability(cVal) *
                            m_Distributions[iAtt_h2_pos][cVal].getProbability(attVal);
                    p_x += p_x_c[cVal];
                }
                
                for(int cVal=0; cVal< m_num_clusters; cVal++){
                    double p_c = m_ClassDistribution.getProbability(cVal);
                    I_x_c_h2 += p_x_c[cVal] * Math.log(p_x_c[cVal] / (p_x * p_c)) / Math.log(2);
                }
            }
//Comprobing chi square test
            int df = (num_values - 1) * (m_num_clusters - 1);
            // Both halves share one threshold whose degrees of freedom come from the first half's
            // value count.
            double testThreshold = df == 0 ? 0 : new ChiSquaredDistribution(df).inverseCumulativeProbability(1 - p_classification);
            double testValue_h1 = 2 * m_num_instances * I_x_c_h1;
			double testValue_h2 = 2 * m_num_instances * I_x_c_h2;

//Storing the attributes that sucessfully pass the test
            if((testValue_h1 > testThreshold) || (testValue_h2 > testThreshold)){
                numAttSelected = numAttSelected + 1;
                I_cx[iAtt_h1_pos] = I_x_c_h1;
				I_cx[iAtt_h2_pos] = I_x_c_h2;
			}else{
				I_cx[iAtt_h1_pos] = -999;
                I_cx[iAtt_h2_pos] = -999;
            }
            iAtt = iAtt+1;
        }
		boolean stop;
		//checking redundancy
        int iAtt1=0;
		// The outer loop steps two positions at a time: h1_iPos and h2_iPos are the halves of the
		// current pair, and jAtt starts at the next pair.
		while (iAtt1 < nAtts){
			int h1_iPos=iAtt1;
			iAtt1++;
			int h2_iPos=iAtt1;
			iAtt1++;
            // Only the first half is checked for the marker, because both halves are always marked
            // together.
            if(I_cx[h1_iPos] != -999){
				int jAtt = iAtt1;
				stop = false;
                while(jAtt < nAtts && !stop){    
					int h1_jPos=jAtt;
					jAtt++;
					int h2_jPos=jAtt;
					jAtt++;
					if(I_cx[h1_jPos] != -999){
						I_xi_xj_h1 = 0;
						I_xi_xj_h2 = 0;

						//Computing I(X_i_h1, X_j_h1)
						for( int iAttVal = 0; iAttVal < attValues[h1_iPos]; iAttVal++){
                            for( int jAttVal = 0;  jAttVal < attValues[h1_jPos]; jAttVal++){
                                double p_xi_xj = 0;
                                double p_xi = 0;
                                double p_xj = 0;
                                for( int cVal = 0; cVal < m_num_clusters; cVal++){
                                    p_xi_xj += m_ClassDistribution.getProbability(cVal) *
                                        m_Distributions[h1_iPos][cVal].getProbability(iAttVal) *
                                        m_Distributions[h1_jPos][cVal].getProbability(jAttVal);
                                    p_xi += m_ClassDistribution.getProbability(cVal) *
                                        m_Distributions[h1_iPos][cVal].getProbability(iAttVal);
                                    p_xj += m_ClassDistribution.getProbability(cVal) *
                                        m_Distributions[h1_jPos][cVal].getProbability(jAttVal);
                                }//for cVal
                                I_xi_xj_h1 += p_xi_xj * Math.log(p_xi_xj / (p_xi * p_xj)) / Math.log(2);
                            }//for jAttVal
                        }//for iAttVal


						//Computing I(X_i_h2, X_j_h2)
						for( int iAttVal = 0; iAttVal < attValues[h2_iPos]; iAttVal++){
                            for( int jAttVal = 0;  jAttVal < attValues[h2_jPos]; jAttVal++){
                                double p_xi_xj = 0;
                                double p_xi = 0;
                                double p_xj = 0;
                                for( int cVal = 0; cVal < m_num_clusters; cVal++){
                                    p_xi_xj += m_ClassDistribution.getProbability(cVal) *
                                        m_Distributions[h2_iPos][cVal].getProbability(iAttVal) *
                                        m_Distributions[h2_jPos][cVal].getProbability(jAttVal);
                                    p_xi += m_ClassDistribution.getProbability(cVal) *
                                        m_Distributions[h2_iPos][cVal].getProbability(iAttVal);
                                    p_xj += m_ClassDistribution.getProbability(cVal) *
                                        m_Distributions[h2_jPos][cVal].getProbability(jAttVal);
                                }//for cVal
                                I_xi_xj_h2 += p_xi_xj * Math.log(p_xi_xj / (p_xi * p_xj)) / Math.log(2);
                            }//for jAttVal
                        }//for iAttVal

						double testValue_h1 = 2*m_num_instances * I_xi_xj_h1;
						double testValue_h2 = 2*m_num_instances * I_xi_xj_h2;
	
                        int num_values_iAtt = attValues[h1_iPos];
                        int num_values_jAtt = attValues[h1_jPos];
                        // As in the classification test, the first halves' value counts set the
                        // threshold for both half-wise tests.
                        int df = (num_values_iAtt - 1) * (num_values_jAtt - 1);
                        double testThreshold = df == 0 ? 0 : new ChiSquaredDistribution(df).inverseCumulativeProbability(1 - p_redundancy);
	
						//checking if the joint atribute is redundant
                        if((testValue_h1 > testThreshold) || (testValue_h2 > testThreshold)){
                            // The pair with the smaller summed mutual information with the cluster
                            // is dropped, pair i on a tie; dropping pair i sets stop, which ends
                            // the scan of later pairs against it.
                            numAttSelected = numAttSelected - 1;
							//discarding the joint attribute with small mutual information
                            if(I_cx[h1_iPos] +I_cx[h2_iPos]> I_cx[h1_jPos] + I_cx[h2_jPos]){
                                I_cx[h1_jPos] = -999;
								I_cx[h2_jPos] = -999;
                            }else{
                                I_cx[h1_iPos] = -999;
								I_cx[h2_iPos] = -999;
								stop=true;
							}
                        }//if redundancy
                    }//if not previously discard 
                }//for jatt
            }//if not dicarded
        }
    
		Vector SelectedAtts = new Vector();        
        for(iAtt1 = 0; iAtt1 < nAtts; iAtt1++){
            if(I_cx[iAtt1] != -999)
                SelectedAtts.addElement(new Integer(iAtt1));
        }

        return SelectedAtts;
    }//checkIndependency



    
    //KL method 
    public Vector checkIndependencies_KL(){
        // For each attribute, sums P(x)·log2(P(x) / P(x | c)) over its values and over clusters,
        // divides by the number of clusters, prints the result and returns the scores as Doubles
        // in enumeration order. P(x) is the model marginal Σc P(c)·P(x | c).
        Vector attValues = new Vector();
        Enumeration attEnum = m_theInstances.enumerateAttributes();
        int iAtt = 0;
	while (attEnum.hasMoreElements()){
		double I_xi=0;
		Attribute att = (Attribute) attEnum.nextElement();
		int num_values = att.numValues();
		for (int attVal=0; attVal< num_values; attVal++){
			double p_x=0;
			for(int cVal=0; cVal< m_num_clusters; cVal++)
				p_x +=m_ClassDistribution.getProbability(cVal) * m_Distributions[iAtt][cVal].getProbability(attVal);

			for(int cVal=0; cVal< m_num_clusters; cVal++){
				double p_c = m_ClassDistribution.getProbability(cVal);
				double p_x_c = m_Distributions[iAtt][cVal].getProbability(attVal);
				I_xi += p_x * Math.log(p_x / p_x_c) / Math.log(2);
			}
		}
		I_xi = I_xi/m_num_clusters;
		attValues.addElement(new Double(I_xi));System.out.println(I_xi);
		iAtt = iAtt+1;
	}
        return attValues;
    }
    
    /**
     * Lanczos approximation of ln Γ(z) for positive z: after shifting to z − 1, it adds the terms
     * C[j]/(z − 1 + j) to C[0] and combines the sum with the log prefactor. For example,
     * lnGamma(1) ≈ 0 and lnGamma(3) ≈ ln 2 ≈ 0.693, matching Γ(3) = 2.
     */
    protected double lnGamma(double z)
  {
    // Coefficients of the Lanczos approximation of ln(Gamma(z))
    int GAMMA = 5;
    int N = 6;
    double[] C= {1.0,
	76.18009173,
	-86.50532033,
	24.01409822,
	-1.231739516,
	  .00120858003,
	  -5.36382e-6
	};

    double  tmp,ser,zz;

    zz = z - 1;
    tmp = zz + GAMMA + 0.5;
    tmp = (zz + 0.5) * Math.log(tmp) - tmp;
    ser = C[0];
    for (int j = 1; j <= N; j++) {
      zz = zz + 1;
      ser = ser + C[j]/zz;
    }
    // 0.5·ln(2π) is the constant term of the approximation; the result is a natural log.
    double result = tmp + 0.5*Math.log(2*Math.PI) + Math.log(ser);
    return result;
  }
   
  /**
     * Gets the log-likelihood of the training data according to the current model.
     * 
     * @return the natural log-likelihood of the data set
     */

  public double logLikelihood() throws Exception
  {
    // Sums, over the instances currently in m_theInstances, the log of Σc P(instance, c), with the
    // joint values taken from joinLogDistributionForInstance. During buildClusterer these are the
    // training rows; after it returns only the header is left and the sum is 0.
    double kappa=0;
    boolean firstCase = true;
    double logL = 0.0; // natural log
    Enumeration sequentialCases = m_theInstances.enumerateInstances();
    int iInst=0;
    while( sequentialCases.hasMoreElements() )
    {
        Instance inst = (Instance) sequentialCases.nextElement();
        double[] joinProb = joinLogDistributionForInstance(inst);
        // kappa is set only from the first instance, and only when that instance's largest joint
        // probability underflows to 0; a first maximum log of −800 gives kappa = −800, and every
        // instance's logs are then raised by 800 before exp.
        if( firstCase )
        {
            int maxIndex = Utils.maxIndex(joinProb);
            double temp = Math.exp(joinProb[maxIndex]);
            if( temp == 0)
                kappa = joinProb[maxIndex];
            
        }

        // A kappa of 0 means no shift was needed, so the logs are exponentiated directly.
        if( kappa != 0)
            for(int iClust = 0; iClust < m_num_clusters; iClust++)
            {
                double temp = joinProb[iClust]-kappa;
                joinProb[iClust] = Math.exp(temp);
            }
        else
            for(int iClust = 0; iClust < m_num_clusters; iClust++)
            {
                joinProb[iClust] = Math.exp(joinProb[iClust]);
            }
        double sum = 0;
        for(int iClust = 0; iClust < m_num_clusters; iClust++)
        {
            sum += joinProb[iClust];
        }
        logL += Math.log(sum);
    }
    
    // adding kappa 
    if( kappa != 0 )
    {
        // Undoes the per-instance shift, since each of the m_num_instances terms was lowered by
        // kappa.
        logL = logL+m_num_instances*kappa;
    }

    // −Infinity is reported but still returned; EM and EMA stop when the change in log-likelihood
    // is infinite.
    if( Double.isInfinite(logL) )
        System.out.println("WARNING: the calculated log-likelihood value is too small for double precision (-Inf is returned)");
	return logL;
  }

  /**
     * Gets the current number of clusters.
     * 
     * @return num_clusters int.
     */
  public int numberOfClusters() throws Exception 
  {
    // Only −1 is refused; any other count, including 0, is returned as the constructor set it.
    if ( m_num_clusters == -1 ) 
      throw new Exception("Haven't generated any clusters!");
    return m_num_clusters;
  }

  /**
     * Returns the number of instances in the data set m_theInstances.
     *
     * @return m_num_instances int.
     */
  public int numberOfInstances()
  {
    // Row count of the training data, still valid after buildClusterer drops the rows.
    return m_num_instances;
  }

  public DiscreteEstimator classDistribution()
  {
    return m_ClassDistribution;
  }

    public DiscreteEstimator[][] distributions()
  {
      return m_Distributions;
  }

  public Instances getInstances()
  {
    // After buildClusterer this is a header-only set, discretized if discretization was on.
    return m_theInstances;
  }

  public double getLogLikelihood()
  {
      return m_loglikely;
  }

   /**
    * Only the multi-start learners read this value, at the next buildClusterer.
    */
   public void setMultiStartIterations(int nIterations)
  {
      m_iterations = nIterations;
  }
   
    /**
     * Supplying a seeded generator before buildClusterer makes the random starts, and so the
     * learned model, repeatable.
     */
    public void setRandomGenerator(Random rand)
  {
      m_rr = rand;
  }

    public void setLearningMethod(int method) throws Exception
  {
      // Valid codes run from EM (0) to multiStart_EMA_UA (5).
      if( method < EM || method > multiStart_EMA_UA)
          throw new Exception("Incorrect learning method, use: 0 (EM), 1 (EMA), 2 (multiStart_EM), 3 (multiStart_EMA)");
      m_learning_method = method;
  }
  
  /**
   * Applies to estimators created by later buildStructure calls, so it must be set before
   * buildClusterer; the count tables inside EMA are always built without the correction.
   */
  public void setLaplaceCorrection(boolean l)
  {
    laplace=l;
  }

  /**
   * Command-line driver: reads an ARFF file, trains with the chosen method and cluster count,
   * prints the log-likelihood and BIC, then writes each instance's most probable cluster followed
   * by all its cluster probabilities, comma-separated, to the output file.
   */
  public static void main(String[] args) throws Exception
  {
      int method = 0;
      int nClusters = 0;
      int nMStartIt = 0;
      double testVal = 0.0;

      // Four or five arguments are accepted; any other count prints usage and exits with status
      // −1.
      if( args.length < 4 || args.length > 5)
      {
          System.out.println(" Error Wrong Parameters. Use:");
          System.out.println("\t args[0] => dataset arff file");
          System.out.println("\t args[1] => file out where the clustering values are writed down");
          System.out.println("\t args[2] => algorithm to be used:");
          System.out.println("\t \t 0 -> EM");
		  System.out.println("\t \t 1 -> EMA");
		  System.out.println("\t \t 2 -> multiStart_EM");
		  System.out.println("\t \t 3 -> multiStart_EMA Best Choice");
          System.out.println("\t \t 4 -> multiStart_EMA with Averaging");
          System.out.println("\t \t 5 -> multiStart_EMA with Uniform Averaging");
          System.out.println("\t args[3] => number of Clusters");
          System.out.println("\t args[4] => number of iterations of the multistart(if multistart algorithm is selected)");
          System.exit(-1);
      }
      
      String dataFile = args[0];
      String fileOut = args[1];
      	      
      // If any numeric argument fails to parse, the same usage text is printed and the program
      // exits.
      try{method = Integer.parseInt(args[2]); nClusters = Integer.parseInt(args[3]); if (args.length > 4) nMStartIt = Integer.parseInt(args[4]);}
      catch(Exception e){
          System.out.println(" Error Wrong Parameters. Use:");
          System.out.println("\t args[0] => dataset arff file");
          System.out.println("\t args[1] => file out where the clustering values are writed down");
          System.out.println("\t args[2] => algorithm to be used:");
          System.out.println("\t \t 0 -> EM");
		  System.out.println("\t \t 1 -> EMA");
		  System.out.println("\t \t 2 -> multiStart_EM");
		  System.out.println("\t \t 3 -> multiStart_EMA Best Choice");
          System.out.println("\t \t 4 -> multiStart_EMA with Averaging");
          System.out.println("\t \t 5 -> multiStart_EMA with Uniform Averaging");
          System.out.println("\t args[3] => number of Clusters");
          System.out.println("\t args[4] => number of iterations of the multistart(if multistart algorithm is selected)");
          System.exit(-1);
      }
    FileReader fr;
    fr = new FileReader(dataFile);
    Instances data = new Instances(fr);
    fr.close();
    NaiveBayesMultinomial nb = new NaiveBayesMultinomial(nClusters);
    // Without a fifth argument nMStartIt stays 0, and the multi-start learners then make no runs.
    nb.setMultiStartIterations(nMStartIt);
    nb.setLearningMethod(method);
    System.out.println("Learning the clustering model");
    nb.buildClusterer(data);
    System.out.println("\t model logLikelihood: "+nb.m_loglikely);
    FileWriter fw = new FileWriter(fileOut);
    PrintWriter p = new PrintWriter(fw,true);    
    // BIC's free-parameter count starts at clusters − 1 for the prior, and each attribute adds
    // clusters × (values − 1); with 2 clusters and attributes of 3 and 4 values, d = 1 + 2·(2 + 3)
    // = 11.
    int d = nb.numberOfClusters()-1;
    Enumeration attEnum = nb.m_theInstances.enumerateAttributes();
    int iAtt = 0;
    while (attEnum.hasMoreElements())
    {
	Attribute att = (Attribute) attEnum.nextElement();
	d += nb.numberOfClusters()*(att.numValues() - 1);
	iAtt = iAtt + 1;
    }
    // BIC = logL − ½·ln(N)·d; N = 100 and d = 11 subtract about 25.3.
    double BIC = nb.getLogLikelihood() - 0.5 * Math.log(nb.numberOfInstances()) * d;
    System.out.println("BIC = "+BIC);

    System.out.println("Classifying data sets");
    Enumeration sequentialInstances = data.enumerateInstances();
    while( sequentialInstances.hasMoreElements() )
    {
        Instance inst = (Instance) sequentialInstances.nextElement();
        // The unfiltered data are classified here; distributionForInstance applies the
        // discretization filter itself when it is on.
        double[] probs = nb.distributionForInstance(inst);
        // Utils.maxIndex returns the first index holding the maximum, so a tie goes to the lower
        // cluster number.
        int maxIndex = Utils.maxIndex(probs);
        p.print(maxIndex);
        for(int i = 0; i < probs.length; i++)
            p.print(","+probs[i]);
        p.println();
    }
    p.close();
    fw.close();
  }


 
}
