/*
 * Compares two learners of hidden-class TAN models, the EMA_TAN clusterer and the TAN_EM
 * classifier, on cases sampled from random networks. main builds a new random network for each
 * repetition, samples it at seven sample sizes, and for each size calls one or both comparison
 * methods. Each comparison strips the class with removeClassAttribute, trains both models on what
 * remains, stores each model's error in the [network][size] arrays and adds a win, tie or loss to
 * the per-size counts. The constructor's testType decides which arrays exist, so the comparisons
 * called later must match it. At the end the arrays are written to text and LaTeX files.
 */
package weka;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Random;

import weka.classifiers.bayes.BayesNet;
import weka.classifiers.bnc.TAN_EM;
import weka.clusterers.Clusterer;
import weka.clusterers.EMA_TAN;
import weka.core.Instance;
import weka.core.Instances;
import weka.filters.unsupervised.attribute.Remove;
import weka.tools.Jama.Matrix;

public class Test_emaTAN_emTAN{



    /**
     * Passed to both learners' setMultiStartIterations; main always sets it to 30.
     */
    int multiStartIterations;    
    int nBnets;
    
    /**
     * Error tables indexed [network][sample size]; each cell is written once per successful try
     * and overwritten on a retry.
     */
    double [][]emaError_accuracy;
    double [][]emError_accuracy;
    double [][]emaError_mse;
    double [][]emError_mse;

  
    /**
     * Per-sample-size tallies summed over all networks: row 0 counts EMA wins, row 1 ties and row
     * 2 EM wins, where the lower error wins.
     */
    int [][] EMAvsEM_accuracy;
    int [][] EMAvsEM_mse;


  
    public Test_emaTAN_emTAN(int nBnets, int nSamplings, int nMultiStartIterations, int testType){
	this.nBnets = nBnets;
	this.multiStartIterations = nMultiStartIterations;

	// Only the arrays for the chosen test are allocated, so the other comparison method would hit
	// a null array; a testType outside 0 to 2 allocates none.
	if(testType == 0 || testType == 2){
	    this.emaError_accuracy = new double[nBnets][nSamplings];
	    this.emError_accuracy = new double[nBnets][nSamplings];
	    
	    this.EMAvsEM_accuracy = new int[3][nSamplings];
	}

	if(testType == 1 || testType == 2){
	    this.emaError_mse = new double[nBnets][nSamplings];
	    this.emError_mse = new double[nBnets][nSamplings];

	    this.EMAvsEM_mse = new int[3][nSamplings];
	    
	}


    }

    /**
     * Builds an n-by-n co-membership matrix from one label per case. Because it records only
     * whether two cases share a label, the cluster numbers a model picks need not match the true
     * class numbers.
     */
    public Matrix calculateConsensusMatrix(int [] classification){
      
	
	int nCases = classification.length;
	Matrix m = new Matrix(nCases,nCases);

	// Pairs with equal labels get 1; the diagonal is always 1 and the matrix is symmetric. For
	// labels {0,1,0}, cells (0,0), (0,2), (2,0), (2,2) and (1,1) are set, and the rest keep the
	// value given by the Matrix constructor.
	for(int i = 0; i < nCases; i++)
	    for(int j = 0; j < nCases; j++)
		if( classification[i] == classification[j])
		    m.set(i,j,1.);


	return m;


    }

    public int [] classifyInstances(Clusterer model, Instances dataset) throws Exception{
	
	int [] clusters = new int[dataset.numInstances()];
	
	// Labels are stored in enumeration order, so position i lines up with the i-th label array
	// built from the same dataset in compararEMAvsEM_accuracy.
	Enumeration enumInst = dataset.enumerateInstances();
	int iSample = 0;
	while(enumInst.hasMoreElements()){
	    Instance inst = (Instance) enumInst.nextElement();
	    clusters[iSample]=model.clusterInstance(inst);
	    
	    iSample++;
	}

	return clusters;
    }

