package weka;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Random;

import weka.classifiers.bayes.BayesNet;
import weka.classifiers.bayes.net.BIFReader;
import weka.clusterers.NaiveBayesMultinomial;
import weka.core.Instance;
import weka.core.Instances;
import weka.filters.unsupervised.attribute.Remove;
import weka.tools.Jama.Matrix;

/**
 * Class for testing & comparing the EM (Expectation Maximization) algorithm learnt
 * Bayesian classifier model and the EMA algorithm learnt model.
 * A set of Bayes Nets is read from files. Then, for each BayesNet generate M (M=10,20,40,..)
 * samples (= instances of random variables), learn the EM and EMA models from this data and measure
 * how accurate is each algorithm. Considering the percentage of winning over draws and losts, we
 * can get an idea about the better method.
 * Usage: "java TestEMA <base_path> <nameBase> <nBnets> <result_name> <test_type> <nAttributes> <maxValues> <maxInDegree>"
 * where <base_path> is the path to the Bayesian Networks (Weka bif format), <nameBase> is the
 * network names (e.g., "Bnet" => Bnet1.xml, Bnet2.xml, ...), <nBnets> is the number of
 * Bayesian Networks, <result_name> is the suffix of the summary files and <test_type> is
 * "Accuracy", "MSE" or "Accuracy-MSE".
 * It will create a text file with the errors (matrix nBnets x nSamplings) for both
 * algorithms.
 */

public class TestEMA {

	/**
	 * number of Bayesian Networks tested
	 */
	int nBnets;

	/**
	 *  number of iterations used in the MultiStart EM (and EMA) methods.
	 *  EM method is run for each iteration. So, more iterations => more time.  
	 */
	int multiStartIterations;

	/*
	 * Matrices for storing the error. Each row corresponds to a Bayesian Network, and
	 * each column to a number of samples.
	 */
	/** matrix storing the error for EMA and accuracy measure */
	double[][] emaError_accuracy;
	/** matrix storing the error for EM and accuracy measure */
	double[][] emError_accuracy;
	/** matrix storing the error for EMA and mse measure */
	double[][] emaError_mse;
	/** matrix storing the error for EM and mse measure */
	double[][] emError_mse;
	
	/*
	 * matrices with the number of times EMA and EM was better/won (and number
	 * of equal times - drawns -): 
	 * First row -> times won by EMA. 
	 * Second row -> drawns. 
	 * Third row -> times won by EM. 
	 * Each column corresponds to a given number of samples.
	 */
	/** matrix containing the results for accuracy measure */
	int[][] EMAvsEM_accuracy;
	/** matrix containing the results for mse measure */
	int[][] EMAvsEM_mse;

	/**
	 * @param nBnets : number of Bayesian Networks tested.
	 * @param nSamplings : number of set of sampled data generated for each Bayes Net.
	 * @param nMultiStartIterations : number of iterations in the MultiStart (EM an EMA) methods 
	 * @param testType: 0-->ACCURACY test, 1-->MSE test, 2-->BOTH
	 */
	public TestEMA(int nBnets, int nSamplings, int nMultiStartIterations, int testType) {
		// Only the matrices for the selected test type are allocated and the others stay null.
		// Only call the comparison methods that match testType.
		this.nBnets = nBnets;
		this.multiStartIterations = nMultiStartIterations;
		
		if((testType==0) || (testType==2)){
			/** accuracy results */
			this.emaError_accuracy = new double[nBnets][nSamplings];
			this.emError_accuracy = new double[nBnets][nSamplings];
			this.EMAvsEM_accuracy = new int[3][nSamplings];
		}
		if((testType==1) || (testType==2)){
			/** mse results */
			this.emaError_mse = new double[nBnets][nSamplings];
			this.emError_mse = new double[nBnets][nSamplings];
			this.EMAvsEM_mse = new int[3][nSamplings];
		}
	}


