package weka.clusterers;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Random;

import weka.Classifies;
import weka.classifiers.bayes.net.ParentSet;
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
 * EM based algorithms for learning parameters values.
 */
public class EMA_TAN extends AbstractClusterer implements WeightedInstancesHandler, Classifies{
    private double m_weights[][];
    private double m_priors[];

    /** Max number of iterations in the EM loop */
    private int m_max_iterations;

    /** Max number of clusters (outcomes of the hidden node). It is like the 
      * cardinality of the hidden node
      */
    private int m_num_clusters;

    /** Number of attributes in the learning data sets */
    private int m_num_attribs;

    /** Number of intances in the learning data sets */
    private int m_num_instances;
    
    /** Loglik of the current model*/
    private double m_loglikely;

    /** Value needed to generate a random selection of parameters*/
    private long m_rseed;
    private Random m_rr;
    
    /** The dataset */
    private Instances m_theInstances = null;

    /**Number of parameters required to specifiy the whole model*/
    private int nModelParameters;
    /**
     * The number of times the model is restarted.
     */
    int m_iterations;

    /**Distributions of the model*/
    protected DiscreteEstimator m_Distributions[][];
    protected DiscreteEstimator m_ClassDistribution;

    /**The ancestral order of the variables in the structures learned by EMA*/
    protected int ancestralOrder[];
    boolean randomAncestralOrder = false;
    
    /**
     * counts and sets respectively, the number of parent sets available for 
     * each variable
     */
    protected int m_vSubsets_noC[], m_vSubsets_C[];

    /**Attributes of the problem sorted according to the Ancestral Order*/
    protected Attribute m_attAO[];

    /**The parent sets of each node*/
    protected ParentSet m_ParentSets[];

    /** Starts the algorithm with a Laplace correction */
    boolean laplace = false;
    
    /** 
     * A flag to tell it wether to use the discretization or not, if we need it 
     * when working with mornial variables 
     */
    protected boolean m_UseDiscretization = false;

    /**Discretize the data in case the user wants it this way*/
    protected Discretize m_Disc = null;

    /**
     * Codes must stay contiguous from EM to multiStart_EMA_UA, because setLearningMethod checks
     * only that range.
     */
    public static final int EM = 0;
    public static final int EMA = 1;
    public static final int multiStart_EM = 2;
    public static final int multiStart_EMA_BC = 3;
    public static final int multiStart_EMA_Av = 4;
    public static final int multiStart_EMA_UA = 5;
    /**
     * The learning method used to estimate CPTS (values are in the range 
     * 0-...)
     */
    int m_learning_method;

    public EMA_TAN(int num_clusters){
        m_num_clusters = num_clusters;
        m_max_iterations = 100;
        // Seeding from the clock makes runs differ unless setRandomGenerator supplies a seeded
        // Random.
        m_rseed = (new GregorianCalendar()).getTimeInMillis();
        m_rr = new Random( m_rseed );
    }

    public void buildClusterer( Instances instances ) throws Exception{
        int i;
        if (instances.checkForStringAttributes()) {
            throw new UnsupportedAttributeTypeException("Cannot handle string attributes!");
        }

        // Only negative counts are rejected; zero clusters passes this check.
        if (m_num_clusters < 0) {
            throw new Exception("There is no number of clusters set");
        }
        m_num_attribs = instances.numAttributes();
        m_num_instances = instances.numInstances();

        m_ParentSets = new ParentSet[m_num_attribs];
        m_vSubsets_C = new int [m_num_attribs];
        m_vSubsets_noC = new int [m_num_attribs];    
        m_attAO = new Attribute[m_num_attribs];
        // Must run before the loop below, which reads ancestralOrder.
        setAncestralOrderAtts();
        
        for(i=0; i<m_num_attribs; i++){
            Attribute att = instances.attribute(ancestralOrder[i]);
            m_attAO[i] = att;
        }
    
        // Works on a copy so discretization and the header reduction below leave the caller's
        // dataset untouched.
        m_theInstances = new Instances(instances);


        //we discretize the dataset if the user demands it
        if (m_UseDiscretization) {
            m_Disc = new Discretize();
            // The filter must learn the input format before useFilter can apply it.
            m_Disc.setInputFormat(m_theInstances);
            m_theInstances = Filter.useFilter(m_theInstances, m_Disc);
        }
        else {
            m_Disc = null;
        }
        /** We set the parameters needed for EM and allocate memory for them*/
        buildStructure();
        
        estimateCPTs();

        // Keeps only the header. getPaConfIndex_C still reads attribute cardinalities from
        // m_theInstances after training, while the data itself is dropped. A later logLikelihood
        // call therefore sums over no instances.
        m_theInstances = new Instances(m_theInstances, 0);
    }

    /**
     * Gives every attribute all its predecessors in the ancestral order as parents, plus the
     * hidden node, and allocates one estimator per row of each CPT. Must run after m_attAO is
     * filled.
     */
    private void buildStructure()throws Exception{
        m_ClassDistribution = new DiscreteEstimator(m_num_clusters, laplace);   
        m_Distributions = new DiscreteEstimator[m_num_attribs][];    
        m_ParentSets = new ParentSet[m_num_attribs];  

        // Rows start at the cluster count because the hidden node is a parent of every attribute.
        // The count grows by each attribute's cardinality after that attribute is sized. With 2
        // clusters and cardinalities 3 and 4 the first CPT has 2 rows and the second 6. The
        // product is an int, so many or wide attributes can overflow it.
        int PaStates = m_num_clusters; 
        
        /**
         * In this first loop, the TAN structure is build, and we set the number
         * of configurations/states of each CPT (PaStates) and the number of 
         * subset of parents of each variable
         */
        for(int iAtt=0; iAtt<m_num_attribs; iAtt++){
            int iAtt_order = m_attAO[iAtt].index();
            // Capacity iAtt fits exactly the iAtt predecessors added below.
            m_ParentSets[iAtt_order] = new ParentSet(iAtt);
            
            /**
             * The number of parents linked to the hidden node, the number of 
             * parent sets without considering the hidden node and the PaSets 
             * used for EMA
             */
            
            m_vSubsets_C[iAtt_order] = iAtt+1;
            // iAtt single-parent sets (one per earlier attribute) plus one empty parent set, which
            // is always the last index.
            m_vSubsets_noC[iAtt_order] = iAtt+1;
            m_Distributions[iAtt_order] = new DiscreteEstimator[PaStates];
            PaStates = PaStates * m_attAO[iAtt].numValues();
            
            /**We build the TAN structure*/
            for(int iPa_order=0; iPa_order < iAtt; iPa_order++){
                int pa = m_attAO[iPa_order].index();
                m_ParentSets[iAtt_order].addParent(pa, iPa_order, m_theInstances );
            }
        }
        
        /** 
         * At this point we know the size of all the CPTs, so we can allocate 
         * memory for DiscreteEstimators
         */
        for(int iAtt=0; iAtt<m_num_attribs; iAtt++){
            Attribute att = m_attAO[iAtt];
            int iAtt_order = att.index();
            // Row counts are only known after the first loop, so the estimators are created here.
            for(int iPaState=0; iPaState < m_Distributions[iAtt_order].length; iPaState++)
                m_Distributions[iAtt_order][iPaState] = new DiscreteEstimator(att.numValues(), laplace);
        }
    }