    public int [] classifyInstances(TAN_EM model, Instances dataset) throws Exception{
	
	int [] clusters = new int[dataset.numInstances()];
	
	Enumeration enumInst = dataset.enumerateInstances();
	int iSample = 0;
	while(enumInst.hasMoreElements()){
	    Instance inst = (Instance) enumInst.nextElement();
	    // The predicted class value is a double index and is truncated to an int cluster label.
	    clusters[iSample]=(int)model.classifyInstance(inst);
	    
	    iSample++;
	}

	return clusters;
    }


    /**
     * The comparison uses the true class labels, so it must read them before the class attribute
     * is removed. Both models are then trained on the same class-free data.
     */
    public void compararEMAvsEM_accuracy(Instances dataset, Random random, int bnetIndex, int samplingIndex) throws Exception{

	//inicializar las matrices de consenso. Matriz real.
	int nCases = dataset.numInstances();
	int nClasses = dataset.numClasses();
	
	int [] cluster = new int[nCases];

	Enumeration instEnum = dataset.enumerateInstances();
	int iInst = 0;
	while(instEnum.hasMoreElements()){
	    Instance inst = (Instance) instEnum.nextElement();
	    // The true labels are read here, while the class is still present, because
	    // removeClassAttribute returns a copy with no class column.
	    int classVal = (int)inst.classValue();

	    cluster[iInst] = classVal;
	    iInst++;
	}
	
	Matrix realClustering_matrix = calculateConsensusMatrix(cluster);
	// The models must not see the class, otherwise the comparison would no longer test clustering.
	dataset = removeClassAttribute(dataset);
	
	
	//Learning new EMA model
	EMA_TAN ema = new EMA_TAN(nClasses);
	ema.setMultiStartIterations(this.multiStartIterations);
	// EMA and EM share one Random. EMA is trained first and uses up draws, so swapping the two
	// training blocks changes the starting points of both.
	ema.setRandomGenerator(random);
	ema.setLearningMethod(EMA_TAN.multiStart_EMA_BC);
	ema.buildClusterer(dataset);
	
	
	int [] emaCluster = classifyInstances( ema, dataset);
	

	Matrix ema_matrix = calculateConsensusMatrix(emaCluster);

	System.out.println("\t \t modelo EMA calculado");
	
	//Learning new EM model
	TAN_EM em = new TAN_EM(nClasses);
	em.setMultiStartIterations(this.multiStartIterations);
	em.setRandomGenerator(random);
	em.setLearningMethod(TAN_EM.multiStart_EM);
	em.buildClassifier(dataset);
		
	int [] emCluster = classifyInstances(em, dataset);
	

	Matrix em_matrix = calculateConsensusMatrix(emCluster);

	System.out.println("\t \t modelo EM calculado");

	//Comparing Matrix process
	
	double ema_error = Matrix.getError(realClustering_matrix, ema_matrix);
	double em_error = Matrix.getError(realClustering_matrix, em_matrix);
	
	emaError_accuracy[bnetIndex][samplingIndex] = ema_error;
	emError_accuracy[bnetIndex][samplingIndex] = em_error;

	if(ema_error < em_error){
	    EMAvsEM_accuracy[0][samplingIndex]++;
	    // This print has no newline; main finishes the line with the sample size in parentheses.
	    System.out.print("\t \t Gana EMA <- ");
	}
	else if(em_error < ema_error){
	    EMAvsEM_accuracy[2][samplingIndex]++;
	    System.out.print("\t \t Gana EM <- ");
	}else {
	    EMAvsEM_accuracy[1][samplingIndex]++;
	    System.out.print("\t \t Empate <- ");
	}

	
    }

