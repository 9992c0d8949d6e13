/*
 * Fits a naive Bayes mixture of multinomials to nominal data by the EM-A scheme and then assigns
 * each instance to a cluster. EMA alternates an expectation step,
 * calculateExpectedSufficientStatistics, which weights each instance by its cluster posterior from
 * calculatePc_x, with updates of the inherited m_Distributions and m_ClassDistribution. It stops
 * once the log-likelihood gain falls below 0.01. In each update, every attribute's per-cluster
 * table blends a cluster-independent model with a cluster-dependent one, weighted by their
 * Dirichlet marginal likelihoods. main reads an ARFF file, learns the model, prints BIC, and
 * writes each instance's cluster and posterior probabilities.
 */
package weka.clusterers;

import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Enumeration;

import weka.Classifies;
import weka.core.Attribute;
import weka.core.Instance;
import weka.core.Instances;
import weka.core.Utils;
import weka.core.WeightedInstancesHandler;
import weka.estimators.DiscreteEstimator;

/**
 * Multinomial naive Bayes clusterer learned with the EM-A algorithm,
 * which takes missing attribute values into account.
 *
 * @see NaiveBayesMultinomial
 *
 */
public class NaiveBayesMultinomial_missing extends NaiveBayesMultinomial implements WeightedInstancesHandler, Classifies, Serializable {

	/**
     * Constructor
     * 
     * @param num_clusters the number of mixture components to consider
     */
	public NaiveBayesMultinomial_missing(int num_clusters) {
		super(num_clusters);
			}
	