    /**
     * Builds an order only when none was supplied. A supplied array is used as given and must hold
     * m_num_attribs valid attribute indices.
     */
    private void setAncestralOrderAtts(){
        if(ancestralOrder == null){
            ancestralOrder = new int[m_num_attribs];
            /**we set the ancestral order in ascendant order*/
            for(int i=0; i<m_num_attribs; i++)
                ancestralOrder[i] = i;
            /**
             * we change the ancestral order from ascendant to a random 
             * ancestral order
             */
            if( randomAncestralOrder ){
                // Each position is swapped with a position drawn from m_rr, so the result depends
                // on that generator's state.
                for(int i=0; i<m_num_attribs; i++){
                    int index = m_rr.nextInt( m_num_attribs );
                    int aux = ancestralOrder[i];
                    ancestralOrder[i] = ancestralOrder[index];
                    ancestralOrder[index] = aux;
                }
            }
        }
    }

    private void estimateCPTs()throws Exception{
        /** 
         * Dataset Effort(means the kind EM or EMA applied) allocate memory from 
         * local vars (Loglikelihood and Counts for cases with or without
         * classvalue=iClust) in the corresponding function
         */
        if(m_learning_method == EM){
            EM();
        }
        else if(m_learning_method == EMA){
            EMA();
        }
        else if(m_learning_method == multiStart_EM){
            multiStart_EM(m_iterations);
        }
        else if(m_learning_method == multiStart_EMA_BC){
            multiStart_EMA_bc(m_iterations);
        }
        else if(m_learning_method == multiStart_EMA_Av){
            multiStart_EMA_av(m_iterations);
        }
        else if(m_learning_method == multiStart_EMA_UA){
            multiStart_EMA_ua(m_iterations);
        }
        else{
            throw new Exception("No learning method has been selected");
        }
    }

    private void initEstimators(){
        for(int iAtt=0; iAtt<m_num_attribs; iAtt++)
            for(int iPaState=0; iPaState < m_Distributions[iAtt].length; iPaState++)
                m_Distributions[iAtt][iPaState].init();
       m_ClassDistribution.init();
    }

    private void initEstimatorsAtRandom(Random rand){
        // Also totals the symbols of every estimator into nModelParameters, which EMA uses to size
        // its parameter snapshot.
        nModelParameters=0;
        for(int iAtt=0; iAtt<m_num_attribs; iAtt++)
            for(int iPaState=0; iPaState < m_Distributions[iAtt].length; iPaState++){
                m_Distributions[iAtt][iPaState].initAtRandom(m_rr);
                nModelParameters += m_Distributions[iAtt][iPaState].getNumSymbols();
            }
       m_ClassDistribution.initAtRandom(m_rr);
       nModelParameters += m_ClassDistribution.getNumSymbols();
    }

    /**General EM algorithm*/
    public void EM()throws Exception{
        /** Convergence threshold for the loglikelihood increase */
        double EPSILON = 0.01;

        /** 
         * This 2-dim array saves from each instance the probability of belonging
         * to a cluster
         */
        double[][] z = new double[m_num_instances][m_num_clusters]; 
        double l1, l2;
        boolean stop;
        int iteration = 0;

        /** the parameters are initialised at random*/
        initEstimatorsAtRandom(m_rr);
        // Baseline log-likelihood of the random starting model.
        l1 = logLikelihood();  
        l2 = l1;
        stop = false;
        
        /**
         * Until convergence, each probability of z is estimated and the
         * parameters of the net are too.
         */
        while( !stop ){
            iteration++;
            /** z is calculated*/
            Enumeration sequentialCases = m_theInstances.enumerateInstances();
            for(int iInst=0; sequentialCases.hasMoreElements(); iInst++){
                Instance dataCase = (Instance)sequentialCases.nextElement();    
                // z must be taken from the current parameters before initEstimators below clears
                // the counts that distributionForInstance reads.
                z[iInst] = distributionForInstance(dataCase);
            }
            
            initEstimators();
            /**then, we estimate the model*/
            sequentialCases = m_theInstances.enumerateInstances();
            for(int  iInst1=0; sequentialCases.hasMoreElements(); iInst1++){
                Instance inst = (Instance)sequentialCases.nextElement();
                for(int iAtt=0; iAtt<m_num_attribs; iAtt++){
                   for(int  iClust=0; iClust<m_num_clusters; iClust++)    {
                       int attValue = (int)inst.value(iAtt);
                       int iCPT = getPaConfIndex_C(iAtt,inst,iClust);
                       // Each observed value is counted once per cluster, weighted by that
                       // cluster's posterior, in the row the cluster selects.
                       m_Distributions[iAtt][iCPT].addValue(attValue, z[iInst1][iClust]);
                   }
                }
       
                for(int  iClust=0; iClust<m_num_clusters; iClust++)
                   m_ClassDistribution.addValue(iClust, z[iInst1][iClust]);
                
            }

            l2=logLikelihood();  
            // A NaN log-likelihood ends the whole process, not just this run.
            if(Double.isNaN(l2)){
                System.out.println("ERROR: The loglikelihood is a NaN");//Forced exit
                System.exit(-1);
            }
           
            double increased_logL = l2 - l1;
            // Stops on a gain below EPSILON, on any decrease, or on an infinite change.
            if( increased_logL < EPSILON || Double.isInfinite(increased_logL))
                /**if the difference is so small, we consider it has converged*/
                stop = true;
            else
                l1 = l2;
            
            iteration++;
        }       
        
        /** the loglikelihood of the learned net is stored*/
        m_loglikely = l2;
    }

    public void multiStart_EM(int N)throws Exception{
        // Starting at -MAX_VALUE lets any finite run win. With N=0 the current model is kept and
        // m_loglikely becomes -MAX_VALUE.
        double current_logL, bestLogL = -Double.MAX_VALUE;
        DiscreteEstimator best_Distributions[][] = m_Distributions;
        DiscreteEstimator  best_ClassDistribution = m_ClassDistribution;
        
        for( int iIt=0; iIt<N; iIt++ ){
            EM();
            current_logL = m_loglikely;
            if( !(Double.isInfinite(current_logL)) && current_logL > bestLogL ){
                bestLogL = current_logL;
                best_Distributions = m_Distributions;
                best_ClassDistribution = m_ClassDistribution;
                // The saved best arrays are only references. buildStructure hands the next run
                // fresh estimators so it cannot overwrite them. A run that is not better leaves
                // its arrays to be reinitialized by the next EM.
                buildStructure();
            }
            /**
             * a model with an infinite loglikelihood is discarded
             */
            else
                if(Double.isInfinite(current_logL))
                    System.out.println( "\t -> the " + iIt + " model of the multiStart_EMA_av is discarded");
        }
        // Restores the best run, which may differ from the last one.
        m_Distributions = best_Distributions;    
        m_ClassDistribution = best_ClassDistribution;
        m_loglikely = bestLogL;
    }
    