	/**
	 * Returns a matrix with consensus or association stats
	 * matrix[i][j] will be 1.0 if instance i and j received the same cluster
	 * and 0.0 otherwise.
	 * @param classification
	 * @return a consensus matrix
	 */
	public Matrix calculateConsensusMatrix(int[] classification){
		int nCases = classification.length;
		// Entries not set stay 0.0 and the diagonal is always 1.0. Comparing co-membership instead
		// of labels makes the result independent of how clusters are numbered. For example,
		// {0,0,1} and {1,1,0} both give rows [1,1,0],[1,1,0],[0,0,1]. Memory grows as nCases
		// squared, e.g. 640 cases give 409,600 entries.
		Matrix m = new Matrix(nCases, nCases);
		for (int i = 0; i < nCases; i++){
			for (int j = 0; j < nCases; j++){
				if (classification[i] == classification[j]) {
					m.set(i,j,1.0);
				}
			}
		}

		return m;
	}
	
	/**
	 * Classify the instances in the given data set given a
	 * <code>NaiveBayesMultinomial</code> model. The return value is the
	 * cluster assignment (e.g., 0..2) for each instance in the dataset.
	 * @param model
	 * @param dataset
	 * @return the cluster assignment for each instance
	 * @throws Exception
	 */
	public int[] classifyInstances(NaiveBayesMultinomial model, Instances dataset) throws Exception {
		// Entries follow enumeration order. Callers depend on this so that index i is the same
		// instance in the true-class array and in each model's cluster array.
		int[] clusters = new int[dataset.numInstances()];

		Enumeration<Instance> enumInst = dataset.enumerateInstances();
		int iSample=0;
		while (enumInst.hasMoreElements()) {
			Instance inst = enumInst.nextElement();
			clusters[iSample] = model.clusterInstance(inst);
			iSample++;
		}

		return clusters;
	}
	
	/**
	 * Compare the accuracy between EMA and EM algorithm
	 * methods for a given data set. We use a consensus matrix
	 * with real classification results and other matrices for classification
	 * results of EMA and EM algorithms. The counter array for each algorithm
	 * (<code> EMAvsEM_accuracy</code>) is updated with the number of
	 * winnings (or drawns) for the considered algorithm method respect to the
	 * other.
	 * @param dataset 
	 * @param random generator
	 * @param bnetIndex number of the Bayesian Network where the sample was generated
	 * @param samplingIndex number of samples generated
	 * @throws Exception
	 */
	public void compararEMAvsEM_accuracy(Instances dataset, Random random, int bnetIndex, int samplingIndex) throws Exception {
		
		int nCases = dataset.numInstances();	
		// Read while the class index is still set. It fixes the number of clusters each model
		// learns.
		int nClasses = dataset.numClasses();
		
		int[] cluster = new int[nCases];
		
		//Get the original classification and create the consensus matrix
		Enumeration<Instance> instEnum = dataset.enumerateInstances();
		int iInst = 0;
		while (instEnum.hasMoreElements()) {
			Instance inst = instEnum.nextElement();
			int classVal = (int) inst.classValue();
			cluster[iInst] = classVal;
			iInst++;
		}
		// Built before the class attribute is removed, since it is read from classValue. The
		// filter keeps instance order, so rows line up with the EMA and EM matrices.
		Matrix realClustering_matrix = this.calculateConsensusMatrix(cluster);
		
		
		//remove the class attribute from the data set because we want to perform unsupervised clustering
		dataset = this.removeClassAttribute(dataset);

		/* EMA */
		NaiveBayesMultinomial ema = new NaiveBayesMultinomial(nClasses);
		ema.setMultiStartIterations(this.multiStartIterations);
		ema.setRandomGenerator(random);
		ema.setLearningMethod(NaiveBayesMultinomial.multiStart_EMA_Av);// EMA
		ema.buildClusterer(dataset);
		//Get the classification results for EMA and create the consensus matrix
		int[] emaCluster = this.classifyInstances(ema, dataset);
		Matrix ema_matrix = this.calculateConsensusMatrix(emaCluster);
		System.out.println("\t \t modelo EMA calculado");

		/* EM */
		NaiveBayesMultinomial em = new NaiveBayesMultinomial(nClasses);
		em.setMultiStartIterations(this.multiStartIterations);
		// EM and EMA share one generator, so EM's starting points depend on how many draws EMA
		// consumed. Swapping the build order changes the results.
		em.setRandomGenerator(random);
		em.setLearningMethod(NaiveBayesMultinomial.multiStart_EM);// EM
		em.buildClusterer(dataset);
		//Get the classification results for EM and create the consensus matrix
		int[] emCluster = this.classifyInstances(em, dataset);
		Matrix em_matrix = this.calculateConsensusMatrix(emCluster);
		System.out.println("\t \t modelo EM calculado");
		
		//Calculate the difference (error) between the real classification and 
		//the classification calculated by each algorithm
		double ema_error = Matrix.getError(realClustering_matrix,ema_matrix);
		double em_error = Matrix.getError(realClustering_matrix,em_matrix);
		
		/** update storing matrices */
		this.emaError_accuracy[bnetIndex][samplingIndex] = ema_error;
		this.emError_accuracy[bnetIndex][samplingIndex] = em_error;
			
		// A draw needs exactly equal doubles. Row 0 counts EMA wins, row 1 draws, row 2 EM wins.
		if (ema_error < em_error){
			this.EMAvsEM_accuracy[0][samplingIndex]++;
			System.out.print("\t \t Gana EMA <- ");
		}
		else if (em_error < ema_error){
			this.EMAvsEM_accuracy[2][samplingIndex]++;
			System.out.print("\t \t Gana EM <- ");
		}
		else{
			this.EMAvsEM_accuracy[1][samplingIndex]++;
			System.out.print("\t \t Empate <- ");
		}
	}/*end-compararEMAvsEM_accuracy*/
	