	/**
     * Implements the  EM-A algorithm
     */
	public void EMA() throws Exception{
		
		// Learning also stops when the gain is negative, so a drop in log-likelihood ends the loop
		// as well.
		double EPSILON = 0.01; // convergence criteria

		// The values of the prior distributions.
		double alpha_ijk = 1;
		// alpha_ik also serves below as the prior count of each cluster in theta_c, whose total
		// alpha_c is one per cluster.
		double alpha_ik = 1;
		// Filled in the loop below with each attribute's number of values, so each entry is the
		// sum of the unit per-value priors alpha_ijk.
		double[] alpha_ij = new double[m_num_attribs];
		double alpha_c = m_num_clusters;
		
		// Sufficient Statistics
		DiscreteEstimator[][] Nijk = new DiscreteEstimator[m_num_attribs][m_num_clusters]; 	// P(A_i = A_ik | C = c_j)
		// Counts each value of an attribute regardless of cluster; each instance adds a total
		// weight of one per attribute.
		DiscreteEstimator[] Nik = new DiscreteEstimator[m_num_attribs];					 	// P(A_i = A_ik)
		DiscreteEstimator Nck = new DiscreteEstimator(m_num_clusters,false);				// P(C = c_k)
	
		// logGamma functions
		double lnGammaAlpha_ijk = lnGamma(alpha_ijk);
		double lnGammaAlpha_ik = lnGamma(alpha_ik);
		double[] lnGammaAlpha_ij = new double[m_num_attribs];
		double[] lnGammaAlpha_i = new double[m_num_attribs];
		double lnGammaAlpha_cj = m_num_clusters*lnGammaAlpha_ijk;
		
		// Holds, for each attribute value, the log weight of the cluster-independent model; it is
		// filled only in the first iteration and, never being reset, read back in all later ones.
		DiscreteEstimator[] lnRho_ik = new DiscreteEstimator[m_num_attribs];
			
		Enumeration sequentialNodes = m_theInstances.enumerateAttributes();
		for (int iAtt=0; iAtt<m_num_attribs; iAtt++){
			weka.core.Attribute variable = (Attribute) sequentialNodes.nextElement(); 
			int nStatesOfVariable = variable.numValues();
			
			alpha_ij[iAtt] = nStatesOfVariable;
			lnGammaAlpha_ij[iAtt] = lnGamma(alpha_ij[iAtt]);
			
			// Distributions
			for (int iClust=0; iClust<m_num_clusters; iClust++){
				Nijk[iAtt][iClust] = new DiscreteEstimator(nStatesOfVariable,false);
			}
			Nik[iAtt] = new DiscreteEstimator(nStatesOfVariable,false);
			lnRho_ik[iAtt] = new DiscreteEstimator(nStatesOfVariable,false);

			// logGamma functions				
			lnGammaAlpha_ij[iAtt] = lnGamma(alpha_ij[iAtt]);
		}		
		
		// alpha_i refers to the same array as alpha_ij, so both models use the same Dirichlet
		// totals.
		double[] alpha_i = alpha_ij;
		lnGammaAlpha_i = lnGammaAlpha_ij;
	
		// Init the parameters at random from a uniform distribution
		initEstimatorAtRandom(m_rr);

		// Log-likelihood of the random start; each pass is compared with the previous pass's
		// value.
		double l1 = logLikelihood();
		double l2 = l1;
		
		boolean stop = false;
		boolean firstIteration = true;
		int iteration = 0;
		double a1;
		
		while (!stop) {
			iteration++;
			
			// Calculate the Expected sufficient statistics
			calculateExpectedSufficientStatistics(Nijk, Nik, Nck);       
			
			// Re-Initialize the estimators
			initEstimator();
						
			// The enumeration was consumed by the earlier loop, so it must be fetched again for
			// each pass.
			sequentialNodes = m_theInstances.enumerateAttributes();
			for (int iAtt=0; iAtt<m_num_attribs; iAtt++){
				
				int nStatesOfVariable = ((Attribute)sequentialNodes.nextElement()).numValues();			
							
				if (firstIteration){
					/*****************************************************
					 * Calculate the initial auxiliar probs (of the joint 
					 * distributions) used by EMA
					 *****************************************************/	
					double lnRho0 = 0;
					double lnRhoC = 0;
					
					// lnRho0 becomes the log Dirichlet-multinomial marginal likelihood of the
					// attribute with no dependence on the cluster: lnGamma(alpha_i) -
					// lnGamma(alpha_i+N_i) plus, per value, lnGamma(1+N_ik) - lnGamma(1).
					lnRho0 += lnGammaAlpha_i[iAtt] - lnGamma(alpha_i[iAtt]+Nik[iAtt].getSumOfCounts());
					
					for (int iClust=0; iClust<m_num_clusters; iClust++){
						// lnRhoC is the same quantity summed over the clusters, using each
						// cluster's expected counts.
						lnRhoC += lnGammaAlpha_ij[iAtt]-lnGamma(alpha_ij[iAtt]+Nijk[iAtt][iClust].getSumOfCounts());
						for (int iVal=0; iVal<nStatesOfVariable; iVal++){
							lnRhoC += lnGamma(alpha_ijk+Nijk[iAtt][iClust].getCount(iVal)) - lnGammaAlpha_ijk;
							// The guard adds the cluster-independent value terms once rather than
							// once per cluster.
							if (iClust==0){
								lnRho0 += lnGamma(alpha_ik + Nik[iAtt].getCount(iVal)) - lnGammaAlpha_ik;
							}
						}					
					}
					// Shifting by the larger log weight makes the larger factor exp(0)=1, so exp
					// cannot overflow or turn both to zero. For example, lnRhoC=-1200 and
					// lnRho0=-1210 give weights 1 and exp(-10). The common scale cancels when the
					// estimator normalizes its counts.
					double norm = -Math.max(lnRhoC, lnRho0);
					
					for (int iVal=0; iVal<nStatesOfVariable; iVal++){
						// Posterior predictive of value iVal. For example, a count of 3 out of 10
						// for a 4-valued attribute gives (1+3)/(4+10)=4/14.
						a1 = (alpha_ik+Nik[iAtt].getCount(iVal))/(alpha_i[iAtt]+Nik[iAtt].getSumOfCounts());
						double auxLnRho0 = Math.log(a1) + lnRho0;
						double rho0 = Math.exp( auxLnRho0 + norm);

						lnRho_ik[iAtt].addValue(iVal,auxLnRho0);
						for (int iClust=0; iClust<m_num_clusters; iClust++){
							a1 = 	(alpha_ijk+Nijk[iAtt][iClust].getCount(iVal))/(alpha_ij[iAtt]+Nijk[iAtt][iClust].getSumOfCounts());
							double rhoC = a1*Math.exp(lnRhoC + norm);
							
							double auxTheta = rho0 + rhoC;
							
							// Each cell accumulates the two weighted predictives, and the
							// estimator turns these weights into probabilities.
							m_Distributions[iAtt][iClust].addValue(iVal,auxTheta);
						}
					}													
					// End computing and adding first iteration				
				}
				else
				{//  this is not the first iteration
					// Later passes recompute only the cluster-dependent weight; the independent
					// part is read from lnRho_ik as stored in the first pass.
					double lnRhoC = 0;
					for (int iClust=0; iClust<m_num_clusters; iClust++){
						lnRhoC += lnGammaAlpha_ij[iAtt]-lnGamma(alpha_ij[iAtt]+Nijk[iAtt][iClust].getSumOfCounts());
						for (int iVal=0; iVal<nStatesOfVariable; iVal++){
							lnRhoC += lnGamma(alpha_ijk+Nijk[iAtt][iClust].getCount(iVal)) - lnGammaAlpha_ijk;
						}					
					}
					// The mean of the stored per-value log weights (sum over number of symbols)
					// stands in for lnRho0 when choosing the shift.
					double norm = -Math.max(lnRhoC, (lnRho_ik[iAtt].getSumOfCounts()/(double)lnRho_ik[iAtt].getNumSymbols()));
					for (int iClust=0; iClust<m_num_clusters; iClust++){
						for (int iVal=0; iVal<nStatesOfVariable; iVal++){					
							double rho0 = Math.exp(lnRho_ik[iAtt].getCount(iVal) + norm);
							a1 = 	(alpha_ijk+Nijk[iAtt][iClust].getCount(iVal))/(alpha_ij[iAtt]+Nijk[iAtt][iClust].getSumOfCounts());
							double rhoC = a1*Math.exp(lnRhoC + norm);
							
							double auxTheta = rho0 + rhoC;								
							m_Distributions[iAtt][iClust].addValue(iVal,auxTheta);
						}
					}								
					// end adding after first iteration
				}
				/*****************************************************
				 * End auxiliar probs used by EMA
				 *****************************************************/		
			}
						
			//Calculate theta_c
			DiscreteEstimator dummy = new DiscreteEstimator(m_num_clusters,false);
			for (int iClust=0; iClust<m_num_clusters; iClust++){
				// Smoothed cluster prior. For example, with 3 clusters and expected counts 5, 3,
				// 2, cluster 0 gets (1+5)/(3+10)=6/13.
				double auxTheta = (alpha_ik+Nck.getCount(iClust))/(alpha_c+Nck.getSumOfCounts());
				m_ClassDistribution.addValue(iClust,auxTheta);
			}
		
			l2 = logLikelihood();
			// A NaN likelihood ends the whole JVM with status -1 instead of throwing.
			if (Double.isNaN(l2)){
				System.out.println("ERROR: The loglikelihood is a NaN");
				System.exit(-1);
			}
			
			firstIteration=false;
			double increased_logL = l2-l1;

			// An infinite difference also stops the loop, because no finite comparison is
			// meaningful.
			if ((increased_logL < EPSILON)||Double.isInfinite(increased_logL))
				stop = true;
			else
				l1 = l2;
		}
		// main reads this value to report the model log-likelihood.
		m_loglikely = l2;
	}