    /**
     * EM variant whose M-step averages parameters over all single-parent sets and the empty set,
     * both with and without the hidden node. Each set is weighted by its marginal likelihood.
     */
    public void EMA()throws Exception{
        /** Convergence threshold for the parameter change */
        double EPSILON = 0.01;  
        
        /**
         * Statistics of counts: Nijk_vNoC (hidden BN); Nijk_vC (augmented 
         * TAN); Nc_k
         */
        DiscreteEstimator Nijk_vNoC[][][] = new DiscreteEstimator[m_num_attribs][][];
        DiscreteEstimator Nijk_vC[][][] = new DiscreteEstimator[m_num_attribs][][];
        // Expected cluster sizes, accumulated without Laplace correction.
        DiscreteEstimator Nc_k = new DiscreteEstimator(m_num_clusters, false);
        /**Statistics of expected counts (rhos): (hidden BN) (augmented TAN)*/ 
        DiscreteEstimator lnRhoijk_vNoC[][][] = new DiscreteEstimator[m_num_attribs][][];
        DiscreteEstimator lnRhoijk_vC[][][] = new DiscreteEstimator[m_num_attribs][][];
        double lnGamma_ri[] = new double[m_num_attribs];
        double lnGamma_rc = lnGamma(m_num_clusters);

        /**
         * set the number of parent sets of each node plus one (this empty PaSet 
         * is for sharing parameters with other PaSets), and allocate memory for 
         * the statistics
         */
        for(int iAtt=0; iAtt<m_num_attribs; iAtt++){
            int iAtt_order = ancestralOrder[iAtt];
            int nStates = m_attAO[iAtt].numValues();
            // One slot per single-parent set, plus the empty parent set in the last slot.
            Nijk_vNoC[iAtt_order] = new DiscreteEstimator[m_vSubsets_noC[iAtt_order]][];
            Nijk_vC[iAtt_order] = new DiscreteEstimator[m_vSubsets_C[iAtt_order]][];
            lnRhoijk_vNoC[iAtt_order] = new DiscreteEstimator[m_vSubsets_noC[iAtt_order]][];
            lnRhoijk_vC[iAtt_order] = new DiscreteEstimator[m_vSubsets_noC[iAtt_order]][];
            
            // Parent set iPaSet has the attribute at ancestral position iPaSet as its only parent.
            // With the hidden node added, its rows are that parent's values times the clusters.
            for(int iPaSet=0; iPaSet < m_vSubsets_C[iAtt_order]-1; iPaSet++){
                int nStatesPa_noC = m_attAO[iPaSet].numValues();
                int nStatesPa_C = nStatesPa_noC * m_num_clusters;
                Nijk_vNoC[iAtt_order][iPaSet] = new DiscreteEstimator[nStatesPa_noC];
                Nijk_vC[iAtt_order][iPaSet] = new DiscreteEstimator[nStatesPa_C];
                lnRhoijk_vNoC[iAtt_order][iPaSet] = new DiscreteEstimator[nStatesPa_noC];
                lnRhoijk_vC[iAtt_order][iPaSet] = new DiscreteEstimator[nStatesPa_C];
            }
            
            //Storage for the empty PaSet
            int specialPaSet = m_vSubsets_C[iAtt_order]-1;
            Nijk_vNoC[iAtt_order][specialPaSet] = new DiscreteEstimator[1];
            // With only the hidden node as parent there is one row per cluster.
            Nijk_vC[iAtt_order][specialPaSet] = new DiscreteEstimator[m_num_clusters];
            lnRhoijk_vNoC[iAtt_order][specialPaSet] = new DiscreteEstimator[1];
            lnRhoijk_vC[iAtt_order][specialPaSet] = new DiscreteEstimator[m_num_clusters];

        }
        double z[][] = new double[m_num_instances][m_num_clusters]; 

        /**
         * The different Counts statistics are set to 0 (we increase one by one
         * the counts[for robustness, to avoid problems with computation of 
         * ln(0)])
         */
        for(int iAtt=0; iAtt<m_num_attribs; iAtt++){
            int iAtt_order = ancestralOrder[iAtt];
            int nStates_iAtt_order = m_attAO[iAtt].numValues();
            // lnGamma(r) equals ln((r-1)!), so r=3 gives ln 2.
            lnGamma_ri[iAtt_order] = lnGamma(nStates_iAtt_order);

            for(int iPaSet=0; iPaSet < m_vSubsets_C[iAtt_order]-1; iPaSet++){
                int nStatesPa_noC = m_attAO[iPaSet].numValues();
                int nStatesPa_C = nStatesPa_noC * m_num_clusters;
                
                for(int  iPaState=0; iPaState<nStatesPa_C; iPaState++){
                    if( iPaState < nStatesPa_noC ){
                        Nijk_vNoC[iAtt_order][iPaSet][iPaState] = new DiscreteEstimator(nStates_iAtt_order, false);
                        lnRhoijk_vNoC[iAtt_order][iPaSet][iPaState] = new DiscreteEstimator(nStates_iAtt_order, false);
                    }
                    Nijk_vC[iAtt_order][iPaSet][iPaState] = new DiscreteEstimator(nStates_iAtt_order, false);
                    lnRhoijk_vC[iAtt_order][iPaSet][iPaState] = new DiscreteEstimator(nStates_iAtt_order, false);
                }
            }
            
            //Storage for the estimators of the empty PaSet
            int specialPaSet = m_vSubsets_C[iAtt_order] - 1;
            Nijk_vNoC[iAtt_order][specialPaSet][0] = new DiscreteEstimator(nStates_iAtt_order, false);
            lnRhoijk_vNoC[iAtt_order][specialPaSet][0] = new DiscreteEstimator(nStates_iAtt_order, false);
            for(int iClust=0; iClust< m_num_clusters; iClust++){
                Nijk_vC[iAtt_order][specialPaSet][iClust] = new DiscreteEstimator(nStates_iAtt_order, false);
                lnRhoijk_vC[iAtt_order][specialPaSet][iClust] = new DiscreteEstimator(nStates_iAtt_order, false);
            }
        }
        
        /**
         * We obtain the random values of probabilities of the CPTs taking into 
         * account that all the parameters of one CPT has to add 1
         */
        initEstimatorsAtRandom(m_rr);
        // l1 starts at -MAX_VALUE, so the first change is close to MAX_VALUE but finite and never
        // meets the stop test.
        double l1 = -Double.MAX_VALUE;
        double l2 = l1;
        double error = 0;
        boolean stop = false;  
        boolean firstIteration = true;
        int iteration = 0; 
        // Snapshot of every probability. The convergence check must walk the estimators in this
        // same order.
        double parameters[] = new double[nModelParameters];
        int index = 0;
        for(int iAtt=0; iAtt<m_num_attribs; iAtt++)
            for(int iPaState=0; iPaState < m_Distributions[iAtt].length; iPaState++){
                int nStates = m_Distributions[iAtt][iPaState].getNumSymbols();
                for(int iState=0; iState < nStates ; iState++){
                    parameters[index] = m_Distributions[iAtt][iPaState].getProbability(iState);
                    index++;
                }
            }
        for(int iClassState=0; iClassState<m_ClassDistribution.getNumSymbols(); iClassState++){
            parameters[index] = m_ClassDistribution.getProbability(iClassState);
            index++;
        }
        
        while( !stop ){   
            iteration++;
            /** 
             * Expected Counts Calculation (ECC) (1: For parents with hidden 
             * node) Start ECC-1
             */
            
            Nc_k.init();
            // Statistics with the hidden node depend on z, so they are cleared every iteration.
            // Those without it are not.
            for(int iAtt=0; iAtt<m_num_attribs; iAtt++){
                int nPaSet = Nijk_vC[iAtt].length;
                for(int iPaSet=0; iPaSet < nPaSet; iPaSet++){
                    int nPaConfig = Nijk_vC[iAtt][iPaSet].length;
                    for(int  iPaState=0; iPaState<nPaConfig; iPaState++){
                        Nijk_vC[iAtt][iPaSet][iPaState].init();
                        lnRhoijk_vC[iAtt][iPaSet][iPaState].init();
                    }
                }
            }
            
            /** z is calculated*/
            Enumeration sequentialCases = m_theInstances.enumerateInstances();
            for(int iInst=0; sequentialCases.hasMoreElements(); iInst++){
                Instance dataCase = (Instance)sequentialCases.nextElement();    
                z[iInst] = distributionForInstance(dataCase);

                /**
                 * Nijk_vNoC is calculated only during the first iteration; then
                 * it is kept for the following ones
                 */
                if(firstIteration){
                    // Counts without the hidden node do not depend on z, so they are built once
                    // and kept.
                    for(int iAtt=0; iAtt<m_num_attribs; iAtt++){
                        int iAtt_order = m_attAO[iAtt].index();
                        double iAtt_order_state = dataCase.value( iAtt_order );
                        
                        for(int iPaSet=0; iPaSet < Nijk_vNoC[iAtt_order].length-1; iPaSet++){
                            int iPa = m_attAO[iPaSet].index();
                            int iCPT = (int)dataCase.value( iPa );
                            Nijk_vNoC[iAtt_order][iPaSet][iCPT].addValue(iAtt_order_state,1.0);
                        }
                        
                        //The empty PaSet is increased in all counts
                        int noPa_index = Nijk_vNoC[iAtt_order].length-1;
                        Nijk_vNoC[iAtt_order][noPa_index][0].addValue(iAtt_order_state,1.0);
                    }
                }
                //fin de if(firstIteration)
                
                /**Nijk_vC and Nc_k are calculated*/
                for(int iClass=0; iClass<m_num_clusters; iClass++){
                    for(int iAtt=0; iAtt<m_num_attribs; iAtt++){
                        int iAtt_order = m_attAO[iAtt].index();
                        double iAtt_order_state = dataCase.value(iAtt_order);
                        
                        for(int iPaSet=0; iPaSet < Nijk_vC[iAtt_order].length-1; iPaSet++){
                            int iPa = m_attAO[iPaSet].index();
                            int iPa_state = (int)dataCase.value( iPa );
                            // Same layout as getPaConfIndex_C: parent value 2 with 3 clusters and
                            // cluster 1 gives row 7.
                            int iCPT = iPa_state * m_num_clusters + iClass;
                            Nijk_vC[iAtt_order][iPaSet][iCPT].addValue(iAtt_order_state,
                                    z[iInst][iClass]);
                        }
                        
                        //The empty PaSet is increased in all counts
                        int onlyC_paIndex = Nijk_vNoC[iAtt_order].length - 1;
                        Nijk_vC[iAtt_order][onlyC_paIndex][iClass].addValue(
                            iAtt_order_state,z[iInst][iClass]);
                    }//fin de for(iAtt=0; iAtt<m_num_attribs; iAtt++)
                    // Sums posteriors, so over all clusters Nc_k totals the number of instances.
                    Nc_k.addValue(iClass,z[iInst][iClass]);
                }
            }
            //fin de while-Instances

            /** Robust Parameter Averaging (1: For parents with hidden node) 
             * Start RPA-1
             */
            /**we average the BDeu model for Nij and calculates the
             * different lnRho_i_j_jk
             */
            
            for(int iAtt=0; iAtt<m_num_attribs; iAtt++){
            Attribute att = m_attAO[iAtt];
            int iAtt_order = att.index();
                
                /**Calculate the hidden structure lnRhoijk (num Iters == 0)*/
                if(firstIteration){    
                   /**
                     * hidden structure lnRhoijk, the statistics for the 
                     * attributes with dependencies are only calclated the first
                     * iteration
                     */
                    for(int iPaSet=0; iPaSet<m_vSubsets_noC[iAtt_order]-1; iPaSet++){
                        // modelAv_part is the log marginal likelihood of this parent set with a
                        // prior of one per cell: the sum over rows j of lnGamma(r) - lnGamma(N_j +
                        // r) + sum over k of lnGamma(N_jk + 1). One row with counts 1 and 0 and
                        // r=2 gives 0 - ln 2 + 0 + 0 = -ln 2.
                        int nPaConfigs = m_attAO[iPaSet].numValues();
                        double modelAv_part = 0;
                     
                        for(int j=0; j<nPaConfigs; j++){
                            modelAv_part += lnGamma_ri[iAtt_order] -
                                lnGamma(Nijk_vNoC[iAtt_order][iPaSet][j].getSumOfCounts() 
                                + att.numValues());
                            for(int k=0; k<att.numValues(); k++)
                                modelAv_part += lnGamma( Nijk_vNoC[iAtt_order][iPaSet][j].getCount(k) + 1 );     
                      }
                      
                      for(int iAttVal=0; iAttVal<att.numValues(); iAttVal++)
                         for(int iPaState=0; iPaState<nPaConfigs; iPaState++){
                            // Log of the smoothed estimate (N_jk+1)/(N_j+r) plus the set's
                            // evidence, so averaging weights each set by its evidence. Counts 3 of
                            // 5 with r=2 give 4/7.
                            double lnRho_noC = Math.log(Nijk_vNoC[iAtt_order][iPaSet][iPaState].getCount(iAttVal)+1)
                              - Math.log(Nijk_vNoC[iAtt_order][iPaSet][iPaState].getSumOfCounts() + 
                              att.numValues())+ modelAv_part;
                            lnRhoijk_vNoC[iAtt_order][iPaSet][iPaState].addValue(iAttVal, lnRho_noC);
                         }
                    }
                    
                    int iEmptyPaSet = m_vSubsets_noC[iAtt_order] - 1;
                    int N = m_theInstances.numInstances();

                    double modelAv_part = lnGamma(att.numValues()) -
                        lnGamma( N + att.numValues());
                    for(int k=0; k<att.numValues(); k++)
                        modelAv_part += (lnGamma(Nijk_vNoC[iAtt_order][iEmptyPaSet][0].getCount(k)+1));
                    for(int iAttVal=0; iAttVal<att.numValues(); iAttVal++){
                        // The empty set has a single row holding every instance, so N stands in
                        // for the row total.
                        double lnRho_noC = modelAv_part + 
                            Math.log(Nijk_vNoC[iAtt_order][iEmptyPaSet][0].getCount(iAttVal)+1) - 
                            Math.log(N + att.numValues());
                        lnRhoijk_vNoC[iAtt_order][iEmptyPaSet][0].addValue(iAttVal, lnRho_noC);
                    }
                }

                /** asistent structure lnRhoijk_vC*/
                for(int iPaSet=0; iPaSet<m_vSubsets_C[iAtt_order]-1; iPaSet++){
                    int nPaConfigs = m_attAO[iPaSet].numValues()*m_num_clusters;
                    double modelAv_part = 0;
                      
                    for(int j=0; j<nPaConfigs; j++){
                        modelAv_part += lnGamma_ri[iAtt_order] -
                          lnGamma(Nijk_vC[iAtt_order][iPaSet][j].getSumOfCounts()+att.numValues());
                          for(int k=0; k<att.numValues(); k++)
                             modelAv_part += lnGamma(Nijk_vC[iAtt_order][iPaSet][j].getCount(k)+1);
                    }
                          
                    for(int iAttVal=0; iAttVal<att.numValues(); iAttVal++)
                        for(int iPaState=0; iPaState<nPaConfigs; iPaState++){
                           double lnRho_C = Math.log(Nijk_vC[iAtt_order][iPaSet][iPaState].getCount(iAttVal)+1) -
                                Math.log(Nijk_vC[iAtt_order][iPaSet][iPaState].getSumOfCounts()+att.numValues()) +
                                modelAv_part;
                           lnRhoijk_vC[iAtt_order][iPaSet][iPaState].addValue(iAttVal, lnRho_C);              
                        }
                }
                
                /**
                 * lnRhoijk_vC of the empty PaSet (only the hidden node as
                 * parent)
                 */
                int iEmptyPaSet = m_vSubsets_C[iAtt_order] - 1;
                int N = m_theInstances.numInstances();
                
                double modelAv_part = 0;    
                for(int iClust=0; iClust<m_num_clusters; iClust++){
                    modelAv_part += (lnGamma(att.numValues()) - 
                        lnGamma( Nc_k.getCount(iClust) + att.numValues()));
                    for(int k=0; k<att.numValues(); k++)
                        modelAv_part += (lnGamma(Nijk_vC[iAtt_order][iEmptyPaSet][iClust].getCount(k)+1));
                }
                for(int iClust=0; iClust<m_num_clusters; iClust++)
                    for(int iAttVal=0; iAttVal<att.numValues(); iAttVal++){
                        double lnRho_C = modelAv_part + 
                            Math.log(Nijk_vC[iAtt_order][iEmptyPaSet][iClust].getCount(iAttVal)+1) -
                            Math.log(Nc_k.getCount(iClust) + att.numValues());
                        lnRhoijk_vC[iAtt_order][iEmptyPaSet][iClust].addValue(iAttVal, lnRho_C);
                    }
            }
            
            //Maximization step (Set model parameters Initialization (SMPI)
            initEstimators();
            /**
             * compute the average model parametes with the Bayesian model
             * averaging paradigm
             */
            for(int iAtt=0; iAtt<m_num_attribs; iAtt++){
                Attribute att = m_attAO[iAtt];
                int iAtt_order = att.index();
                for(int iCPT=0; iCPT<m_Distributions[iAtt_order].length; iCPT++){
                    // norm is minus one reference log weight of this attribute. Adding it before
                    // exp keeps the values near 1 where the raw logs would underflow. The common
                    // factor cancels when the estimator normalizes each row.
                    double norm = -lnRhoijk_vNoC[iAtt_order][0][0].getCount(0);
                    int paVal[] = getPaConfig(m_ParentSets[iAtt_order], iCPT);
                    // The last component of the decoded configuration is the cluster.
                    int cVal = paVal[paVal.length-1];
                    int nPaSets = m_vSubsets_noC[iAtt_order];
                    
                    for(int iPaSet=0; iPaSet<nPaSets-1; iPaSet++)
                        for(int k=0; k<att.numValues(); k++){
                        /**
                         * Se obtienen los contajes acordes con la configtación 
                         * de esta CPT, para poder sumar el model averaging de 
                         * las redes que la comparten en las redes estructura y 
                         * las redes asistentes
                         */
                        int paSetC_iCPT = paVal[iPaSet]*m_num_clusters + cVal;
                        double rho_noC = Math.exp(lnRhoijk_vNoC[iAtt_order][iPaSet][paVal[iPaSet]].getCount(k) + norm);
                        double rho_C = Math.exp(lnRhoijk_vC[iAtt_order][iPaSet][paSetC_iCPT].getCount(k) + norm);
                         
                        m_Distributions[iAtt_order][iCPT].addValue(k, rho_noC + rho_C);
                        }
                         
                        int iPaSet_special = nPaSets - 1;
                        for(int k=0; k<att.numValues(); k++){
                        double lnCOUNT_AUX_NoC = lnRhoijk_vNoC[iAtt_order][iPaSet_special][0].getCount(k);
                        double lnCOUNT_AUX_C = lnRhoijk_vC[iAtt_order][iPaSet_special][cVal].getCount(k);
                        double rho_noC = Math.exp(lnRhoijk_vNoC[iAtt_order][iPaSet_special][0].getCount(k) + norm);
                        double rho_C = Math.exp(lnRhoijk_vC[iAtt_order][iPaSet_special][cVal].getCount(k) + norm);
                         
                        /**
                         * Los valores de theta(ijk) son los de rho_noC + rho_C
                         */
                        m_Distributions[iAtt_order][iCPT].addValue(k, rho_noC + rho_C);
                    }
                }
            }
            // The lnGamma terms are the same for every k and cancel after norm, leaving the
            // probability proportional to Nc_k+1. Expected sizes 3 and 1 give 4 and 2, i.e. 2/3
            // and 1/3.
            double lnAuxRho_C = 0;
            int N = m_theInstances.numInstances();
             
            for(int k=0; k<m_num_clusters; k++)
                lnAuxRho_C += lnGamma(Nc_k.getCount(k) + 1);
            
            double norm = 0;
            for(int k=0; k<m_num_clusters; k++){
                double lnRho_c_k = Math.log( Nc_k.getCount(k) + 1 ) - Math.log(N + m_num_clusters) + 
                    lnGamma_rc - lnGamma(N + m_num_clusters) + lnAuxRho_C;
                if(k==0)
                    norm = -lnRho_c_k;
                double rho_c_k = Math.exp(lnRho_c_k + norm);
                 
                m_ClassDistribution.addValue(k,rho_c_k);
            }
            
            //Check convergence
            index = 0;
            error=0;
            for(int iAtt=0; iAtt<m_num_attribs; iAtt++)
                for(int iPaState=0; iPaState < m_Distributions[iAtt].length; iPaState++)
                    for(int k=0; k<m_Distributions[iAtt][iPaState].getNumSymbols(); k++){
                        error += Math.abs(m_Distributions[iAtt][iPaState].getProbability(k) - 
                            parameters[index]);
                        parameters[index] = m_Distributions[iAtt][iPaState].getProbability(k);
                        index++;
                    }
            for(int k=0; k<m_ClassDistribution.getNumSymbols(); k++){
                error += Math.abs(m_ClassDistribution.getProbability(k) - parameters[index]);
                parameters[index] = m_ClassDistribution.getProbability(k);
                index++;
            }
            // Here l2 is a parameter-change measure, not a log-likelihood. Iteration stops when it
            // moves by less than EPSILON between iterations.
            l2 = error;
            if(Double.isNaN(l2)){
                System.out.println("ERROR: The loglikelihood is a NaN");
                        //Forced exit
                System.exit(-1);
            }
            // From here on the statistics without the hidden node stay frozen.
            firstIteration = false;
            
            /**if the difference is so small, we consider it has converged*/
            double increased_logL = Math.abs(l2 - l1);
            if( increased_logL < EPSILON || Double.isInfinite(increased_logL))
                stop = true;
            else
                l1 = l2;
             
            if(iteration==0)
                firstIteration = false;
        }  
        //fin del while-!stop
        /** the loglikelihood of the learned net is stored*/
        m_loglikely = logLikelihood();
        int aaa=0;
    }
     