	/**
	 * Compare the squared error of the instance likelihoods given by the EMA and EM
	 * models against the likelihoods given by the real Bayesian Network. The data
	 * set already sampled in the given Bayesian Network (bnet) is used as training
	 * data set to learn the EMA and EM models.
	 * @param bnet Bayesian Network 
	 * @param random generator
	 * @param bnetIndex number of the Bayesian Network where the sample was generated
	 * @param samplingIndex number of samples generated
	 * @throws Exception
	 */
	public void compararEMAvsEM_mse(BIFReader bnet, Random random, int bnetIndex, int samplingIndex) throws Exception {

		// This is the network's own instance set. removeClassAttribute builds a new set from the
		// filter output, so bnet keeps the class attribute that likelihoodForInstance reads.
		Instances dataset_class = bnet.m_Instances;
		dataset_class.numInstances();
		int nClasses = dataset_class.numClasses();

		// remove the class attribute because we want to perform unsupervised clustering
		Instances dataset = this.removeClassAttribute(dataset_class);

		/* EMA */
		NaiveBayesMultinomial ema = new NaiveBayesMultinomial(nClasses);
		ema.setMultiStartIterations(this.multiStartIterations);
		ema.setRandomGenerator(random);
		ema.setLearningMethod(NaiveBayesMultinomial.multiStart_EMA_Av);// EMA
		ema.buildClusterer(dataset);		
		System.out.println("\t \t modelo EMA calculado");

		/* EM */
		NaiveBayesMultinomial em = new NaiveBayesMultinomial(nClasses);
		em.setMultiStartIterations(this.multiStartIterations);
		em.setRandomGenerator(random);
		em.setLearningMethod(NaiveBayesMultinomial.multiStart_EM);// EM
		// Only this MSE-only path turns on Laplace correction, and only for EM. testType 1 and
		// testType 2 therefore train EM differently.
		em.setLaplaceCorrection(true);
		em.buildClusterer(dataset);
		System.out.println("\t \t modelo EM calculado");
		
		// Calculate the MSE between real Bnet and learnt EM and EMA models
		double ema_error = 0;
		double em_error = 0;
		// The likelihoods are taken over the original instances, which still hold the class, not
		// over the class-free set the models were trained on. The network likelihood needs the
		// class value and the original attribute indices.
		Enumeration<Instance> enumeration = dataset_class.enumerateInstances();
		while(enumeration.hasMoreElements()) {
			Instance inst = enumeration.nextElement();

			double probEMA = ema.likelihoodForInstance(inst);
			double probEM = em.likelihoodForInstance(inst);
			double probReal = this.likelihoodForInstance(bnet, inst);			
			
			// Squared differences are summed without dividing by the number of instances. Values
			// grow with the sample size and are comparable only within one column.
			ema_error = ema_error + Math.pow(probEMA - probReal,2);
			em_error = em_error + Math.pow(probEM - probReal,2);
		}
		
		
		/** update storing matrices */
		this.emaError_mse[bnetIndex][samplingIndex] = ema_error;
		this.emError_mse[bnetIndex][samplingIndex] = em_error;
			
		if (ema_error < em_error){
			this.EMAvsEM_mse[0][samplingIndex]++;
			System.out.print("\t \t Gana EMA (MSE) <- ");
		}
		else if (em_error < ema_error){
			this.EMAvsEM_mse[2][samplingIndex]++;
			System.out.print("\t \t Gana EM (MSE) <- ");
		}
		else{
			this.EMAvsEM_mse[1][samplingIndex]++;
			System.out.print("\t \t Empate (MSE) <- ");
		}
	}/*end-compararEMAvsEM_mse*/
	
	
	