	/**
     * Calculate the expected values of the sufficient statistics Nijk, Nik and Nck
     * 
     *
     * @param  Nijk DiscreteEstimator[][]
     * @param  Nik DiscreteEstimator[]
     * @param  Nck DiscreteEstimator
     */
	private void calculateExpectedSufficientStatistics(DiscreteEstimator[][] Nijk, DiscreteEstimator[] Nik, DiscreteEstimator Nck) throws Exception{
		double[] z = new double[m_num_clusters];

		// Init the estimators 
		for (int iAtt=0; iAtt<m_num_attribs; iAtt++){
			// Resets the counts so each expectation step starts from zero instead of adding to the
			// previous pass.
			Nik[iAtt].init();
			for (int iClust=0; iClust<m_num_clusters; iClust++){
				Nijk[iAtt][iClust].init();
			}
		}
		Nck.init();
		
		// Calculate the expected sufficient statistics

		// For each instance of the dataset
		Enumeration sequentialCases = m_theInstances.enumerateInstances();
		
		int iInst = 0;
		while (sequentialCases.hasMoreElements()){	
			Instance dataCase = (Instance)sequentialCases.nextElement();
			// Calculate the probability that this instance belongs to each cluster
			z = calculatePc_x(dataCase);
			
			Enumeration enumAtts = dataCase.enumerateAttributes();
			for (int iAtt=0; iAtt<m_num_attribs; iAtt++){

				Attribute attribute = (Attribute)enumAtts.nextElement();	

				// An observed value is shared among the clusters in proportion to the instance's
				// posterior z.
				if (!dataCase.isMissing(attribute)) {					
					double attVal = dataCase.value(iAtt);
					
					for (int iClust=0; iClust<m_num_clusters; iClust++){							
						Nijk[iAtt][iClust].addValue(attVal,z[iClust]);
					}			

					// Nik gets weight one whatever the cluster posterior is.
					Nik[iAtt].addValue(attVal,1);		
				}
				else { // the attribute is missing
					for (int iClust=0; iClust<m_num_clusters; iClust++){	
	
						for (int iAttVal = 0; iAttVal<attribute.numValues(); iAttVal++){
							// A missing value is spread over all values by the current
							// P(value|cluster) times z. When both are normalized this sums to one
							// over clusters and values, so Nik still gains exactly one for this
							// instance.
							double Nijk_value = m_Distributions[iAtt][iClust].getProbability(iAttVal)*z[iClust];
							Nijk[iAtt][iClust].addValue(iAttVal,Nijk_value);
							Nik[iAtt].addValue(iAttVal,Nijk_value);
						}
					}				
				}
			}//For next attribute

			for (int iClust=0; iClust<m_num_clusters; iClust++){
				// Since z sums to one, the counts in Nck total the number of instances.
				Nck.addValue(iClust,z[iClust]);
			}
			
			iInst++;
		}//For next data case
		
	}