    /**
     * Averages N EMA runs, each weighted by its likelihood relative to the first run: weight =
     * exp(logL - kappa).
     */
    public void multiStart_EMA_av(int N)throws Exception{
        DiscreteEstimator final_Distributions[][] = newAccumulators();
        DiscreteEstimator final_ClassDistribution = new DiscreteEstimator(m_num_clusters, false);
        double currentLogL, kappa = 0.0;

        for( int iIt=0; iIt<N; iIt++ ){
            EMA();
            currentLogL = m_loglikely;
            if( iIt == 0 )
                kappa = currentLogL;
            if( !(Double.isInfinite(currentLogL)) ){
                double weight = Math.exp(currentLogL - kappa);
                if( Double.isInfinite(weight) ){
                    // The reference moves to the current run and the earlier runs, negligible
                    // against it, are cleared.
                    kappa = currentLogL;
                    weight = 1;
                    final_Distributions = newAccumulators();
                    final_ClassDistribution.init();
                }
                addWeighted(final_Distributions, final_ClassDistribution, weight);
            }
            else
                System.out.println( "\t -> the " + iIt + " model of the multiStart_EMA_av is discarded");
        }
        m_Distributions = final_Distributions;
        m_ClassDistribution = final_ClassDistribution;
        m_loglikely = logLikelihood();
    }
     