	/**
	 * Runs both the accuracy and the MSE comparison between EMA and EM
	 * on the data set sampled in the given Bayesian Network, learning each model once.
	 * @param bnet Bayesian Network
	 * @param random generator
	 * @param bnetIndex number of the Bayesian Network where the sample was generated
	 * @param samplingIndex number of samples generated
	 * @throws Exception
	 */
	public void compararEMAvsEM(BIFReader bnet, Random random, int bnetIndex, int samplingIndex) throws Exception {

		Instances dataset_class = bnet.m_Instances;
		int nCases = dataset_class.numInstances();
		int nClasses = dataset_class.numClasses();
		
		int[] cluster = new int[nCases];
		
		//Get the original classification and create the consensus matrix
		//(useful for comparing the accuracy measuring the error between the real and computed clustering)
		Enumeration<Instance> instEnum = dataset_class.enumerateInstances();
		int iInst = 0;
		while (instEnum.hasMoreElements()) {
			Instance inst = instEnum.nextElement();
			int classVal = (int) inst.classValue();
			cluster[iInst] = classVal;
			iInst++;
		}		
		// remove the class attribute because we want to perform unsupervised clustering
		Instances dataset = this.removeClassAttribute(dataset_class);

		/* EMA */
		NaiveBayesMultinomial ema = new NaiveBayesMultinomial(nClasses);
		ema.setMultiStartIterations(this.multiStartIterations);
		ema.setRandomGenerator(random);
		ema.setLearningMethod(NaiveBayesMultinomial.multiStart_EMA_Av);// EMA
		ema.buildClusterer(dataset);
		//Get the classification results for EMA and create the consensus matrix
		int[] emaCluster = this.classifyInstances(ema, dataset);
		Matrix ema_matrix = this.calculateConsensusMatrix(emaCluster);
		System.out.println("\t \t modelo EMA calculado");
		

		/* EM */
		NaiveBayesMultinomial em = new NaiveBayesMultinomial(nClasses);
		em.setMultiStartIterations(this.multiStartIterations);
		em.setRandomGenerator(random);
		em.setLearningMethod(NaiveBayesMultinomial.multiStart_EM);// EM
		em.buildClusterer(dataset);
		//Get the classification results for EM and create the consensus matrix
		int[] emCluster = this.classifyInstances(em, dataset);
		Matrix em_matrix = this.calculateConsensusMatrix(emCluster);
		System.out.println("\t \t modelo EM calculado");
		
		//////////////////////////// ACCURACY TEST ////////////////////
		Matrix realClustering_matrix = this.calculateConsensusMatrix(cluster);
		
		//Calculate the difference (error) between the real classification and 
		//the classification calculated by each algorithm
		double ema_error = Matrix.getError(realClustering_matrix,ema_matrix);
		double em_error = Matrix.getError(realClustering_matrix,em_matrix);
		
		/** update storing matrices */
		this.emaError_accuracy[bnetIndex][samplingIndex] = ema_error;
		this.emError_accuracy[bnetIndex][samplingIndex] = em_error;
			
		// The winner is counted after the MSE step, so a failure there (main retries the sample
		// size) leaves the accuracy counters untouched.
		int accuracyWinner;
		if (ema_error < em_error){
			accuracyWinner = 0;
			System.out.print("\t \t (Accuracy -> EMA) ");
		}
		else if (em_error < ema_error){
			accuracyWinner = 2;
			System.out.print("\t \t (Accuracy -> EM) ");
		}
		else{
			accuracyWinner = 1;
			System.out.print("\t \t (Accuracy -> Empate) ");
		}
		
		/////////////////////// MSE TEST /////////////////
		// release memory
		realClustering_matrix = null;
		ema_matrix = null;
		em_matrix = null;
		
		// Calculate the MSE between real Bnet and learnt EM and EMA models
		ema_error = 0;
		em_error = 0;
		Enumeration<Instance> enumeration = dataset_class.enumerateInstances();
		while(enumeration.hasMoreElements()) {
			Instance inst = enumeration.nextElement();

			double probEMA = ema.likelihoodForInstance(inst);
			double probEM = em.likelihoodForInstance(inst);
			double probReal = this.likelihoodForInstance(bnet, inst);			
			
			ema_error = ema_error + Math.pow(probEMA - probReal,2);
			em_error = em_error + Math.pow(probEM - probReal,2);
		}
		
		
		/** update storing matrices */
		this.emaError_mse[bnetIndex][samplingIndex] = ema_error;
		this.emError_mse[bnetIndex][samplingIndex] = em_error;
		this.EMAvsEM_accuracy[accuracyWinner][samplingIndex]++;
			
		if (ema_error < em_error){
			this.EMAvsEM_mse[0][samplingIndex]++;
			System.out.print(", (MSE -> EMA) +++ ");
		}
		else if (em_error < ema_error){
			this.EMAvsEM_mse[2][samplingIndex]++;
			System.out.print(", (MSE -> EM) +++ ");
		}
		else{
			this.EMAvsEM_mse[1][samplingIndex]++;
			System.out.print(", (MSE -> Empate) +++ ");
		}
	}/*end-compararEMAvsEM*/
	
	
	