    /**
     * Scores each model by the squared difference between its likelihood and the generating
     * network's joint probability, summed over the sampled cases.
     */
    public void compararEMAvsEM_mse(BayesNet bnet, Random random, int bnetIndex, int samplingIndex) throws Exception{

	// bnet.m_Instances holds the cases sampled most recently. It still contains the class, and the
	// probability from the generating network below needs that class.
	Instances dataset_class = bnet.m_Instances;
	int nClasses = dataset_class.numClasses();
	Instances dataset = removeClassAttribute(dataset_class);

	EMA_TAN ema = new EMA_TAN(nClasses);
	ema.setMultiStartIterations(this.multiStartIterations);
	ema.setRandomGenerator(random);
	ema.setLearningMethod(EMA_TAN.multiStart_EMA_BC);
	ema.buildClusterer(dataset);
	System.out.println("\t \t modelo EMA calculado");

	TAN_EM em = new TAN_EM(nClasses);
	em.setMultiStartIterations(this.multiStartIterations);
	em.setRandomGenerator(random);
	em.setLearningMethod(TAN_EM.multiStart_EM);
	em.buildClassifier(dataset);
	System.out.println("\t \t modelo EM calculado");

	// The real probability P(class, x) comes from TestEMA_TAN's method, so it reads the class.
	TestEMA_TAN real = new TestEMA_TAN(0, 0, 0, 0);
	double ema_error = 0;
	double em_error = 0;
	Enumeration enumeration = dataset_class.enumerateInstances();
	while(enumeration.hasMoreElements()){
	    Instance inst = (Instance) enumeration.nextElement();
	    double probReal = real.likelihoodForInstance(bnet, inst);
	    ema_error += Math.pow(ema.likelihoodForInstance(inst) - probReal, 2);
	    // The squared gaps are added over every case and not divided by the count. Totals
	    // therefore grow with sample size, and a comparison is only meaningful within one sample
	    // size.
	    em_error += Math.pow(em.likelihoodForInstance(inst) - probReal, 2);
	}

	// Both sums are stored only after every case has been scored, so an exception in the loop
	// leaves the earlier cells unchanged.
	emaError_mse[bnetIndex][samplingIndex] = ema_error;
	emError_mse[bnetIndex][samplingIndex] = em_error;

	if(ema_error < em_error){
	    EMAvsEM_mse[0][samplingIndex]++;
	    System.out.print("\t \t Gana EMA (MSE) <- ");
	}
	else if(em_error < ema_error){
	    EMAvsEM_mse[2][samplingIndex]++;
	    System.out.print("\t \t Gana EM (MSE) <- ");
	}else {
	    EMAvsEM_mse[1][samplingIndex]++;
	    System.out.print("\t \t Empate (MSE) <- ");
	}
    }


    /**
     * Removes the class attribute in a dataSet
     *
     * @param dataSet The instances whose class attribute has to be removed
     * @return        The received set of instances without class attribute
     * */
    public static Instances removeClassAttribute(Instances dataSet) {

	// The class index is passed as the single attribute to drop, using the zero-based index from
	// classIndex().
	Remove filterRemove = new Remove();

	int [] indices = new int[1];
	indices[0]= dataSet.classIndex();

	filterRemove.setAttributeIndicesArray(indices);
	
	try {
	    // A failure to configure the filter is only printed, and the method goes on with the
	    // filter in whatever state it is left.
	    filterRemove.setInputFormat(dataSet.stringFreeStructure());
	
	} catch (Exception e) {
	    System.out.println("Error configuring the remove filter !!");
	    System.out.print(e.toString());
	}

	for(int i=0; i<dataSet.numInstances(); i++)
	    filterRemove.input(dataSet.instance(i));

	try {
	    // If batchFinished reports false, the whole program exits with status -1 instead of
	    // returning partial data.
	    if(!filterRemove.batchFinished()) {
		System.out.println("Filter hasn't correctly finished. Aborting !!");
		System.exit(-1);
	    }
	
	} catch (Exception e) {
	    System.out.println("Error filtering the data !!");
	    System.out.print(e.toString());
	}

	Instances newData = filterRemove.getOutputFormat();
	Instance                 processed;

	// Output is drained until null, so newData holds one filtered instance per input instance, in
	// the same order.
	while((processed = filterRemove.output()) != null) {
	    newData.add(processed);
	}
	return newData;
    }    
    