    public void multiStart_EMA_bc(int N)throws Exception{
        // Same selection as multiStart_EM but over EMA runs, ranked by the log-likelihood each run
        // stores.
        double current_logL, bestLogL = -Double.MAX_VALUE;
        DiscreteEstimator best_Distributions[][] = m_Distributions;
        DiscreteEstimator  best_ClassDistribution = m_ClassDistribution;
        
        for( int iIt=0; iIt<N; iIt++ ){
            EMA();
            current_logL = m_loglikely;
            if( !(Double.isInfinite(current_logL)) && current_logL > bestLogL ){
                bestLogL = current_logL;
                best_Distributions = m_Distributions;
                best_ClassDistribution = m_ClassDistribution;
                buildStructure();
            }
            else
               if(Double.isInfinite(current_logL))
                  System.out.println( "\t -> the " + iIt + " model of the multiStart_EMA_av is discarded");
        }
        m_Distributions = best_Distributions;    
        m_ClassDistribution = best_ClassDistribution;
        m_loglikely = bestLogL;
    }
     
    /**
     * Averages N EMA runs, all with the same weight.
     */
    public void multiStart_EMA_ua(int N)throws Exception{
        DiscreteEstimator final_Distributions[][] = newAccumulators();
        DiscreteEstimator final_ClassDistribution = new DiscreteEstimator(m_num_clusters, false);

        for( int iIt=0; iIt<N; iIt++ ){
            EMA();
            if( !(Double.isInfinite(m_loglikely)) )
                addWeighted(final_Distributions, final_ClassDistribution, (double)1/N);
            else
                System.out.println( "\t -> the " + iIt + " model of the multiStart_EMA_ua is discarded");
        }
        m_Distributions = final_Distributions;
        m_ClassDistribution = final_ClassDistribution;
        m_loglikely = logLikelihood();
    }