	/**
	 * Calculates the probability of the specified instance given the Bayes
	 * Network.
	 * @param bayesNet
	 * @param instance
	 * @return The probability.
	 * @exception Exception
	 * if the instance could not be classified
	 * successfully
	 */
	public  double likelihoodForInstance (BayesNet bayesNet, Instance instance)
	throws Exception {

		double logfP = 0;
		int nNumClasses = instance.numClasses();
		int iClass = (int)instance.classValue();
		// Attribute indices must match the network's node indices, so the instance has to keep its
		// class attribute here.
		for (int iAttribute = 0; iAttribute < instance.numAttributes(); iAttribute++) {
			double iCPT = 0;
			for (int iParent = 0; iParent < bayesNet.getParentSet(iAttribute).getNrOfParents(); iParent++) {
				int nParent = bayesNet.getParentSet(iAttribute).getParent(iParent);
				if (nParent == instance.classIndex()) {
					// The CPT row is a mixed-radix number over the parents, in the order the
					// parent set lists them. For example, parents with 2 and 3 values taking
					// values 1 and 2 give iCPT = (0*2+1)*3+2 = 5. A class parent contributes the
					// class value, with numClasses as its radix.
					iCPT = iCPT * nNumClasses + iClass;
				} else {
					iCPT = iCPT * bayesNet.m_Instances.attribute(nParent).numValues() +
					instance.value(nParent);
				}
			}
			if (iAttribute == instance.classIndex()) {
				logfP += Math.log(bayesNet.m_Distributions[iAttribute][(int) iCPT].getProbability(iClass));
			} else {
				logfP += Math.log(bayesNet.m_Distributions[iAttribute][(int) iCPT].getProbability(instance.value(iAttribute)));
			}
		}
		// Adding logs and exponentiating once gives the product of the node probabilities, e.g.
		// log(0.5)+log(0.2) -> 0.1. A zero entry gives -Infinity in the sum and 0 as the result.
		double fProb = Math.exp(logfP);
		return fProb;
	}//end-likelihoodForInstance

		
	/**
	 * Exceptions while configuring or filtering are printed and execution continues. An unfinished
	 * batch ends the whole process.
	 */
	public static Instances removeClassAttribute(Instances dataSet){
		Remove filterRemove = new Remove();
		int[] indices = new int[1];
		indices[0] = dataSet.classIndex();
		filterRemove.setAttributeIndicesArray(indices);
		try{
			// Only the header is passed to the filter. Instances are pushed one by one in index
			// order, which keeps the original order.
			filterRemove.setInputFormat(dataSet.stringFreeStructure());
		}
		catch(Exception e){
			System.out.println("Error configuring the remove filter !!");
			System.out.print(e.toString());
		}
		for (int i = 0; i < dataSet.numInstances(); i++){
			filterRemove.input(dataSet.instance(i));
		}
		try{
			if (!filterRemove.batchFinished()){
				System.out.println("Filter hasn't correctly finished. Aborting !!");
				System.exit(-1);
			}
		}
		catch(Exception e){
			System.out.println("Error filtering the data !!");
			System.out.print(e.toString());
		}
		// The filter output is queued, and output() returns null once the queue is empty.
		Instances newData = filterRemove.getOutputFormat();
		Instance processed;
		while((processed = filterRemove.output()) != null){
			newData.add(processed);
		}
		return newData;
	}