    public static void main(String[] args) throws Exception {


	// Exactly seven arguments are required. args[1] is listed in the usage text but is never read
	// below.
	if (args.length != 7){
	    System.out.println("Parameters: \n"
			       + "args[0]: numero de redes bayesianas aleatorias que vamos a tener en cuenta \n"
			       + "\t en el experimento \n"
			       + "args[1]: nombre del fichero en el que se van a guardar los resultados de \n"
			       + "\t Wins/Draws/Loses para el algoritmo EMA. Este fichero se va sobre escribiendo\n"
			       + "args[2]: tipo de test a realizar Accuracy o MSE o Accuracy-MSE\n"
			       + "args[3] number of nodes in the bayes network\n"
			       + "args[4] maximun number of values that a node of the network can have \n"
			       + "args[5] number of clusters\n"
			       + "argv[6] degree of extreme for the uniform sampling \n");
	    System.exit(-1);
	}

	 // The sample sizes double from 10 to 640. Each size is one column of the result arrays and
	 // one cell group in the LaTeX row.
	 int [] samples = {10, 20, 40, 80, 160, 320, 640};
	int nBnets = 0;

	int nNodes = 0;
	int maxValues = 0;
	int numClusters = 0;
	int degreeOfExtreme = 0;

	try{
	    nBnets = Integer.parseInt(args[0]);
	    nNodes = Integer.parseInt(args[3]);
	    maxValues = Integer.parseInt(args[4]);
	    numClusters = Integer.parseInt(args[5]);
	    degreeOfExtreme = Integer.parseInt(args[6]);

	}catch(Exception e){
	    System.out.println("Parameters: \n"
			       + "args[0]: numero de redes bayesianas aleatorias que bamos a tener en cuenta \n"
			       + "\t en el experimento \n"
			       + "args[1]: nombre del fichero en el que se van a guardar los resultados de \n"
			       + "\t Wins/Draws/Loses para el algoritmo EMA. Este fichero se va sobre escribiendo\n"
			       + "args[2]: tipo de test a realizar Accuracy o MSE o Accuracy-MSE\n"
			       + "args[3] number of nodes in the bayes network\n"
			       + "args[4] maximun number of values that a node of the network can have \n"
			       + "args[5] number of clusters\n"
			       + "argv[6] degree of extreme for the uniform sampling \n");
	    System.exit(-1);
	}

	// 30 multi-start iterations, fixed here and not read from the command line.
	int nMultiStartIt = 30;

	int testType = 0;

	// The test name is matched without regard to case: "Accuracy" gives 0, "MSE" gives 1 and
	// "Accuracy-MSE" gives 2, and anything else exits with status 1.
	if(args[2].equalsIgnoreCase("Accuracy")){
	    testType = 0;
	}
	else if(args[2].equalsIgnoreCase("MSE")){
	    testType = 1;
	}
	else if(args[2].equalsIgnoreCase("Accuracy-MSE")){
	    testType = 2;
	}
	else{
	    System.out.println("Error: tipo de test incorrecto seleccione Accuracy o MSE");
	    System.exit(1);
	}

	Test_emaTAN_emTAN testEMA_TAN = new Test_emaTAN_emTAN(nBnets, samples.length,nMultiStartIt,testType);
	
	// The generator is unseeded, so networks, samples and model starts differ on every run.
	Random random = new Random();
	
	//Generar Red
		
	int [] states = new int[nNodes + 1];
	for(int iAtt = 0; iAtt < nNodes; iAtt++){
	    // nextInt(maxValues - 2) + 2 gives 2 to maxValues - 1 states per node. Because nextInt
	    // needs a positive bound, maxValues must be at least 3. For example, maxValues = 5 gives
	    // 2, 3 or 4 states.
	    int rand= random.nextInt(maxValues - 2) + 2;//de 0 a maxval - 2 más dos posibles 2 valores minimo por nodo
	    states[iAtt] = rand;

	}
	// The extra last node is the class, with numClusters states. This is why the class index is
	// later set to the last attribute.
	states[nNodes] = numClusters;


	GenerarRandomTAN rTAN = new GenerarRandomTAN(states, degreeOfExtreme);
   
	for(int iBnet = 0; iBnet < nBnets; iBnet++){
	    //Bucle # Redes	

	    int bnetIndex = iBnet + 1;
	    
	    // Each pass rebuilds the same generator object, so all seven sample sizes for this network
	    // come from one structure.
	    rTAN.buildClassifier();
	    
	    System.out.println("Red "+(bnetIndex)+" Generada");
	    
	    for(int iSample = 0; iSample < samples.length; iSample++){
		//Bucle # Muestras
		
		int numSamples = samples[iSample];			    
		
		//Generando los casos		
		rTAN.sampleBnet(numSamples, random);
				

		// Sampling resets m_Instances, so the class index is set again after every draw so that
		// the class can be read and removed.
		rTAN.m_Instances.setClassIndex(rTAN.m_Instances.numAttributes() - 1);
		
		System.out.println("\t "+samples[iSample]+" casos muestreados");
	    
		// Accuracy-MSE: the accuracy counts from before this try are put back if the MSE step
		// fails after the accuracy step has counted, since the retry counts this sample size again.
		int [][] accuracyCounts = testType != 2 ? null : new int [][]{testEMA_TAN.EMAvsEM_accuracy[0].clone(),
		    testEMA_TAN.EMAvsEM_accuracy[1].clone(), testEMA_TAN.EMAvsEM_accuracy[2].clone()};
		try{
		
		    if(testType == 0 || testType == 2){
			testEMA_TAN.compararEMAvsEM_accuracy(rTAN.m_Instances, random, iBnet, iSample);
		    }
		    if(testType == 1 || testType == 2)
			testEMA_TAN.compararEMAvsEM_mse(rTAN, random, iBnet, iSample);

		    System.out.println("("+samples[iSample]+")");


		}catch(Exception e){
		    System.out.println("Se ha producido una excepcion en el calculo de un modelo ->" +
			" volvemos a remuestrear el conjunto de datos y a aprender los modelos");
		    System.out.println(e.getMessage());
		    // On a failure, iSample is decremented so that the loop's increment repeats the same
		    // size with freshly sampled cases. The accuracy tallies are restored so that this size
		    // is counted only once.
		    iSample--;
		    if(accuracyCounts != null) testEMA_TAN.EMAvsEM_accuracy = accuracyCounts;
		}

	    }//Fin Bucle # Muestras

	}//Fin Bucle # Redes
		
	String nameBase = "Test_emaTAN_emTAN_" + nNodes + "nodos_"+numClusters +"clusters"; 


	if(testType == 0 || testType == 2){
	    
	    String resultName = "./Resultados/Resultado_" +nameBase+"_accuracy.txt";
	    
	    File f = new File("./Resultados/");
	    f.mkdirs();
	    
	    // The per-network result file is overwritten on each run. It has nBnets rows of EMA
	    // errors, each ending in the label 0, followed by nBnets rows of EM errors, each ending in
	    // 1.
	    FileOutputStream fo = new FileOutputStream(resultName);
	    PrintWriter p = new PrintWriter(fo,true);
	    
	    for(int iBnet = 0; iBnet < nBnets; iBnet++){

		for(int iSample = 0; iSample < samples.length; iSample++)
		    p.print(testEMA_TAN.emaError_accuracy[iBnet][iSample] + ";");
		
		p.println(0);
	    }

	    for(int iBnet = 0; iBnet < nBnets; iBnet++){

		for(int iSample = 0; iSample < samples.length; iSample++)
		    p.print(testEMA_TAN.emError_accuracy[iBnet][iSample] + ";");
		
		p.println(1);
	    }

	    p.close();
	    fo.close();

	    String tableName = "Tabla_accuracy.tex";
	    // The LaTeX table is opened in append mode, so each run adds one row. An example row is
	    // "10 & 3 & 4/1/5 & ... \\", with wins/ties/losses for each sample size.
	    FileOutputStream fo_latex = new FileOutputStream(tableName, true);
	    PrintWriter p_latex = new PrintWriter(fo_latex,true);
	    
	    // The summary file is named after the raw node-count argument and is also appended to, so
	    // runs with the same node count share one file.
	    fo = new FileOutputStream("accuracy_"+args[3], true);
	    p = new PrintWriter(fo,true);
	    
	    p_latex.print(nNodes +" & " + numClusters+" & ");

	    for(int iSample = 0; iSample < samples.length; iSample++){
		p.println(nameBase +" "+samples[iSample]+" muestras  (GanaEMA/Empate/GanaEM):");   	    
		p.print("\t");
		// Only rows 0 and 1 are printed inside the loop, each followed by "/". Row 2 is printed
		// afterwards without a slash, giving wins/ties/losses.
		for(int iWinner = 0; iWinner < 2; iWinner++){
		    p.print(testEMA_TAN.EMAvsEM_accuracy[iWinner][iSample]+"/");
		    p_latex.print(testEMA_TAN.EMAvsEM_accuracy[iWinner][iSample]+"/");
		}
		p.println(testEMA_TAN.EMAvsEM_accuracy[2][iSample]);
		
		// All cells but the last end with " & ", and the last ends the LaTeX row with "\\" and a
		// newline.
		if(iSample != samples.length - 1)
		    p_latex.print(testEMA_TAN.EMAvsEM_accuracy[2][iSample] + " & ");
		
		else
		    p_latex.println(testEMA_TAN.EMAvsEM_accuracy[2][iSample] + " \\\\");
	    }
	    
	    p.close();
	    p_latex.close();
	    fo.close();
	    fo_latex.close();
	}
	
	if(testType == 1 || testType == 2){
	    
	    // This block repeats the accuracy output format with the MSE arrays and with files ending
	    // in "mse", so both result sets can be read the same way.
	    String resultName = "./Resultados/Resultado_" +nameBase+"_mse.txt";
	    
	    File f = new File("./Resultados/"); 
	    f.mkdirs();
	    
	    FileOutputStream fo = new FileOutputStream(resultName);
	    PrintWriter p = new PrintWriter(fo,true);
	    
	    for(int iBnet = 0; iBnet < nBnets; iBnet++){

		for(int iSample = 0; iSample < samples.length; iSample++)
		    p.print(testEMA_TAN.emaError_mse[iBnet][iSample] + ";");
		
		p.println(0);
	    }

	    for(int iBnet = 0; iBnet < nBnets; iBnet++){

		for(int iSample = 0; iSample < samples.length; iSample++)
		    p.print(testEMA_TAN.emError_mse[iBnet][iSample] + ";");
		
		p.println(1);
	    }

	    p.close();
	    fo.close();

	    String tableName = "Tabla_mse.tex";
	    FileOutputStream fo_latex = new FileOutputStream(tableName, true);
	    PrintWriter p_latex = new PrintWriter(fo_latex,true);
	    
	    fo = new FileOutputStream("mse_"+args[3], true);
	    p = new PrintWriter(fo,true);
	    p_latex.print(nNodes +" & " + numClusters+" & ");


	    for(int iSample = 0; iSample < samples.length; iSample++){
		p.println(nameBase +" "+samples[iSample]+" muestras  (GanaEMA/Empate/GanaEM):");   	    
		p.print("\t");
		for(int iWinner = 0; iWinner < 2; iWinner++){
		    p.print(testEMA_TAN.EMAvsEM_mse[iWinner][iSample]+"/");
		    p_latex.print(testEMA_TAN.EMAvsEM_mse[iWinner][iSample]+"/");
		}
		p.println(testEMA_TAN.EMAvsEM_mse[2][iSample]);
		
		if(iSample != samples.length - 1)
		    p_latex.print(testEMA_TAN.EMAvsEM_mse[2][iSample] + " & ");
		
		else
		    p_latex.println(testEMA_TAN.EMAvsEM_mse[2][iSample] + " \\\\");
	    }

	    p.close();
	    p_latex.close();
	    fo.close();
	    fo_latex.close();
	}

    }

}