    /** Empty estimators with the shape of m_Distributions, to accumulate the averaged model */
    private DiscreteEstimator[][] newAccumulators(){
        DiscreteEstimator acc[][] = new DiscreteEstimator[m_num_attribs][];
        for(int iAtt=0; iAtt<m_num_attribs; iAtt++){
            acc[iAtt] = new DiscreteEstimator[m_Distributions[iAtt].length];
            for(int iCPT=0; iCPT<acc[iAtt].length; iCPT++)
                acc[iAtt][iCPT] = new DiscreteEstimator(m_Distributions[iAtt][iCPT].getNumSymbols(), false);
        }
        return acc;
    }

    /**
     * Adds weight times the current parameters to the accumulators, which normalize on read, so
     * they hold the weighted average of the runs added.
     */
    private void addWeighted(DiscreteEstimator acc[][], DiscreteEstimator accClass, double weight){
        for(int iAtt=0; iAtt<m_num_attribs; iAtt++)
            for(int iCPT=0; iCPT<acc[iAtt].length; iCPT++)
                for(int k=0; k<acc[iAtt][iCPT].getNumSymbols(); k++)
                    acc[iAtt][iCPT].addValue(k, weight*m_Distributions[iAtt][iCPT].getProbability(k));
        for(int iClust=0; iClust<m_num_clusters; iClust++)
            accClass.addValue(iClust, weight*m_ClassDistribution.getProbability(iClust));
    }