	/**
     * Returns the probability distribution obtained by dataCase
     * 
     * @param  dataCase the instance to evaluate
     * @return nclusters array with all cluster Probability distribution
     */
	private double[] calculatePc_x(Instance dataCase) throws Exception{
		double[] z = new double[m_num_clusters];
		
		// Starts from the cluster prior and multiplies in each observed attribute's likelihood.
		for (int j=0; j<m_num_clusters; j++)
			z[j] = m_ClassDistribution.getProbability(j);
		
		Enumeration enumAtts = dataCase.enumerateAttributes();

		for (int attIndex=0; enumAtts.hasMoreElements(); attIndex++) {
			
			Attribute attribute = (Attribute)enumAtts.nextElement();	

			// A missing attribute contributes no factor, which marginalizes it out.
			if (!dataCase.isMissing(attribute)){
				double max = 0;
				double attval = dataCase.value(attribute);

				for (int j=0; j<m_num_clusters; j++) {
					// The floor keeps a zero estimate from ruling a cluster out for good.
					double temp = Math.max(1.0e-75,m_Distributions[attIndex][j].getProbability(attval));
					z[j] *= temp;

					if (z[j] > max){
						max = z[j];
					}

					if (Double.isNaN(z[j])){
						throw new Exception("NaN returned from estimator for attribute "+
								attribute.name()+":\n"+
								m_Distributions[attIndex][j].toString());
					}	
				}
				// Scaling every cluster by the same factor leaves the ratios unchanged, and
				// normalize removes the scale afterwards.
				if((max>0)&&(max<1.0e-75)){ /* Danger of probability underflow */
					for (int j=0; j<m_num_clusters; j++) z[j] *= 1.0e75;
				}
			}
		}
		
		// Rescales the products so they sum to one over the clusters.
		Utils.normalize(z);
		return z;
	}

	/**
     * Sets the learning method (1=EMA)
     * 
     * @param  method integer code of the learning method 
     */
	public void setLearningMethod(int method) throws Exception{
		// Accepts codes from EMA up to multiStart_EMA_UA, except multiStart_EM; any other code
		// throws.
		if ((EMA<=method)&&(method<=multiStart_EMA_UA)&&(method!=multiStart_EM)){
			m_learning_method = method;
		}
		else {
			throw new Exception("Incorrect learning method, use: 1 (EMA), 3 (multiStart_EMAbc), 4 (multiStart_EMAav), 5 (multiStart_EMAua)");
		}
	}