	public static void main(String args[]) throws Exception{
		
	    // Each size doubles the previous one. The index into this array is the column index of
	    // every result matrix.
	    int[] samples = {10, 20, 40, 80, 160, 320, 640};
		// Only args[0] to args[4] are read up front. args[5] to args[7] are parsed only when the
		// result tables are written, after all networks have run.
		int nBnets = Integer.parseInt(args[2]);
	    int nMultiStartIt = 30;
	    int testType = 0; // 0-->ACCURACY test, 1-->MSE test, 2-->BOTH
	    
	    if (args[4].equalsIgnoreCase("Accuracy")) testType = 0; 
	    else if(args[4].equalsIgnoreCase("MSE")) testType = 1;
	    else if(args[4].equalsIgnoreCase("Accuracy-MSE")) testType = 2;
	    else{
	    	System.out.println("Error: tipo de test incorrecto seleccione Accuracy o MSE");
	    	System.exit(1);
	    }
	    
	    
	    TestEMA testEMA = new TestEMA(nBnets, samples.length, nMultiStartIt, testType);
	    // Unseeded, so both the sampled data and the multistart runs differ from one execution to
	    // the next.
	    Random random = new Random();
		
		String nameBase = args[1];
		String dataPath = args[0];
		
		
		//for each Bayesian Network
		for (int iBnet = 0; iBnet < nBnets; iBnet++){
			
			int bnetIndex = iBnet + 1;
			// The path is concatenated directly, so dataPath must end with a separator. For
			// example "nets/" + "Bnet" + 1 + ".xml" gives "nets/Bnet1.xml". Files are numbered
			// from 1, while matrix rows start at 0.
			String bnetName = dataPath + nameBase + bnetIndex + ".xml";
			BIFReader bnet = new BIFReader();
			bnet.processFile(bnetName);
			System.out.println("Red " + bnetIndex + " leida");
			
			
			
			//for each set of sampled data
			for (int iSample = 0; iSample < samples.length; iSample++){
				int numSamples = samples[iSample];
				
				GenerarRandomTAN.sampleBnet(bnet, numSamples, random);
				// Set after every sampling, so the data the comparisons read has its last
				// attribute as class. classValue, numClasses and removeClassAttribute all depend
				// on this.
				bnet.m_Instances.setClassIndex(bnet.m_Instances.numAttributes() - 1);
				System.out.println("\t " + samples[iSample] + " casos muestreados");
				
				
				try{
					/** compare the accuracy between EMA algorithm and EM algorithm */
					if(testType==0) testEMA.compararEMAvsEM_accuracy(bnet.m_Instances, random, iBnet, iSample);
					
					/** compare the squared likelihood error respect to real Bayesian Network 
					 * obtained by EM and EMA algorithms respectively */
					else if(testType==1) testEMA.compararEMAvsEM_mse(bnet,random, iBnet, iSample);
					
					else testEMA.compararEMAvsEM(bnet,random, iBnet, iSample);
					
					System.out.println("("+ samples[iSample] + ")");
				}
				catch(Exception e){
					// The loop index is stepped back on failure. The same sample size is then
					// sampled again by sampleBnet with fresh draws and both models are relearnt.
					System.out.println("Se ha producido una excepcion en el calculo de un modelo -> volvemos a remuestrear el conjunto de datos y a aprender los modelos");
					System.out.println(e.getMessage());
					// resample and retry this sample size
					iSample--;
				}
			}/*conjuntos*/
		}/*bnets*/
		
		/** ACCURACY TEST RESULT  */
		if((testType==0) || (testType==2)){
			/** write the matrices with the difference 
			 * (error) between the original classification and the classification
			 * calculated by each algorithm (EMA or EM) */
			String resultName = "./Resultados/Resultado_" + nameBase + "_accuracy.txt";
			File f = new File("./Resultados/");
			f.mkdirs(); // create directory if it not exists	
			// first the EMA errors (rows ending with 0), then the EM errors (rows ending with 1) --> rows bnets , columns cases (samples)
			FileOutputStream fo = new FileOutputStream(resultName);
			PrintWriter p = new PrintWriter(fo, true);	
			// information about EMA
			for(int iBnet = 0; iBnet < nBnets; iBnet++){
				for(int iSample = 0; iSample < samples.length; iSample++)
					p.print(testEMA.emaError_accuracy[iBnet][iSample] + ";");
				// The trailing 0 marks the row as EMA, and the 1 written by the next loop marks it
				// as EM. This file is overwritten on each run, while the LaTeX table and the
				// summary file are appended to.
				p.println(0);
			}
			// information about EM 
			for(int iBnet = 0; iBnet < nBnets; iBnet++){
				for(int iSample = 0; iSample < samples.length; iSample++)
					p.print(testEMA.emError_accuracy[iBnet][iSample] + ";");
				p.println(1);
			}
			p.close(); fo.close();	
	//	----------------------------------------------------------------------------------
			/** finally, accumulate the number of times EMA won EM and the number of times 
			 * the result was drawn. This is used to obtain a table including such
			 * information */
			int att = Integer.parseInt(args[5]);	//number of attributes
			int maxVal = Integer.parseInt(args[6]); //number maximum of values by attribute
			int maxInDegree = Integer.parseInt(args[7]); //maximum number of parents for each variable
			
			//create latex file (using append data), so the results obtained in several 
			//tests are stored in an unique file.
			String tableName = "Tabla_accuracy.tex";
			// Opened in append mode, so each run adds one row to the shared table.
			FileOutputStream fo_latex = new FileOutputStream(tableName, true);
			PrintWriter p_latex = new PrintWriter(fo_latex, true);		
			/** ----------- LATEX: where to write ----------- */			
			//table with EMA and EM comparison  --> one entry per number of samples, headed by the network name
			fo = new FileOutputStream("accuracy_" + args[3], true);
			p = new PrintWriter(fo, true);			
			/** ----------- LATEX: what to write ------------ */
			//number of attributes - number max by attribute - max parents
			p_latex.print(att + " & " + maxVal + " & " + maxInDegree + " & ");
			
			for(int iSample = 0; iSample < samples.length; iSample++){
				p.println(nameBase + " " + samples[iSample] + " muestras  (GanaEMA/Empate/GanaEM):");
				p.print("\t");
				// Rows 0 and 1 are printed with a '/' after them, and row 2 is printed separately
				// to close the triple. A row over 7 sizes reads "att & maxVal & maxInDegree &
				// w/d/l & ... & w/d/l \\".
				for(int iWinner = 0; iWinner < 2; iWinner++){
					p.print(testEMA.EMAvsEM_accuracy[iWinner][iSample] + "/");
					p_latex.print(testEMA.EMAvsEM_accuracy[iWinner][iSample] + "/");
				}
				p.println(testEMA.EMAvsEM_accuracy[2][iSample]);
				// Only the last sample size ends the LaTeX row with a line break. The others add a
				// column separator.
				if(iSample != samples.length - 1)
					p_latex.print(testEMA.EMAvsEM_accuracy[2][iSample] + " & ");
				else
					p_latex.println(testEMA.EMAvsEM_accuracy[2][iSample] + " \\\\");
			}
			p.close();
			p_latex.close();
			fo.close();
			fo_latex.close();
		}//end-if if((testType==0) || (testType==2)) --> accuracy
		
		/** MSE TEST RESULT */		
		if((testType==1) || (testType==2)){
			/** write the matrices with the squared error between the likelihoods
			 * of the real Bayesian Network and the ones calculated by each
			 * algorithm (EMA or EM) */
			String resultName = "./Resultados/Resultado_" + nameBase + "_mse.txt";
			File f = new File("./Resultados/");
			f.mkdirs(); // create directory if it not exists	
			// first the EMA errors (rows ending with 0), then the EM errors (rows ending with 1) --> rows bnets , columns cases (samples)
			FileOutputStream fo = new FileOutputStream(resultName);
			PrintWriter p = new PrintWriter(fo, true);	
			// information about EMA
			for(int iBnet = 0; iBnet < nBnets; iBnet++){
				for(int iSample = 0; iSample < samples.length; iSample++)
					p.print(testEMA.emaError_mse[iBnet][iSample] + ";");
				p.println(0);
			}
			// information about EM 
			for(int iBnet = 0; iBnet < nBnets; iBnet++){
				for(int iSample = 0; iSample < samples.length; iSample++)
					p.print(testEMA.emError_mse[iBnet][iSample] + ";");
				p.println(1);
			}
			p.close(); fo.close();	
			//----------------------------------------------------------------------------------
			/** finally, accumulate the number of times EMA won EM and the number of times 
			 * the result was drawn. This is used to obtain a table including such
			 * information */
			int att = Integer.parseInt(args[5]);	//number of attributes
			int maxVal = Integer.parseInt(args[6]); //number maximum of values by attribute
			int maxInDegree = Integer.parseInt(args[7]); //maximum number of parents for each variable
			
			//create latex file (using append data), so the results obtained in several 
			//tests are stored in an unique file.
			String tableName = "Tabla_mse.tex";
			// Same layout as the accuracy table, but appended to a separate file.
			FileOutputStream fo_latex = new FileOutputStream(tableName, true);
			PrintWriter p_latex = new PrintWriter(fo_latex, true);		
			/** ----------- LATEX: where to write ----------- */			
			//table with EMA and EM comparison  --> one entry per number of samples, headed by the network name
			fo = new FileOutputStream("mse_" + args[3], true);
			p = new PrintWriter(fo, true);			
			/** ----------- LATEX: what to write ------------ */
			//number of attributes - number max by attribute - max parents
			p_latex.print(att + " & " + maxVal + " & " + maxInDegree + " & ");
			
			for(int iSample = 0; iSample < samples.length; iSample++){
				p.println(nameBase + " " + samples[iSample] + " muestras  (GanaEMA/Empate/GanaEM):");
				p.print("\t");
				// The output mirrors the accuracy summary: EMA wins, then draws, then EM wins,
				// separated by '/'.
				for(int iWinner = 0; iWinner < 2; iWinner++){
					p.print(testEMA.EMAvsEM_mse[iWinner][iSample] + "/");
					p_latex.print(testEMA.EMAvsEM_mse[iWinner][iSample] + "/");
				}
				p.println(testEMA.EMAvsEM_mse[2][iSample]);
				if(iSample != samples.length - 1)
					p_latex.print(testEMA.EMAvsEM_mse[2][iSample] + " & ");
				else
					p_latex.println(testEMA.EMAvsEM_mse[2][iSample] + " \\\\");
			}
			p.close();
			p_latex.close();
			fo.close();
			fo_latex.close();
		}//end-if if((testType==1) || (testType==2))-->mse
		
	}/*end-main*/
	
}/*end-class*/