    /**
     * Return a vector with the distribution of probabilities over the values of 
     * the class variable for an intance
     */
    public double[] distributionForInstance(Instance instance)throws Exception{
        double temp=0, max;

        //we discretize the instance if we have used a discretized data set
        if (m_UseDiscretization) {
            // Uses the filter fitted during buildClusterer. m_Disc is only set when discretization
            // was enabled before building.
            m_Disc.input(instance);
            instance = m_Disc.output();
        }
        
        double probs[] = new double[m_num_clusters];

        //we initialize to the values of the priors for each class value
        for(int iClass=0; iClass<m_num_clusters; iClass++)
            probs[iClass] = m_ClassDistribution.getProbability(iClass);
       
        for(int iAtt=0; iAtt<m_num_attribs; iAtt++){
            if( instance.isMissing(iAtt)==false ){
                temp=0;
                max=0;
                for(int iClass=0; iClass<m_num_clusters; iClass++){
                    //we take the proper parent set configuration
                    int iCPT = getPaConfIndex_C(iAtt,instance,iClass);
            
                    // The 1e-75 floor keeps a zero-probability value from eliminating a cluster
                    // outright.
                    temp = Math.max(1.E-75 , m_Distributions[iAtt][iCPT].getProbability(instance.value(iAtt)) );
                    probs[iClass] *= temp;
                    if(probs[iClass]>max)
                        max = probs[iClass];
                    
                    if (Double.isNaN(probs[iClass])) {
                        throw new Exception("NaN returned from estimator for attribute index" +
                          iAtt + ":\n" + m_Distributions[iAtt][iClass].toString());
                    }
                }
                //to avoid underflow problems with very small numbers
                if( max>0 && max<1.E-75 ){ 
                    // Every cluster is scaled by the same factor, so the ratios are unchanged and
                    // normalize removes it. A maximum of 1e-80 becomes 1e-5.
                    for(int iClass=0; iClass<m_num_clusters; iClass++)
                        probs[iClass] *= (1.E75);
                }
            }
            //missing values are skipped
        }
        // Missing attributes contribute nothing, so an all-missing instance returns the cluster
        // priors.
        Utils.normalize(probs);
        return probs;
    }

    //Returns the likelihood for a given instance according to a BN
    public double likelihoodForInstance(Instance instance)throws Exception{
        double temp;
        int iCPT;

        /**
         * prob is initialized to the logarithm of the prior probability of 
         * class value
         */
        double classVal = instance.classValue();
        // Needs a class attribute set on the instance; its value indexes a cluster.
        double prob = Math.log(m_ClassDistribution.getProbability(classVal));
        
        //we add the logarithms of conditional probabilities of each attribute
        for(int iAtt=0; iAtt<m_num_attribs; iAtt++){
            if(instance.isMissing(iAtt)==false){
                temp = 0;
                iCPT = getPaConfIndex_C( iAtt, instance, (int) classVal);
                temp = Math.max(1.E-75 , m_Distributions[iAtt][iCPT].getProbability(instance.value(iAtt)) );
                prob += Math.log(temp);
            }
        }
        
        return Math.exp(prob);
    }

    /**
     * Return a vector with the logarithm of the conditional distribution of 
     * probabilities over the values of the class variable P(C, A1, A2, ..., An) 
     * for an instance instance given the sufficient statistics represented in m_Distributions and m_ClassDistribution.
     */
    public double[] jointLogDistributionForInstance(Instance instance)throws Exception{
        //we discretize the instance if we have used a discretized data set
        if (m_UseDiscretization) {
            m_Disc.input(instance);
            instance = m_Disc.output();
        }
        
        // Unnormalized logs of P(cluster, observed attributes). Missing attributes are skipped.
        double probs[] = new double[m_num_clusters];
        //we initialize to the value of the logarithm of the priors
        for(int j=0; j<m_num_clusters; j++)
            probs[j] = Math.log(m_ClassDistribution.getProbability(j));
        
        for(int iAtt=0; iAtt<m_num_attribs; iAtt++){
            if( instance.isMissing(iAtt)==false ){
                double temp = 0;
                for(int iClass=0; iClass<m_num_clusters; iClass++){
                    //we take the proper parent set configuration
                    int iCPT = getPaConfIndex_C(iAtt,instance,iClass);
           
                    // If the lookup throws, that cluster's sum simply lacks this attribute's term.
                    try{
                        temp = Math.max(1.E-75 , m_Distributions[iAtt][iCPT].getProbability(instance.value(iAtt)) );
                        probs[iClass] += Math.log(temp);
                    }
                    catch(Exception e){
                        int i=0;
                    }
                }
            }
        }
            
        return probs;
    }
 
    // Gamma function for computing the log
    private double lnGamma(double z){
        // Coeficientes de Lanczos g=5, N=6
        int GAMMA = 5, N = 6;
        double C[] = { 1, 76.18009173, -86.50532033, 24.01409822, 
            -1.231739516, 0.00120858003, -0.00000536382 };
        // Approximation for positive arguments. Callers always pass a count plus at least 1.
        // lnGamma(4) ≈ ln 6 ≈ 1.792.
        double zz = z - 1;
        double tmp = zz + GAMMA + 0.5;
        tmp = (zz+0.5) * Math.log(tmp) - tmp;
        double ser = C[0];
        for (int j = 1; j <= N; j++) {
            zz += 1;
            ser += C[j]/zz;
        }
        double result = tmp + 0.5 * Math.log(2.0 * Math.PI) + Math.log(ser);
        return result;
    }

    /**
     * Flattens a parent configuration plus a cluster into a CPT row. Parents are mixed-radix
     * digits in parent-set order, and the cluster is the fastest-changing digit. With parents of 3
     * and 2 values set to 2 and 1, and 4 clusters, cluster 3 gives ((0*3+2)*2+1)*4+3 = 23 of 24
     * rows. A missing parent value is NaN, which makes the whole double NaN, and the final cast
     * turns that into row 0.
     */
    private int getPaConfIndex_C(int AttIndex, Instance inst, int classValue){
        double iCPT = 0;
        int nParent;

        for(int iParent=0; iParent<m_ParentSets[AttIndex].getNrOfParents(); iParent++){
            nParent = m_ParentSets[AttIndex].getParent( iParent );
            iCPT = iCPT * m_theInstances.attribute(nParent).numValues() + inst.value(nParent);
        }

        iCPT = iCPT*m_num_clusters + classValue;
    
        return (int)iCPT;
    }

    /** Get the vector of the parent configuration of
     * the CPT iCPT. The last component of the vector is the hidden node.
     * This method is the inverse of getPaConfIndex_C
     */
    private int[] getPaConfig(ParentSet paSet, int iCPT){
        /** the value of the hidden node is stored*/
        int numPa = paSet.getNrOfParents();
        // Inverse of getPaConfIndex_C: peel off the cluster first, then the parents from last to
        // first. For row 23 with 4 clusters: cluster 23%4=3, rest 5; last parent 5%2=1, rest 2;
        // first parent 2%3=2. Cardinalities come from m_attAO by position, which matches
        // buildStructure, where the parents of the attribute at position i are the attributes at
        // positions 0..i-1.
        int paVal[] = new int[numPa+1];
        paVal[numPa] = iCPT%m_num_clusters; 
        iCPT = iCPT/m_num_clusters; 
        for (int iPa=numPa-1; iPa>=0; iPa--){
            Attribute pa = m_attAO[iPa];
            paVal[iPa] = iCPT%pa.numValues(); //Extract the i-th parent value.
            iCPT = iCPT/pa.numValues();
        }
            
            return paVal;
    }

