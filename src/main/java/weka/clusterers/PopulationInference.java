package weka.clusterers;

import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Enumeration;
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

/**
 * 
 * Clustering method for multi-ploid data based on a naive Bayes multinomial model, where every
 * group of consecutive attributes (one per genetic copy) shares the same estimator. The model is
 * learned with a multistart EM algorithm.
 * 
 * This algorithm must be used like any other clustering method.
 * 
 * In "main" an example of how this method can be used only for clustering a dataset is showed
 * 
 */
public class PopulationInference
    extends NaiveBayesMultinomial
    implements WeightedInstancesHandler, Classifies, Serializable
{
    /** the number of ploid of the data */
    int m_nPloid;

    /** the number of alleles for each attribute */
    int[] m_nAlelles;



    /**
     * constructor for the population inference clusterer. It needs the number of disjunct
     * clusters which the model will generate and the number of ploid of the data
     * 
     * @param num_clusters
     *            the number of disjunct clusters
     * @param ploidy
     *            the number of ploid of the data
     */
    public PopulationInference( int num_clusters, int ploidy )
    {
        // calls to the constructor of NaiveBayes Multinomial
        super( num_clusters );
        // sets the number of ploid and the number of multistarts
        m_nPloid = ploidy;
        // sets an arbitrary number of multistarts
        m_iterations = 100;
    }



    /**
     * Run the EMA algorithm if the likelihood of the model is used
     * 
     */
    public void EMA()
        throws Exception
    {
        // EPSILON = minimum likelihood improvement needed to continue
        final double EPSILON = 0.01;
        // determine the alpha_ij values for the EMA algorithm for
        // any attribute
        double alpha_ijk = 1;
        double alpha_ik = 1;
        double alpha_ij[] = new double[m_num_attribs];
        double alpha_c = m_num_clusters;
        // value used for compute the loglikelihood
        double lnGammaAlpha_ijk, lnGammaAlpha_ik, lnGammaAlpha_ij[], lnGammaAlpha_i[];
        // Nijk is the sufficient statistics
        DiscreteEstimator[][] Nijk =
            new DiscreteEstimator[m_num_attribs][m_num_clusters];
        // Nik is the sufficient statistics marginarized by cluster
        DiscreteEstimator[] Nik =
            new DiscreteEstimator[m_num_attribs];
        // Nck is the sufficient statistics for the cluster estimators
        DiscreteEstimator Nck = new DiscreteEstimator( m_num_clusters, 0 );

        // initialize the likelihood value and compute Gamma (Alpha_ijk)
        lnGammaAlpha_ijk = lnGamma( alpha_ijk );
        // initialize the likelihood value and compute Gamma (Alpha_ik)
        lnGammaAlpha_ik = lnGamma( alpha_ik );
        // initialize the likelihood value and compute Gamma (Alpha_ij)
        lnGammaAlpha_ij = new double[m_num_attribs];
        lnGammaAlpha_i = new double[m_num_attribs];
        // initialize the likelihood value and compute Gamma (Alpha_cj)
        double lnGammaAlpha_cj = m_num_clusters * lnGammaAlpha_ijk;
        // temporal estimators for calculate the rho_ik = P(D|C_k,A_ik) for any
        // attribute
        DiscreteEstimator[] lnRho_ik = new DiscreteEstimator[m_num_attribs];

        // initialize the estimators for the initial state
        m_theInstances.enumerateAttributes();
        for( int iAtt = 0; iAtt < m_num_attribs; iAtt++ )
        {
            int nStatesOfVariable = m_nAlelles[iAtt];
            // The total prior weight for a locus equals its number of alleles, because each value
            // has weight alpha_ijk = 1.
            alpha_ij[iAtt] = nStatesOfVariable;
            // initialize the likelihood value and compute Gamma (Alpha_ij)
            lnGammaAlpha_ij[iAtt] = lnGamma( alpha_ij[iAtt] );

            for( int iClust = 0; iClust < m_num_clusters; iClust++ )
            {
                Nijk[iAtt][iClust] = new DiscreteEstimator( nStatesOfVariable, 0 );
            }
            Nik[iAtt] = new DiscreteEstimator( nStatesOfVariable, 0 );
            lnRho_ik[iAtt] = new DiscreteEstimator( nStatesOfVariable, 0 );
            // initialize the likelihood value and compute Gamma (Alpha_ij)
            lnGammaAlpha_ij[iAtt] = lnGamma( alpha_ij[iAtt] );
        }
        // alpha_i and alpha_ij are the same array, not copies, so a change to one changes the
        // other.
        double[] alpha_i = alpha_ij;
        lnGammaAlpha_i = lnGammaAlpha_ij;

        // EM starts from a random model drawn with m_rr, so different starts can end at different
        // optima.
        initEstimatorAtRandom( m_rr );
        
        // A baseline is needed because the first convergence test compares against it.
        double l1 = logLikelihood();
        double l2 = l1;

        // Main loop
        boolean stop = false;
        int iteration = 0;
        while( !stop )
        {
            iteration++;
            // calculate the sufficient statistics given the model and the
            // counter
            calculateExpectedSufficientStatistics( Nijk, Nik, Nck );
            // This must follow the statistics step, because calculatePc_x and the missing-value
            // branch read the current m_Distributions.
            initEstimator();

            // normalize the probabilities for the new estimators
            for( int iAtt = 0; iAtt < m_num_attribs; iAtt++ )
            {
                int nStatesOfVariable = m_nAlelles[iAtt];
                // Log marginal likelihood of the locus counts under a Dirichlet prior with weight
                // 1 per value. lnRho0 treats all data as one group, and lnRhoC sums over the
                // clusters.
                double lnRho0 = 0.0, lnRhoC = 0.0;
                lnRho0 +=
                    lnGammaAlpha_i[iAtt]
                        - lnGamma( alpha_i[iAtt]
                                + Nik[iAtt].getSumOfCounts() );

                int iVal;
                for( int iClust = 0; iClust < m_num_clusters; iClust++ )
                {
                    lnRhoC +=
                        lnGammaAlpha_ij[iAtt]
                            - lnGamma( alpha_ij[iAtt]
                                    + Nijk[iAtt][iClust].getSumOfCounts() );

                    for( iVal = 0; iVal < nStatesOfVariable; iVal++ )
                    {
                        lnRhoC +=
                            lnGamma( alpha_ijk + Nijk[iAtt][iClust].getCount( iVal ) ) -
                                    lnGammaAlpha_ijk;
                        // The iClust == 0 test makes the cluster-free Nik terms enter lnRho0 only
                        // once per value.
                        if( iClust == 0 )
                        {
                            lnRho0 +=
                                lnGamma( alpha_ik + Nik[iAtt].getCount( iVal ) ) -
                                        lnGammaAlpha_ik;
                        }
                    }

                }

                // for avoiding the infinite problem getting the exponential
                // serie Log(1+exp(-|a-b|)) is added to max value (between a and
                // b)
                // that is right side of equality Log(exp(rhoc)+exp(rho0)=
                // Max(rhoc,rho0) + Log (1+exp(-|a-b|))
                // note Log(exp(x))=x always
                // then -tempmax value is used
                double norm = -Math.max( lnRhoC, lnRho0 );

                // calculate the probabilities of the attributes for every
                // cluster
                for( iVal = 0; iVal < nStatesOfVariable; iVal++ )
                {
                    // calculate the joint probability on cluster 0
                    double a1 =
                        ( alpha_ik + Nik[iAtt].getCount( iVal ) )
                            / ( alpha_i[iAtt] + Nik[iAtt].getSumOfCounts() );
                    double auxLnRho0 = Math.log( a1 ) + lnRho0;
                    double rho0 = Math.exp( auxLnRho0 + norm );

                    lnRho_ik[iAtt].addValue( iVal, auxLnRho0 );

                    for( int iClust = 0; iClust < m_num_clusters; iClust++ )
                    {
                        // calculate the joint probability on cluster c
                        a1 =
                            ( alpha_ijk + Nijk[iAtt][iClust].getCount( iVal ) ) /
                                    ( alpha_ij[iAtt] + Nijk[iAtt][iClust].getSumOfCounts() );
                        double rhoC = a1 * Math.exp( lnRhoC + norm );

                        // calculate the conditional probability (theta)
                        double auxTheta = rho0 + rhoC;

                        // Add the value to the probability distribution
                        m_Distributions[iAtt][iClust].addValue( iVal, auxTheta );
                    }
                }
            }
            // the normalization for the cluster estimator
            double auxTheta = 1.0 / m_num_clusters;
            DiscreteEstimator norClust =
                new DiscreteEstimator( m_num_clusters, false );
            for( int iClust = 0; iClust < m_num_clusters; iClust++ )
            {
                // Smoothed cluster proportion (1 + N_k) / (K + N). The values sum to 1 over
                // clusters; for example, K = 3, N = 10 and N_k = 4 give 5/13.
                auxTheta = ( alpha_ik + Nck.getCount( iClust )) 
                        / ( alpha_c + Nck.getSumOfCounts() );
                m_ClassDistribution.addValue( iClust, auxTheta );
            }
            l2 = logLikelihood();
            // A NaN log-likelihood prints a message and terminates the whole JVM, not only this
            // call.
            if( Double.isNaN( l2 ) )
            {
                System.out
                    .println( "ERROR: The loglikelihood is a NaN" );
                System.exit( -1 );
            }

            // stops conditions: it looks whether the logLikelihood difference
            // is rather small
            double increased_logL = l2 - l1;
            // The loop also stops when the log-likelihood drops, or when the difference is
            // infinite, since any change below 0.01 ends it.
            if( ( increased_logL < EPSILON ) ||
                    Double.isInfinite( increased_logL ) )
            {
                stop = true;
            }
            // Each iteration is compared against the previous one, not against the first.
            l1 = l2;
        }
        // The last log-likelihood computed is stored as the model's value.
        m_loglikely = l2;
    }



    /**
     * the method that builds the model clusterer. This is not static and it is used directly to
     * estimate a model with this clusterer.
     * 
     * @param instances
     *            the dataset which is going to be clustered
     * @exception Exception
     *                if the clustering has not been generated successfully
     */
    public void buildClusterer( Instances instances )
        throws Exception
    {
        // Each locus needs a fixed set of nominal values taken from numValues, so string
        // attributes are rejected.
        if( instances.checkForStringAttributes() )
        {
            throw new UnsupportedAttributeTypeException( "Cannot handle string attributes!" );
        }
        if( m_num_clusters < 0 )
            throw new Exception( "There is no number of clusters set" );

        // Integer division gives the number of loci, each made of m_nPloid consecutive columns.
        // For example, 12 columns with ploidy 2 give 6 loci. A ploidy of 0 throws
        // ArithmeticException here.
        m_num_attribs = instances.numAttributes() / m_nPloid;
        m_num_instances = instances.numInstances();
        m_nAlelles = new int[m_num_attribs];

        m_theInstances = new Instances( instances );

        // This must run before the multistart, because it fills m_nAlelles and allocates
        // m_Distributions, which EMA and the statistics code read.
        buildStructure();

        multiStart_EMA_bc( m_iterations );

        // Only the header is kept after training. main still reads the attributes from it, but the
        // training rows are no longer held by the model, including when it is serialized.
        m_theInstances = new Instances( m_theInstances, 0 );

    }



    /**
     * estimates a initial Naive Bayes densities estimators model. This method initializes the base
     * class density estimators and the cluster probabilities
     * 
     * @exception Exception
     *                if the structure could not be built successfully
     */
    protected void buildStructure()
        throws Exception
    {
        int iAtt = 0;
        int iClust = 0;

        // Cluster proportions start with zero counts for each of m_num_clusters states.
        m_ClassDistribution = new DiscreteEstimator( m_num_clusters, 0 );

        // initialize the matrix of discrete estimators
        m_Distributions = new DiscreteEstimator[m_num_attribs][m_num_clusters];

        // calculate the sufficient statistics for the initial model
        Enumeration enumeration = m_theInstances.enumerateAttributes();

        // for every attribute
        for( iAtt = 0; iAtt < m_num_attribs; iAtt++ )
        {
            // Only the first column of each group sets the allele count. The remaining copies are
            // skipped, so every copy of a locus must declare the same values in the same order,
            // because all copies share one estimator.
            Attribute att = (Attribute) enumeration.nextElement();
            m_nAlelles[iAtt] = att.numValues();

            for( int iPloid = 1; iPloid < m_nPloid; iPloid++ )
                enumeration.nextElement();

            for( iClust = 0; iClust < m_num_clusters; iClust++ )
            {
                // There is one estimator per locus and cluster, sized by the allele count, with no
                // prior counts.
                m_Distributions[iAtt][iClust] = new DiscreteEstimator( m_nAlelles[iAtt], 0 );

            }
        }

    }



    /**
     * calculate the sufficient statistics and the classes expected sufficient statistics given a
     * population-based model and the cases of the dataset
     * 
     * Pre: the model and the counter previously asigned
     * 
     * Post: the sufficient statistics of the initial model. Nck the expected sufficient statistics
     * of classes
     */
    private void calculateExpectedSufficientStatistics( DiscreteEstimator[][] Nijk, 
            DiscreteEstimator[] Nik, DiscreteEstimator Nck )
        throws Exception
    {
        int iClust, iAttVal, iAtt, iPloid, nPloids;

        // auxiliary variable for the probabilities for every cluster given the
        // cases
        double[] z = new double[m_num_clusters];

        // initialize to zero all the counters
        for( iAtt = 0; iAtt < m_num_attribs; iAtt++ )
        {
            // The counters are reused on every EM iteration, so they must be emptied here or
            // counts would pile up across iterations.
            Nik[iAtt].init();
            for( iClust = 0; iClust < m_num_clusters; iClust++ )
            {
                Nijk[iAtt][iClust].init();
            }
        }
        Nck.init();

        // scroll dataset cases, calculating the probabilities for every cluster
        // and adding every case. the weighted count is used.
        Enumeration sequentialCases = m_theInstances.enumerateInstances();
        Enumeration enumAtts;
        Instance dataCase;
        Attribute attribute;
        double attVal;
        int iInst = 0;
        int nStatesOfVariable;
        // auxiliary variable for calculate the number the partial instances
        double Nijk_value;

        while( sequentialCases.hasMoreElements() )
        {
            dataCase = (Instance) sequentialCases.nextElement();

            // calculate the probabilities for every cluster
            z = calculatePc_x( dataCase );

            // add the sufficient statistics with the dataCase probabilities
            // z[iClust]
            enumAtts = dataCase.enumerateAttributes();

            for( iAtt = 0; iAtt < m_num_attribs; iAtt++ )
            {
                nStatesOfVariable = m_nAlelles[iAtt];

                for( iPloid = 0; iPloid < m_nPloid; iPloid++ )
                {
                    // Columns are consumed m_nPloid at a time, so column iAtt * m_nPloid + iPloid
                    // feeds locus iAtt. The dataset must keep all copies of a locus adjacent.
                    attribute = (Attribute) enumAtts.nextElement();

                    if( !dataCase.isMissing( attribute ) )
                    {
                        // add the vaule on the corresponding counter
                        attVal = dataCase.value( attribute );

                        // add the value for every cluster using the
                        // probability
                        // z[iClust] as the number of cases
                        for( iClust = 0; iClust < m_num_clusters; iClust++ )
                        {
                            // Each copy adds z[iClust] / m_nPloid, so a fully observed locus adds
                            // exactly z[iClust] per instance to each cluster's counts. For
                            // example, with ploidy 2 and z = 0.6, each copy adds 0.3, giving 0.6
                            // in total.
                            Nijk[iAtt][iClust].addValue( attVal,
                                z[iClust] / m_nPloid );
                        }
                        // Nik ignores cluster membership, so each observed copy adds 1 / m_nPloid
                        // and a whole locus adds weight 1 per instance.
                        Nik[iAtt].addValue( attVal, 1.0 / m_nPloid );
                    }
                    else
                    // if data case is missing
                    {
                        // create a partial instance for every posible attribute
                        // value
                        for( iClust = 0; iClust < m_num_clusters; iClust++ )
                        {
                            // for every possible attribute value
                            for( iAttVal = 0; iAttVal < nStatesOfVariable; iAttVal++ )
                            {
                                // the probability of the partial instances
                                // comes
                                // defined by the own cluster distributions and
                                // the
                                // probability of the instance for the cluster
                                Nijk_value =
                                    m_Distributions[iAtt][iClust].getProbability( iAttVal ) *
                                        z[iClust] / m_nPloid;
                                // A missing copy is spread over all allele values in proportion to
                                // the current cluster distribution. Those probabilities sum to 1,
                                // so the copy still adds z[iClust] / m_nPloid in total, the same
                                // as an observed copy.
                                Nijk[iAtt][iClust].addValue( iAttVal, Nijk_value );
                                // add the counter values for the marginalized
                                // by
                                // cluster
                                Nik[iAtt].addValue( iAttVal, Nijk_value );
                            }
                        }
                    }
                }
            }
            // add the probabilities to the cluster probabilities estimator
            for( iClust = 0; iClust < m_num_clusters; iClust++ )
            {
                // Nck collects the posterior membership per cluster. Its total equals the number
                // of instances, because each z sums to 1.
                Nck.addValue( iClust, z[iClust] );
            }
            // move to following instance
            iInst++;
        }
    }



    /**
     * calculate the conjoined probability of a case x with every cluster assuming a naive Bayes
     * hipothesis of casebase independence
     * 
     * Pre: dataCase, the conditionated and loadad dataset case
     * 
     * Post: probabilities array for each cluster
     */
    private double[] calculatePc_x( Instance dataCase )
        throws Exception
    {
        double[] z;
        double max, temp, attValue;
        int j, attIndex, iPloid;

        z = new double[m_num_clusters];

        // initialize the probabilities with the clusters probabilities
        for( j = 0; j < m_num_clusters; j++ )
        {
            // Each posterior starts from the cluster proportion, before any allele term is
            // multiplied in.
            z[j] = m_ClassDistribution.getProbability( j );
        }

        // generate the calculation of conjoined probability
        Enumeration enumAtts = dataCase.enumerateAttributes();
        Attribute attribute;

        attIndex = 0;
        // attIndex advances once per group of m_nPloid columns, so every copy multiplies in the
        // same locus estimator.
        while( enumAtts.hasMoreElements() )
        {
            for( iPloid = 0; iPloid < m_nPloid; iPloid++ )
            {
                attribute = (Attribute) enumAtts.nextElement();

                // Just ignore missing values.
                if( !dataCase.isMissing( attribute ) )
                {
                    max = 0;
                    attValue = dataCase.value( attribute );
                    // normalization of the attributes and product with the
                    // cluster probabilities
                    // iterating for every cluster. If any probabilities is less
                    // than 1e-75 for any attribute, all the product is large
                    // escaled
                    for( j = 0; j < m_num_clusters; j++ )
                    {
                        // The 1e-75 floor stops an allele with zero estimated probability from
                        // zeroing a cluster for the whole instance.
                        temp =
                            Math.max( 1e-75,
                                m_Distributions[attIndex][j].getProbability( attValue ) );
                        z[j] *= temp;
                        if( z[j] > max )
                        {
                            max = z[j];
                        }
                        if( Double.isNaN( z[j] ) )
                        {
                            throw new Exception( "NaN returned from estimator for attribute "
                                + attribute.name() + ":\n" + m_Distributions[attIndex][j].toString() );
                        }
                    }

                    // When even the largest product falls below 1e-75, every cluster is scaled by
                    // the same factor. This leaves the normalized result unchanged; for example, a
                    // max of 1e-80 becomes 1e-5. A max of 0 is left alone, since scaling cannot
                    // recover it.
                    if( ( max > 0 ) && ( max < 1e-75 ) )
                    { // Danger of probability underflow
                        for( j = 0; j < m_num_clusters; j++ )
                        {
                            z[j] *= 1e75;
                        }
                    }
                }
            }
            attIndex++;
        }

        // normalization of the probabilities
        Utils.normalize( z );

        return z;
    }



    /**
     * Calculates the class membership probabilities for the given instance.
     * 
     * @param instance
     *            the instance to be classified
     * @return predicted class probability distribution
     * @exception Exception
     *                if there is a problem generating the prediction
     */
    public double[] distributionForInstance( Instance instance )
        throws Exception
    {
        double[] probs;
        double max, temp;
        int j, attIndex, iPloid;

        probs = new double[m_num_clusters];

        // initializes the probabilities with the cluster
        // probabilities
        for( j = 0; j < m_num_clusters; j++ )
        {
            probs[j] = m_ClassDistribution.getProbability( j );
        }

        // generates the calculation of conjoined probability
        Enumeration enumAtts = instance.enumerateAttributes();
        Attribute attribute;

        attIndex = 0;
        // The same computation as calculatePc_x. Both must change together, or training posteriors
        // and predictions will disagree.
        while( enumAtts.hasMoreElements() )
        {
            for( iPloid = 0; iPloid < m_nPloid; iPloid++ )
            {
                attribute = (Attribute) enumAtts.nextElement();

                // Just ignore missing values.
                if( !instance.isMissing( attribute ) )
                {
                    max = 0;
                    // normalization of the attributes and product with the
                    // cluster probabilities
                    // iterating on every cluster. If any probabilities are
                    // less
                    // than 1e-75 for any attribute, all the product is large
                    // escaled
                    for( j = 0; j < m_num_clusters; j++ )
                    {
                        temp =
                            Math.max( 1e-75, m_Distributions[attIndex][j].getProbability( instance
                                .value( attribute ) ) );
                        probs[j] *= temp;
                        if( probs[j] > max )
                        {
                            max = probs[j];
                        }
                        if( Double.isNaN( probs[j] ) )
                        {
                            throw new Exception( "NaN returned from estimator for attribute "
                                + attribute.name() + ":\n" + m_Distributions[attIndex][j].toString() );
                        }
                    }

                    if( ( max > 0 ) && ( max < 1e-75 ) )
                    { // Danger of probability underflow
                        for( j = 0; j < m_num_clusters; j++ )
                        {
                            probs[j] *= 1e75;
                        }
                    }
                }
            }
            attIndex++;
        }
        // normalization of the probabilities
        Utils.normalize( probs );
        return probs;
    }



    /**
     * Calculates the logarithms of the joint probabilities of the attributes and every cluster for
     * the given instance.
     * 
     * @param instance
     *            the instance to be classified
     * @return predicted logarithms of joint probability distribution
     * @exception Exception
     *                if there is a problem generating the prediction
     */
    public double[] joinLogDistributionForInstance( Instance instance )
        throws Exception
    {
        double probs[];
        double temp = 0.0;
        int j, attIndex, attVal, iPloid;

        probs = new double[m_num_clusters];

        // initializes the probabilities with the clusters
        // probabilities
        for( j = 0; j < m_num_clusters; j++ )
        {
            probs[j] = Math.log( m_ClassDistribution.getProbability( j ) );
        }

        // generates the calculation of conjoined probability
        Enumeration enumAtts = instance.enumerateAttributes();
        Attribute attribute;

        attIndex = 0;
        while( enumAtts.hasMoreElements() )
        {
            for( iPloid = 0; iPloid < m_nPloid; iPloid++ )
            {
                attribute = (Attribute) enumAtts.nextElement();

                // Just ignore missing values.
                if( !instance.isMissing( attribute ) )
                {
                    temp = 0.0;
                    // normalization of the attributes and product with the
                    // cluster probabilities
                    // iterating on every cluster. If any probabilities less
                    // than 1e-75 for any attribute, all the product is large
                    // escaled
                    for( j = 0; j < m_num_clusters; j++ )
                    {
                        // Nominal values are stored as indices, so the cast selects the allele
                        // state.
                        attVal = (int) instance.value( attribute );

                        temp =
                            Math.max( 1e-75, m_Distributions[attIndex][j].getProbability( attVal ) );
                        // Logs are summed here instead of multiplied, so no underflow rescaling is
                        // needed. The floor keeps each term finite, since ln(1e-75) is about
                        // -172.7.
                        probs[j] += Math.log( temp );
                    }
                }
            }
            attIndex++;
        }
        return probs;
    }



    /**
     * forwardsearch for detecting the redundant and irrelevant keeping the best features.
     * 
     * @param p_classification
     *            confidence level for detecting relevants variables.
     * @param p_redundancy
     *            confidence level for detecting redundant variables.
     * @return the vector with the selected features (Attribute(Integer))
     */
    public Vector checkIndependencies( double p_classification,
        double p_redundancy )
    {
        double I_xi_xj, I_x_c, testThreshold, testValue;
        int iAtt, jAtt, iAttVal, jAttVal, cVal;
        // matrix with the information between between basical attributes
        // -999 discarded for not to be independent
        double I_cx[] = new double[m_num_attribs];
        int num_values;
        double p_x_c[], p_c, p_x, p_xi_xj, p_xi, p_xj;
        int numAttSelected = 0;

        Vector SelectedAtts;

        // calculate the relevants values for classifying
        for( iAtt = 0; iAtt < m_num_attribs; iAtt++ )
        {
            I_x_c = 0;

            // calculate the mutual information between each attribute and the
            // cluster variable
            num_values = m_nAlelles[iAtt];

            // trying the possible values of the attribute
            for( int attVal = 0; attVal < num_values; attVal++ )
            {
                p_x_c = new double[m_num_clusters];
                p_x = 0.0;

                for( cVal = 0; cVal < m_num_clusters; cVal++ )
                {
                    p_x_c[cVal] =
                        m_ClassDistribution.getProbability( cVal ) *
                            m_Distributions[iAtt][cVal].getProbability( attVal );

                    // p_x is the marginal probability of the allele, summed over clusters.
                    p_x += p_x_c[cVal];
                }

                for( cVal = 0; cVal < m_num_clusters; cVal++ )
                {
                    p_c = m_ClassDistribution.getProbability( cVal );
                    // Mutual information between locus and cluster, measured in bits because of
                    // the division by ln 2.
                    I_x_c +=
                        ( p_x_c[cVal] * Math.log( p_x_c[cVal] / ( p_x * p_c ) ) ) /
                            Math.log( 2.0 );
                }
            }

            // The test threshold and test value are calculated
            int df = ( num_values - 1 ) * ( m_num_clusters - 1 );
            testThreshold = df == 0 ? 0 :
                new ChiSquaredDistribution( df ).inverseCumulativeProbability(1 - p_classification);
            // The statistic is compared with the chi-squared quantile for (values - 1)(clusters -
            // 1) degrees of freedom. For example, 3 alleles and 4 clusters give 6.
            testValue = 2.0 * m_num_instances * I_x_c;

            if( testValue > testThreshold )
            {
                // this attribute is statistically significant and it is kept
                numAttSelected++;
                I_cx[iAtt] = I_x_c;
            }
            else
            {
                // -999 marks a locus as discarded. Later loops skip any locus carrying this value.
                I_cx[iAtt] = -999;
            }
        }

        // look the attributes where there is any dependence
        // for the given level of confidence
        for( iAtt = 0; iAtt < m_num_attribs; iAtt++ )
        {
            // If the last iAtt is non-significant is not necessary to check
            // the test.
            if( I_cx[iAtt] != -999 )
            {
                // calculate the mutual information between iAtt and the rest
                for( jAtt = iAtt + 1; jAtt < m_num_attribs; jAtt++ )
                {
                    if( I_cx[jAtt] != -999 )
                    {
                        I_xi_xj = 0;
                        // trying the possible values of the two attributes
                        for( iAttVal = 0; iAttVal < m_nAlelles[iAtt]; iAttVal++ )
                        {
                            for( jAttVal = 0; jAttVal < m_nAlelles[jAtt]; jAttVal++ )
                            {
                                // calculate the probabilities
                                p_xi_xj = 0.0;
                                p_xi = 0.0;
                                p_xj = 0.0;
                                for( cVal = 0; cVal < m_num_clusters; cVal++ )
                                {
                                    p_xi_xj +=
                                        m_ClassDistribution.getProbability( cVal ) *
                                            m_Distributions[iAtt][cVal].getProbability( iAttVal ) *
                                            m_Distributions[jAtt][cVal].getProbability( jAttVal );

                                    p_xi +=
                                        m_ClassDistribution.getProbability( cVal ) *
                                            m_Distributions[iAtt][cVal].getProbability( iAttVal );

                                    p_xj +=
                                        m_ClassDistribution.getProbability( cVal ) *
                                            m_Distributions[jAtt][cVal].getProbability( jAttVal );
                                }

                                // mutual information between two attributes
                                I_xi_xj +=
                                    ( p_xi_xj * Math.log( p_xi_xj / ( p_xi * p_xj ) ) ) /
                                        Math.log( 2.0 );
                            }
                        }

                        // The test threshold and test value are calculated
                        int df = ( m_nAlelles[iAtt] - 1 ) * ( m_nAlelles[jAtt] - 1 );
                        testThreshold = df == 0 ? 0 :
                            new ChiSquaredDistribution( df ).inverseCumulativeProbability(1 - p_redundancy);
                        testValue = 2.0 * m_num_instances * I_xi_xj;

                        // looks for correlations and keep the best variable
                        if( testValue > testThreshold )
                        {
                            // Both variables, jAtt and iAtt cannot keep both
                            // and one must rest.
                            numAttSelected--;
                            // Of a dependent pair, the locus with less information about the
                            // clusters is dropped. On a tie, iAtt is dropped.
                            if( I_cx[iAtt] > I_cx[jAtt] )
                            {
                                I_cx[jAtt] = -999;
                            }
                            else
                            {
                                I_cx[iAtt] = -999;
                            }
                        }
                    }
                }
            }
        }

        SelectedAtts = new Vector();
        for( iAtt = 0; iAtt < m_num_attribs; iAtt++ )
        {
            if( I_cx[iAtt] != -999 )
            {
                // The result holds locus indices, not column indices.
                SelectedAtts.addElement( new Integer( iAtt ) );
            }
        }

        return SelectedAtts;
    }



    /**
     * main method for testing
     * 
     * the arguments list are: 1- dataset arff file 2- file out where the clustering values are
     * writed down 3- number of Clusters 4- number of genetic copies for a polymorphisms (data plody)
     * 5- number of iterations of the multistart 6- optional: name of a file (.rmi) where the java
     * object which contains the learned model is serialized
     */
    public static void main( String[] args )
        throws Exception
    {
        // ***** Data file and results file definition *******
        // Default argument values
        String dataFile = null;
        String fileOut = null;
        // name of the java object (rmi) which contains the learned model
        String serializedFileOut = null;
        // number of clusters to represent the model
        int nClusters = -1;
        // number of ploids
        int nPloid = -1;
        int nMStartIt = -1;

        // *** Test if the number of arguments is correct. At least 5 arguments
        // are necessary
        if( ( args.length < 5 ) || ( args.length > 6 ) )
        {
            System
                .out
                .println( " Error Wrong Parameters. Use:\n\t " +
                        "args[0] => dataset arff file\n\t " +
                        "args[1] => file out where the clustering values are writed down\n\t " +
                        "args[2] => number of Clusters\n\t " +
                        "args[3] => number of genetic copies for a polymorphisms (data plody)\n\t " +
                        "args[4] => number of iterations of the multistart\n\t " +
                        "args[5] => optional: name of a file (.rmi) where the java object which contains the" +
                        "\t\t\t learned model is serialized" );
            System.exit( -1 );
        }
        // test if the first five parameters are correctly inserted
        // reads the parameters 1-5 from the arguments list
        try
        {
            dataFile = args[0]; // read filein
            fileOut = args[1]; // read fileout
            nClusters = Integer.parseInt( args[2] );
            nPloid = Integer.parseInt( args[3] );
            nMStartIt = Integer.parseInt( args[4] );
        }
        catch( Exception e )
        {
            System
                .out
                .println( " Error Wrong Parameters. Use:\n\t " +
                        "args[0] => dataset arff file\n\t " +
                        "args[1] => file out where the clustering values are writed down\n\t " +
                        "args[2] => number of Clusters\n\t " +
                        "args[3] => number of genetic copies for a polymorphisms (data plody)\n\t " +
                        "args[4] => number of iterations of the multistart\n\t " +
                        "args[5] => optional: name of a file (.rmi) where the java object which contains the" +
                        "\t\t\t learned model is serialized" );
            System.exit( -1 );
        }
        // test if there is the file name of the binary obj where the
        // serialized model will be written

        try
        {
            // With only five arguments, the array access throws and is caught, leaving
            // serializedFileOut null so nothing is serialized.
            serializedFileOut = args[5]; // read serialize file out
        }
        catch( Exception e )
        {
        } // it does not matter

        // ****** Load the data from the fileIn *******
        FileReader fr = new FileReader( dataFile );
        Instances data = new Instances( fr );
        fr.close();

        // ***** Model construction *******
        PopulationInference model =
            new PopulationInference( nClusters, nPloid );
        // The command-line value replaces the 100 starts set by the constructor.
        model.setMultiStartIterations( nMStartIt );

        // clustering the model
        System.out.println( "Learning the clustering model" );
        model.buildClusterer( data );

        // ****** Save the model in a file as a tabular format where the
        // prediction for every instance is followed by the probabilities
        // to be within every of the clusters
        FileWriter fw = new FileWriter( fileOut );
        // Autoflush is on, so each println writes its line out immediately.
        PrintWriter p = new PrintWriter( fw, true );
        // Free parameter count is K - 1 mixing weights plus K(values - 1) per locus, whose copies
        // share one estimator. For example, 3 clusters and one 4-valued locus give 2 + 9 = 11.
        int d = model.numberOfClusters() - 1;
        // The header is still available here, because buildClusterer keeps it after discarding the
        // rows.
        Enumeration attEnum = model.m_theInstances.enumerateAttributes();
        Attribute att;
        int expAtt;
        for( int iAtt = 0; attEnum.hasMoreElements(); iAtt++ )
        {

            // num de params
            att = (Attribute)attEnum.nextElement();
            for( int iPloid = 1; iPloid < nPloid; iPloid++ )
                attEnum.nextElement();
            expAtt = (model.numberOfClusters() * ( att.numValues() - 1 ));
            d += expAtt;
        }
        // BIC = logL - 0.5 ln(N) d, so a higher value is better.
        double BIC = model.getLogLikelihood() - (0.5 * Math.log( model.numberOfInstances() ) * d );

        System.out.println( "BIC \t = " + BIC );
        System.out.println( "LogL \t = " + model.getLogLikelihood() );

        System.out.println( "Classifying data sets" );
        Enumeration sequentialInstances = data.enumerateInstances();
        Instance inst;
        while( sequentialInstances.hasMoreElements() )
        {
            inst = (Instance)sequentialInstances.nextElement();
            double[] probs = model.distributionForInstance( inst );
            int maxIndex = weka.core.Utils.maxIndex( probs );
            // Each output line holds the most probable cluster index followed by every cluster
            // probability, for example "1,0.2,0.7,0.1".
            p.print( maxIndex );

            for( int i = 0; i < probs.length; i++ )
            {
                p.print( "," + probs[i] );
            }
            p.println();
        }
        p.close();
        fw.close();
        // save the model to a file serialized to java readable format
        if( serializedFileOut != null )
        {
            FileOutputStream fOut =
                new FileOutputStream( serializedFileOut );
            ObjectOutputStream out = new ObjectOutputStream( fOut );
            out.writeObject( model );
            out.flush();
            out.close();
        }
    }
}