	////////////////////////////////////////////////////////////////////
	/////////////////// METHODS TO run from a command line /////////////
	////////////////////////////////////////////////////////////////////
	public static void main (String[] args) throws Exception{
		String dataFile = null, fileOut = null, serializedFileOut = null;
		int method = 0, nClusters = 0, nMStartIt = 0;
		double testVal = 0.0;

		// Between four and six arguments are accepted; anything else prints usage and exits.
		if ((args.length < 4) || (args.length > 6)) {
			System.out.println(" Error Wrong Parameters. Use:\n\t args[0] => dataset arff file\n\t "+
					"args[1] => file out where the clustering values are writed down\n\t "+
					"args[2] => algorithm to be used:\n\t \t 0 -> EM\n\t \t 1 -> EMA\n\t \t 2 -> multiStart_EM\n\t \t 3 -> multiStart_EMA Best Choice\n\t \t 4 -> multiStart_EMA with Averaging\n\t \t 5 -> multiStart_EMA with Uniform Averaging\n\t "+
					"args[3] => number of Clusters\n\t "+
					"args[4] => number of iterations of the multistart(if multistart algorithm is selected)\n\t "+
					"args[5] => optional: name of a file (.rmi) where the java object which contains the"+
					"learned model is serialized");
			System.exit(-1);
		}
		try{
			dataFile = args[0];
			fileOut = args[1];			
			method = Integer.parseInt(args[2]);
			nClusters = Integer.parseInt(args[3]);
			// args[4] is needed by the multistart methods only, so it may be left out.
			if (args.length > 4) nMStartIt = Integer.parseInt(args[4]);
		}catch (Exception e){
			System.out.println(" Error Wrong Parameters. Use:\n\t args[0] => dataset arff file\n\t "+
					"args[1] => file out where the clustering values are writed down\n\t "+
					"args[2] => algorithm to be used:\n\t \t 0 -> EM\n\t \t 1 -> EMA\n\t \t 2 -> multiStart_EM\n\t \t 3 -> multiStart_EMA Best Choice\n\t \t 4 -> multiStart_EMA with Averaging\n\t \t 5 -> multiStart_EMA with Uniform Averaging\n\t "+
					"args[3] => number of Clusters\n\t "+
					"args[4] => number of iterations of the multistart(if multistart algorithm is selected)\n\t "+
					"args[5] => optional: name of a file (.rmi) where the java object which contains the"+
					"learned model is serialized");
			System.exit(-1);
		}
		try {
			// The serialization file is optional; when args[5] is absent the index error is
			// swallowed and the name stays null.
			serializedFileOut = args[5];
		} catch (Exception e){ }
		// Read the data file to learn
		FileReader fr = new FileReader(dataFile);
		// Instances parses the ARFF text from the reader.
		Instances data = new Instances(fr);
		fr.close();

		// Create our clusterer
		NaiveBayesMultinomial_missing nb = new NaiveBayesMultinomial_missing(nClusters);

		// The iteration count and the method must be set before buildClusterer learns the model.
		nb.setMultiStartIterations(nMStartIt);
		nb.setLearningMethod(method);
	
		System.out.println("Learning the clustering model");
		nb.buildClusterer(data); 
		
		System.out.println("\t model logLikelihood: "+nb.m_loglikely);
		// Now we can start to classify
		FileWriter fw = new FileWriter(fileOut);
		PrintWriter p = new PrintWriter(fw, true);

		// d counts the free parameters: one fewer than the clusters for the prior, plus
		// clusters*(values-1) per attribute. For example, 3 clusters and attributes with 4 and 2
		// values give 2+9+3=14.
		int d = nb.numberOfClusters() - 1;
		Enumeration attEnum = nb.m_theInstances.enumerateAttributes();
		int iAtt=0;
		while (attEnum.hasMoreElements()){
			Attribute att = (Attribute)attEnum.nextElement();
			d+= nb.numberOfClusters()*(att.numValues()-1);
			iAtt++;
		}
		// BIC is logL minus half of ln(N) times the parameter count d.
		double BIC = nb.getLogLikelihood() - 0.5*Math.log((double)nb.numberOfInstances())*(double)d;
		System.out.println("BIC \t = "+BIC);
		System.out.println("LogL \t = "+nb.getLogLikelihood());

		System.out.println("Classifying data sets");		
		// Calculating each data object's cluster distribution

			Enumeration sequentialInstances = data.enumerateInstances();

			while (sequentialInstances.hasMoreElements()){

				Instance inst = (Instance)sequentialInstances.nextElement();
				double[] probs = nb.distributionForInstance(inst);
				int maxIndex = Utils.maxIndex(probs);
				
				// Print cluster,prob1,prob2 and so on...
				p.print(maxIndex);
				// Each output line holds the best cluster followed by all posteriors, such as
				// 1,0.2,0.7,0.1.
				for (int i = 0; i < probs.length; i++)
					p.print("," + probs[i]);
				p.println();
			}
			p.close();
			fw.close();
			
			// Java serialization writes the whole learned clusterer object to the file.
			if (serializedFileOut!=null){
				FileOutputStream fOut = new FileOutputStream(serializedFileOut);
				ObjectOutputStream out = new ObjectOutputStream(fOut);
				out.writeObject(nb);
				out.flush();
				out.close();
			}
	}
}