    /**
     * Returns the loglikelihood that tells how good is the model and the current
     * dataset
     */
    public double logLikelihood()throws Exception{
        double kappa = 0;
        boolean firstCase = true;
        double logL = 0;
        
        Enumeration sequentialCases = m_theInstances.enumerateInstances();
       while(sequentialCases.hasMoreElements()){
            Instance inst = (Instance)sequentialCases.nextElement();
            double jointProb[] = jointLogDistributionForInstance(inst);
            
            /** 
             * if the exp of the maximum log value underflows, kappa is set to
             * that value to scale the joint probabilities
             */
            if(firstCase){
                // kappa is decided from the first instance only. If its best log joint is -800,
                // exp gives 0, so kappa=-800 and shifted values like exp(0)=1 are summed instead.
                // The loop then restores the shift at the end.
                int maxIndex = Utils.maxIndex(jointProb);
                double temp = Math.exp(jointProb[maxIndex]);
                if(temp==0)
                    kappa = jointProb[maxIndex];
            }
            if(kappa != 0){
                /**
                 * As the values of joinProb has to be normalised, if the kappa is
                 * different than zero (kappa=0.. the exp of the logarithm is not 
                 * needed) the values are normalised and the exp is calculated
                 * normalising in this way is better
                 */
                for(int iClust=0; iClust<m_num_clusters; iClust++){
                    double temp = jointProb[iClust] - kappa;
                    jointProb[iClust] = Math.exp(temp);
                }
            }
            else
            for(int iClust=0; iClust<m_num_clusters; iClust++){
                jointProb[iClust] = Math.exp(jointProb[iClust]);
            }
            
            double sum = 0;
            for(int iClust=0; iClust<m_num_clusters; iClust++)
                sum += jointProb[iClust];
            logL += Math.log(sum);
        }
        
        if(kappa !=0){
            // The shift is added back once per instance, so m_num_instances must equal the number
            // of instances enumerated.
            logL = logL + m_num_instances * kappa;
        }
        // -Infinity appears when some instance's summed joint is still 0 after shifting.
        if( Double.isInfinite(logL) )
            System.out.println("WARNING: the calculated log-likelihood value is too small for double precision -Inf is returned)");
        
        return logL;
    }

    public int numberOfClusters() throws Exception{
        // -1 marks an unset cluster count.
        if (m_num_clusters == -1) {
            throw new Exception("Haven't generated any clusters!");
        }
        return m_num_clusters;
    }

    public int numberOfInstances(){
        return m_num_instances;
    }

    public DiscreteEstimator classDistribution(){
        return m_ClassDistribution;
    }
    
    public DiscreteEstimator[][] distributions(){
        return m_Distributions;
    }

    public Instances getInstances(){
        return m_theInstances;
    }

    public void setMultiStartIterations(int nIterations){
        m_iterations = nIterations;
    }
    
    public void setAncestralOrder(int order[]){
        // Stored as given, not copied. It must be set before buildClusterer and hold one entry per
        // attribute.
        ancestralOrder = order;
    }
    
    public void setAncestralOrderAtRandom(){
        // Has effect only when no order was supplied.
        randomAncestralOrder = true;
    }
    
    public void setRandomGenerator(Random rand){
        // Drives both the random order and the random initial parameters. Set it before
        // buildClusterer to make runs repeatable.
        m_rr = rand;
    }

    public void setLearningMethod(int method)throws Exception{
        // Accepts 0 to 5. The default 0 selects EM.
        if( EM<=method && method<=multiStart_EMA_UA)
            m_learning_method = method;
        else
            throw new Exception("Incorrect learning method, use: 0 (EM), 1 (EMA), 2 (multiStart_EM), 3 (multiStart_EMA)");
    }

    public void setLaplaceCorrection(boolean l){
        // Read when buildStructure creates the estimators, so it must be set before
        // buildClusterer.
        laplace = l;          
    }
 
    public static void main(String[] args)throws Exception{

        int method=0, nClusters=0, nMStartIt=0;
        double testVal = 0;
        
        // Four or five arguments. The fifth is the multi-start count.
        if(args.length<4 || args.length > 5){
                System.out.println(" Error Wrong Parameters. Use:\n" +
                "\t args[0] => dataset arff file\n" +
                "\t args[1] => file out where the clustering values are writed down\n" +
                "\t args[2] => algorithm to be used:\n" +
                "\t \t 0 -> EM\n" +
                "\t \t 1 -> EMA\n" +
                "\t \t 2 -> multiStart_EM\n" +
                "\t \t 3 -> multiStart_EMA Best Choice\n" +
                "\t \t 4 -> multiStart_EMA with Averaging\n" +
                "\t \t 5 -> multiStart_EMA with Uniform Averaging\n" +
                "\t args[3] => number of Clusters\n" +
                "\t args[4] => number of iterations of the multistart(if multistart algorithm is selected)");
                System.exit(-1);
        }

        String dataFile = args[0];
        String fileOut = args[1];
        try{
            method = Integer.parseInt(args[2]);
            nClusters = Integer.parseInt(args[3]);
            // Without args[4] the count stays 0, so a multi-start method runs zero times.
            if(args.length > 4)
                nMStartIt = Integer.parseInt(args[4]);
        }
        catch(Exception e){
            System.out.println(" Error Wrong Parameters. Use:\n" +
                "\t args[0] => dataset arff file\n" +
                "\t args[1] => file out where the clustering values are writed down\n" +
                "\t args[2] => algorithm to be used:\n" +
                "\t \t 0 -> EM\n" +
                "\t \t 1 -> EMA\n" +
                "\t \t 2 -> multiStart_EM\n" +
                "\t \t 3 -> multiStart_EMA Best Choice\n" +
                "\t \t 4 -> multiStart_EMA with Averaging\n" +
                "\t \t 5 -> multiStart_EMA with Uniform Averaging\n" +
                "\t args[3] => number of Clusters\n" +
                "\t args[4] => number of iterations of the multistart(if multistart algorithm is selected)");
            System.exit(-1);
        }

        // ARFF loading leaves the class index unset.
        FileReader fr = new FileReader(dataFile);
        /** we load the instances from the file*/
        Instances data = new Instances(fr);
        /**We close the file*/
        fr.close();
        
        EMA_TAN tan = new EMA_TAN(nClusters);
        tan.setMultiStartIterations(nMStartIt);
        tan.setLearningMethod(method);
        System.out.println("Learning the clustering model");
        tan.buildClusterer( data );
        
        FileWriter fw = new FileWriter( fileOut );
        // Autoflush writes each line as it is printed.
        PrintWriter p = new PrintWriter( fw, true );
        
        System.out.println("Classifying data sets");
        Enumeration sequentialInstances = data.enumerateInstances();
        while(sequentialInstances.hasMoreElements()){
            Instance inst = (Instance)sequentialInstances.nextElement();
            // Clusters the same instances used for training. Each line is the winning cluster
            // followed by every probability, e.g. "1,0.25,0.75" for two clusters.
            double probs[] = tan.distributionForInstance(inst);
            int maxIndex = Utils.maxIndex(probs);

            p.print(maxIndex);
            for(int i=0; i<probs.length; i++)
                p.print( "," + probs[i] );
            p.println();
        }
        p.close();
        fw.close();
    }
}
