package weka;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Random;

import weka.classifiers.bayes.BayesNet;
import weka.clusterers.Clusterer;
import weka.clusterers.EMA_TAN;
import weka.core.Instance;
import weka.core.Instances;
import weka.filters.unsupervised.attribute.Remove;
import weka.tools.Jama.Matrix;

/**
 * Compares clusterings learned by EMA_TAN in EMA mode and in EM mode on data sampled from random
 * TAN networks. It counts per sample size how often each one has the lower error.
 */
public class TestEMA_TAN {

    //Atributos auxiliares
    int multiStartIterations;

    //Consideraremos nBnets distintas y para cada una se muestrearan nSamplings distintos tamanos de conjuntos de datos
    int nBnets;
	
    //valores de error de los modelos entrenados por el algoritmo EMA y el EM en cada uno casos expuestos anteriormente
    double[][] emaError_accuracy;   //Accuracy del modelo EMA
    double[][] emError_accuracy; //Accuracy del modelo EM
    double[][] emaError_mse;   //MSE del modelo EMA
    double[][] emError_mse; //MSE del modelo EM   
    
    /*eje de coordenadas x -> key valor de clave obtenido (0,1 o 2)         
              (0) si gano EMA, 
              (1) si hubo empate 
              (2) si gano EM    
     eje de coordenadas y -> cada muestreo nMuestreos que hace sobre la red                                        **/
    int[][] EMAvsEM_accuracy;    //Medida acumulativa por cada modelo de las veces que gano la funcion de accuracy del modelo EMA al EM
    int[][] EMAvsEM_mse;    //Medida acumulativa por cada modelo de las veces que gano la funcion de mse del modelo EMA al EM
    

    
    /**
     *Inicializacion de los atributos
     * nSamplings numero de tamanos de muestra distintos por cada red
     * nMultiStartIterations numero de iteraciones en el algoritmo EM / EMA
     * testType 0 accuracy, 1 mse, 2 accuracy y mse */
  	public TestEMA_TAN(int nBnets, int nSamplings, int nMultiStartIterations, int testType) {
		//inicializacion de las variables que cargan las distintas funciones de error
		this.nBnets = nBnets;
	    multiStartIterations = nMultiStartIterations;
	    // Only the arrays for the chosen test type are allocated and the rest stay null.
	    // compararEMAvsEM therefore needs testType 2, and each single-measure method needs its own
	    // type or 2.
	    if (testType==0 || testType==2){    //tipo de error accuracy
		    emaError_accuracy = new double[nBnets][nSamplings];
		    emError_accuracy = new double[nBnets][nSamplings];
		    EMAvsEM_accuracy = new int[3][nSamplings];
	    }
	    if (testType==1 || testType==2){   //tipo de error mse
		    emaError_mse = new double[nBnets][nSamplings];
		    emError_mse = new double[nBnets][nSamplings];
		    EMAvsEM_mse = new int[3][nSamplings];
	    }
	}
  
    
  	/**
  	 * Builds an n-by-n agreement matrix: 1 where cases i and j share a label, 0 otherwise, and the
  	 * diagonal is always 1. Renaming the cluster labels gives the same matrix, so clusterings can
  	 * be compared without matching label numbers. 640 cases give 409,600 entries.
  	 */
  	public Matrix calculateConsensusMatrix(int[] classification){
  		int nCases = classification.length;
  		Matrix m = new Matrix(nCases,nCases);
  		for(int i=0; i<nCases; i++){
  			for(int j=0; j<nCases; j++){
  				if (classification[i] == classification[j])
  					m.set(i,j,1.0);
  			}
  		}
  		return m;
  	}
  	  	  	
  	/**
  	 * Entry i is the cluster of the i-th instance in enumeration order. This must match the order
  	 * used to build the real labels.
  	 */
  	public int[] classifyInstances(Clusterer model, Instances dataset) throws Exception{
  		int[] clusters = new int[dataset.numInstances()];
  		Enumeration enumInst = dataset.enumerateInstances();
  		
  		int iSample = 0;
  		while (enumInst.hasMoreElements()){
  			Instance inst = (Instance) enumInst.nextElement();
  			clusters[iSample] = model.clusterInstance(inst);
  			iSample++;
  		}
  		return clusters;
  	}

  	
 	/**
 	 * Real labels are read before the class attribute is removed, because removal drops them. Both
 	 * models are then trained on the class-free copy.
 	 */
 	public void compararEMAvsEM_accuracy(Instances dataset, Random random, int bnetIndex, int samplingIndex) throws Exception{

  		//obtención del clustering real
 		int nCases = dataset.numInstances();
 		int nClasses = dataset.numClasses();
 		
 		int[] cluster = new int[nCases];
 		Enumeration instEnum = dataset.enumerateInstances();
 		
 		int iInst = 0;
 		while (instEnum.hasMoreElements()){
 			Instance inst = (Instance) instEnum.nextElement();
 			int classVal = (int) inst.classValue();
 			cluster[iInst] = classVal;
 			iInst++;
 		}
 		Matrix realClustering_matrix = this.calculateConsensusMatrix(cluster);

 		//eliminar la clase
 		dataset = this.removeClassAttribute(dataset);
 		
 		//calculo del clustering con EMA
 		EMA_TAN ema = new EMA_TAN(nClasses);
 		ema.setMultiStartIterations(multiStartIterations);
 		ema.setRandomGenerator(random);
 		// EMA uses learning method 3 here but method 4 in the other two comparisons.
 		ema.setLearningMethod(EMA_TAN.multiStart_EMA_BC);
 		ema.buildClusterer(dataset);
 		int[] emaCluster = this.classifyInstances(ema, dataset);
 		
 		Matrix ema_matrix = this.calculateConsensusMatrix(emaCluster);
 		System.out.println("\t \t modelo EMA calculado");

 		//calculo del clustering con EM
 		EMA_TAN em = new EMA_TAN(nClasses);
 		em.setMultiStartIterations(multiStartIterations);
 		em.setRandomGenerator(random);
 		em.setLearningMethod(EMA_TAN.multiStart_EM);
 		em.buildClusterer(dataset);
 		int[] emCluster = this.classifyInstances(em, dataset);
 		Matrix em_matrix = this.calculateConsensusMatrix(emCluster);
 		System.out.println("\t \t modelo EM calculado");

 		//Calculo y almacenamiento de los valores de error de los clusterings
 		double ema_error = Matrix.getError(realClustering_matrix,ema_matrix);
 		double em_error = Matrix.getError(realClustering_matrix,em_matrix);
 		emaError_accuracy[bnetIndex][samplingIndex] = ema_error;
 		emError_accuracy[bnetIndex][samplingIndex] = em_error;
 		
 		//Actualización el número de veces que gana EMA a EM
 		if (ema_error < em_error){ //gana EMA 
 			EMAvsEM_accuracy[0][samplingIndex]++;
 			System.out.print("\t \t Gana EMA <- ");
 		}else if (em_error<ema_error){//gana EM
 			EMAvsEM_accuracy[2][samplingIndex]++;
 			System.out.print("\t \t Gana EM <- ");
 		}else{ //empate
 			EMAvsEM_accuracy[1][samplingIndex]++;
 			System.out.print("\t \t Empate <- ");
 		}
 		
 	}

 	/**
 	 * Scores each model by the squared difference between its likelihood and the generating
 	 * network's joint probability for every sampled case.
 	 */
 	public void compararEMAvsEM_mse(BayesNet bnet, Random random, int bnetIndex, int samplingIndex) throws Exception{
 		
 		//Sacar los valores al conjunto de datos de la clase
 		Instances dataset_class = bnet.m_Instances;
 		int nCases = dataset_class.numInstances();
 		int nClasses = dataset_class.numClasses();
 		
 		//Eliminar el atributo de la clase
 		Instances dataset = this.removeClassAttribute(dataset_class);
 		
 		
 		//calculo del clustering con EMA
 		EMA_TAN ema = new EMA_TAN(nClasses);
 		ema.setMultiStartIterations(multiStartIterations);
 		ema.setRandomGenerator(random);
 		ema.setLearningMethod(EMA_TAN.multiStart_EMA_Av);
 		ema.buildClusterer(dataset);
 		System.out.println("\t \t modelo EMA calculado");

 		//calculo del clustering con EM
 		EMA_TAN em = new EMA_TAN(nClasses);
 		em.setMultiStartIterations(multiStartIterations);
 		em.setRandomGenerator(random);
 		em.setLearningMethod(EMA_TAN.multiStart_EM);
 		em.setLaplaceCorrection(true);
 		em.buildClusterer(dataset);
 		System.out.println("\t \t modelo EM calculado");

 		//calculo de los valores de error de los modelos
 		double ema_error = 0;
 		double em_error = 0;
 		// Iterates over the data that still has the class attribute, because the real probability
 		// needs the class value.
 		Enumeration enumeration = dataset_class.enumerateInstances();
 		while (enumeration.hasMoreElements()) {
 			Instance inst = (Instance)enumeration.nextElement();
 			double probEMA = ema.likelihoodForInstance(inst);
 			double probEM = em.likelihoodForInstance(inst);
 			double probReal = likelihoodForInstance(bnet, inst);
 			// This is a sum, not a mean over nCases, so values are not comparable across sample
 			// sizes.
 			ema_error += Math.pow(probEMA-probReal, 2);
 			em_error += Math.pow(probEM-probReal, 2);
 		}
 		
 		//almacenamiento de los valores de error de los modelos
 		emaError_mse[bnetIndex][samplingIndex] = ema_error;
 		emError_mse[bnetIndex][samplingIndex] = em_error;
 		
 		//Actualización el número de veces que gana EMA a EM
 		if (ema_error < em_error){ //gana EMA 
 			EMAvsEM_mse[0][samplingIndex]++;
 			System.out.print("\t \t Gana EMA (MSE) <- ");
 		}else if (em_error<ema_error){//gana EM
 			EMAvsEM_mse[2][samplingIndex]++;
 			System.out.print("\t \t Gana EM (MSE) <- ");
 		}else{ //empate
 			EMAvsEM_mse[1][samplingIndex]++;
 			System.out.print("\t \t Empate (MSE) <- ");
 		}
 		
 	}
 	
 	
	/**
	 * Runs both measures on one pair of trained models, so accuracy and MSE describe the same EMA
	 * and EM fits.
	 */
	public void compararEMAvsEM(BayesNet bnet, Random random, int bnetIndex, int samplingIndex) throws Exception{

		//Sacar los valores al conjunto de datos de la clase
 		Instances dataset_class = bnet.m_Instances;
 		int nCases = dataset_class.numInstances();
 		int nClasses = dataset_class.numClasses();
 		
 		int[] cluster = new int[nCases];
 		Enumeration instEnum = dataset_class.enumerateInstances();
 		
 		int iInst = 0;
 		while (instEnum.hasMoreElements()){
 			Instance inst = (Instance) instEnum.nextElement();
 			int classVal = (int) inst.classValue();
 			cluster[iInst] = classVal;
 			iInst++;
 		}
 		//Eliminar el atributo de la clase
 		Instances dataset = this.removeClassAttribute(dataset_class);
 		 		
 		//calculo del clustering con EMA
 		EMA_TAN ema = new EMA_TAN(nClasses);
 		ema.setMultiStartIterations(multiStartIterations);
 		ema.setRandomGenerator(random);
 		ema.setLearningMethod(EMA_TAN.multiStart_EMA_Av);
 		ema.buildClusterer(dataset);
 		int[] emaCluster = this.classifyInstances(ema, dataset);
 		
 		Matrix ema_matrix = this.calculateConsensusMatrix(emaCluster);
 		System.out.println("\t \t modelo EMA calculado");

 		//calculo del clustering con EM
 		EMA_TAN em = new EMA_TAN(nClasses);
 		em.setMultiStartIterations(multiStartIterations);
 		em.setRandomGenerator(random);
 		em.setLearningMethod(EMA_TAN.multiStart_EM);
 		em.buildClusterer(dataset);
 		int[] emCluster = this.classifyInstances(em, dataset);
 		Matrix em_matrix = this.calculateConsensusMatrix(emCluster);
 		System.out.println("\t \t modelo EM calculado");

 		
 		
 		//Observar ACCURACY
 		//clustering real
 		Matrix realClustering_matrix = this.calculateConsensusMatrix(cluster);
 		//Calculo y almacenamiento de los valores de accuracy de los clusterings
 		double ema_error = Matrix.getError(realClustering_matrix,ema_matrix);
 		double em_error = Matrix.getError(realClustering_matrix,em_matrix);
 		emaError_accuracy[bnetIndex][samplingIndex] = ema_error; 
 		emError_accuracy[bnetIndex][samplingIndex] = em_error; 
 		
 		//Actualización el número de veces que gana EMA a EM
 		// The winner is counted after the MSE step, so a failure there (main retries the sample
 		// size) leaves the accuracy counters untouched.
 		int accuracyWinner;
 		if (ema_error < em_error){ //gana EMA 
 			accuracyWinner = 0;
 			System.out.print("\t \t (Accuracy -> EMA) ");
 		}else if (em_error<ema_error){//gana EM
 			accuracyWinner = 2;
 			System.out.print("\t \t (Accuracy -> EM) ");
 		}else{ //empate
 			accuracyWinner = 1;
 			System.out.print("\t \t (Accuracy -> Empate) ");
 		}
 		// Drops the three n-by-n matrices before the MSE pass so they can be collected.
 		realClustering_matrix = null;
 		ema_matrix = null;
 		em_matrix = null;

 		//Observar MSE
 		//Calculo de los valores de error de los modelos
 		ema_error = 0;
 		em_error = 0;
 		Enumeration enumeration = dataset_class.enumerateInstances();
 		while (enumeration.hasMoreElements()) {
 			Instance inst = (Instance)enumeration.nextElement();
 			double probEMA = ema.likelihoodForInstance(inst);
 			double probEM = em.likelihoodForInstance(inst);
 			double probReal = likelihoodForInstance(bnet, inst);
 			ema_error += Math.pow(probEMA-probReal, 2);
 			em_error += Math.pow(probEM-probReal, 2);
 		}
 		
 		//almacenamiento de los valores de error de los modelos
 		emaError_mse[bnetIndex][samplingIndex] = ema_error;
 		emError_mse[bnetIndex][samplingIndex] = em_error;
 		EMAvsEM_accuracy[accuracyWinner][samplingIndex]++;
 		
 		//Actualización el número de veces que gana EMA a EM
 		if (ema_error < em_error){ //gana EMA 
 			EMAvsEM_mse[0][samplingIndex]++;
 			System.out.print(", (MSE -> EMA) +++ ");
 		}else if (em_error<ema_error){//gana EM
 			EMAvsEM_mse[2][samplingIndex]++;
 			System.out.print(", (MSE -> EM) +++ ");
 		}else{ //empate
 			EMAvsEM_mse[1][samplingIndex]++;
 			System.out.print(", (MSE -> Empate) +++ ");
 		}
 		
	}
	
	
 	/**
 	 * Returns the product of every attribute's conditional probability, class included, given its
 	 * parents. A single zero factor makes the log -Infinity and the result 0.
 	 */
 	public double likelihoodForInstance(BayesNet bayesNet, Instance instance) throws Exception {
 		int nNumClasses = instance.numClasses();
 		int iClass = (int) instance.classValue();
 		double logfP = 0;
 		for (int iAttribute = 0; iAttribute < instance.numAttributes(); iAttribute++) {
 			//indice de la configuracion de los padres en la tabla de probabilidad
 			double iCPT = 0;
 			// Mixed-radix index of the parent configuration in parent-set order. For parents with
 			// 3 and 2 values taking values 2 and 1, the index is 2*2+1 = 5.
 			for (int iParent = 0; iParent < bayesNet.getParentSet(iAttribute).getNrOfParents(); iParent++) {
 				int nParent = bayesNet.getParentSet(iAttribute).getParent(iParent);
 				if (nParent == instance.classIndex()) {
 					iCPT = iCPT * nNumClasses + iClass;
 				} else {
 					iCPT = iCPT * bayesNet.m_Instances.attribute(nParent).numValues() + instance.value(nParent);
 				}	
 			}
 			if (iAttribute == instance.classIndex()) {
 				logfP += Math.log(
 						bayesNet.m_Distributions[iAttribute][(int) iCPT].getProbability(iClass)
 				);
 			}
 				else {
 					logfP += Math.log(
 							bayesNet.m_Distributions[iAttribute][(int) iCPT].getProbability(instance.value(iAttribute))
 		    
 					);
 				}
 						
 		}
 		double fProb = Math.exp(logfP);
 		return fProb;
 	}
 
  
  	/**
  	 * Returns a new dataset with the class column removed and instances kept in input order. Setup
  	 * and filtering errors are only printed.
  	 */
  	public static Instances removeClassAttribute(Instances dataSet) {

		//En esta primera seccion se va a filtrar el conjunto de datos dejando un conjunto de datos
		//sin el atributo de la clase
		Remove filterRemove = new Remove();

		int[] indices = new int[1];
		indices[0] = dataSet.classIndex();
		filterRemove.setAttributeIndicesArray(indices);
		
		try{
			filterRemove.setInputFormat(dataSet.stringFreeStructure());
		}
		catch(Exception e){
			System.out.println("Error configuring the remove filter !!");
			System.out.print(e.toString());
		}

		for (int i=0;i<dataSet.numInstances();i++){
	    	filterRemove.input(dataSet.instance(i));
		}

		try{
			// An unfinished batch ends the whole program instead of returning partial data.
			if (!filterRemove.batchFinished()){
				System.out.println("Filter hasn't correctly finished. Aborting !!");
				System.exit(-1);
			}
		}
		catch(Exception e){
			System.out.println("Error filtering the data !!");
			System.out.print(e.toString());
		}
		
		//Obtenemos el conjunto de datos filtrado
		Instances newData = filterRemove.getOutputFormat();
		Instance processed;
	
		while ((processed = filterRemove.output()) != null) {
	    	newData.add(processed);
		}
		
		return newData;
	}
   
  	//Generamos diversos conjuntos de datos muestreados aleatoriamente sobre un clasificador TAN aleatorio
  	//seleccionando muestras de diferentes tamanos, y comparamos los modelos aprendidos con EMA y con EM
  	/*
  	 * Al main le pasamos los siguientes argumentos:
  	 * args[0]: numero de redes bayesianas aleatorias que bamos a tener en cuenta 
  	 *            en el experimento  
  	 * args[1]: nombre del fichero en el que se van a guardar los resultados de 
  	 *          Wins/Draws/Loses para el algoritmo EMA
      * args[2]: tipo de test a realizar Accuracy o MSE o Accuracy-MSE
      * Parametros para el generador de redes bayesianas aleatorios
      * args[3] número de nodos de la red bayesiana
	  * args[4] número máximo de valores que puede tomar un nodo cualquiera
      * args[5] número de clusters
      * args[6] grado de extreme para el muestreo uniforme
  	*/   
  	
  		
	public static void main(String[] args) throws Exception {
		
	    // Exactly seven arguments are required; anything else prints usage and exits.
	    if(args.length != 7) {
	    	System.out.println("Parameters: \n" +
	        "args[0]: numero de redes bayesianas aleatorias que bamos a tener en cuenta \n" +  
	        "\t en el experimento \n" +
	    	"args[1]: nombre del fichero en el que se van a guardar los resultados de \n" +
	        "\t Wins/Draws/Loses para el algoritmo EMA. Este fichero se va sobre escribiendo\n" +
	    	"args[2]: tipo de test a realizar Accuracy o MSE o Accuracy-MSE\n" +
	        "args[3] number of nodes in the bayes network\n" +
	    	"args[4] maximun number of values that a node of the network can have \n" +
	        "args[5] number of clusters\n" +
	    	"argv[6] degree of extreme for the uniform sampling \n");
	        System.exit(-1);
	    }
	   
		//Numero de muestras que se van a obtener a partir de la red bayesiana original
		int[] samples = {10,20,40,80,160,320,640};
		
		//Generacion aleatoria de redes bayesianas que se utilizaran para la experimetacion
		int nBnets = 0;
		int nNodes = 0;
		int maxValues = 0;
		int numClusters = 0;
		int degreeOfExtreme = 0;
				    
		try {
			nBnets = Integer.parseInt(args[0]);
			nNodes = Integer.parseInt(args[3]);
			maxValues = Integer.parseInt(args[4]);
			numClusters = Integer.parseInt(args[5]);
			degreeOfExtreme = Integer.parseInt(args[6]);
		}
		catch(Exception e) {
			System.out.println("Parameters: \n" +
		        "args[0]: numero de redes bayesianas aleatorias que bamos a tener en cuenta \n" +  
		        "\t en el experimento \n" +
		    	"args[1]: nombre del fichero en el que se van a guardar los resultados de \n" +
		        "\t Wins/Draws/Loses para el algoritmo EMA. Este fichero se va sobre escribiendo\n" +
		    	"args[2]: tipo de test a realizar Accuracy o MSE o Accuracy-MSE\n" +
		        "args[3] number of nodes in the bayes network\n" +
		    	"args[4] maximun number of values that a node of the network can have \n" +
		        "args[5] number of clusters\n" +
		    	"argv[6] degree of extreme for the uniform sampling \n");
		     System.exit(-1);	
		}
		
	
		//numero de iteraciones multistart que se realizan en los algoritmos EM / EMA
		int nMultiStartIt = 30;
		// Maps "Accuracy", "MSE" and "Accuracy-MSE", case-insensitively, to 0, 1 and 2.
		int testType = 0; //accuracy; mse; accuracy y mse
		if (args[2].equalsIgnoreCase("Accuracy"))
			testType = 0;
		else if (args[2].equalsIgnoreCase("MSE"))
			testType = 1;
		else if (args[2].equalsIgnoreCase("Accuracy-MSE"))
			testType = 2;
		else {
			System.out.println("Error: tipo de test incorrecto seleccione Accuracy o MSE");
			System.exit(1);
		}
		
		//crear instancia de la clase TestEMA_TAN 
		TestEMA_TAN testEMA_TAN = new TestEMA_TAN(nBnets,samples.length,nMultiStartIt, testType);
		
		Random random = new Random();
  		    
		// One cardinality per attribute plus one for the class. The class is the last entry and
		// has numClusters values.
		int[]   states;
		states = new int[nNodes + 1];
		for (int iAtt = 0; iAtt < nNodes; iAtt++) {
			// Gives each attribute between 2 and maxValues-1 values; for maxValues 5 that is 2 to
			// 4. maxValues must exceed 2, or nextInt rejects a non-positive bound.
			int rand = random.nextInt(maxValues-2)+2;
			states[iAtt]=rand;
		}
		states[nNodes]=numClusters;

		//crear un clasificador aleatorio
		GenerarRandomTAN rTAN = new GenerarRandomTAN(states,degreeOfExtreme);
		    
		//Bucle encargado de generar las redes aleatoriamente
		for(int iBnet=0; iBnet<nBnets; iBnet++) {
			// One-based only for the console message. The result arrays use iBnet.
			int bnetIndex = iBnet + 1;//indice para acceder a la red generada aleatoriamente
			//construir la red aleatoriamente
			rTAN.buildClassifier();
			System.out.println(					
					"Red " + bnetIndex + " Generada");
			//Bucle encargado de muestrear diferentes tamanos de muestra sobre cada red bayesiana		
			for(int iSample=0; iSample<samples.length; iSample++) {
				
				int numSamples = samples[iSample];
				rTAN.sampleBnet(numSamples,random);
				// The class index is set after each sampling, using the last attribute, which
				// matches the numClusters entry in states.
				rTAN.m_Instances.setClassIndex(rTAN.m_Instances.numAttributes() -1);    
				System.out.println(
						"\t " + samples[iSample] + " casos muestreados");
				try	{	
					if (testType==0)
						testEMA_TAN.compararEMAvsEM_accuracy(rTAN.m_Instances,random,iBnet,iSample);
					else if (testType==1)
						testEMA_TAN.compararEMAvsEM_mse(rTAN, random, iBnet, iSample);
					else
						testEMA_TAN.compararEMAvsEM(rTAN, random, iBnet, iSample);
				
					System.out.println(
							"(" + samples[iSample] + ")");	
				}
				catch (Exception e) {
					System.out.println("Se ha producido una excepcion en el calculo de un modelo -> volvemos" +
							" a remuestrear el conjunto de datos y a aprender los modelos");
					System.out.println(e.getMessage());
					// Stepping the index back redraws and retries the same sample size. This
					// repeats until both models train.
					iSample--;
				}
			}

		}
				   
		String nameBase = "TAN_"+nNodes+ "nodos_"+ numClusters+"clusters";
        if (testType==0 || testType==2) {
	        //Escribir los resultados obtenidos de la comparación de los algoritmos
			String resultName = "./Resultados/Resultado_"+nameBase+"_accuracy.txt";		
			// Creates the directory first, because FileOutputStream does not create missing parent
			// directories.
			File f = new File("./Resultados/");
			f.mkdirs();
			// Opened without append, so each run overwrites this file. Lines hold one network's
			// errors per sample size separated by ';'. The trailing 0 marks EMA rows and 1 marks
			// EM rows.
			FileOutputStream fo = new FileOutputStream(resultName);
			PrintWriter p = new PrintWriter(fo, true);
			//imprimir datos correspondientes a EMA
			for(int iBnet=0; iBnet<nBnets; iBnet++) {
				for(int iSample=0; iSample<samples.length; iSample++) {
					p.print(testEMA_TAN.emaError_accuracy[iBnet][iSample] + ";");
				}
				p.println(0);
			}
			//imprimir datos correspondientes a EM
	    	for(int iBnet=0; iBnet<nBnets; iBnet++) {
				for(int iSample=0; iSample<samples.length; iSample++) {
					p.print(testEMA_TAN.emError_accuracy[iBnet][iSample] + ";");
				}
				p.println(1);
			}
				
	    	//cerrar el fichero que contiene la información del experimento
			p.close();
			fo.close();
		
	    //Escribir los resultados de la tabla en un fichero latex
	    	String tableName = "Tabla_accuracy.tex";
			// The LaTeX table and the per-node summary are appended, so results from repeated runs
			// accumulate.
			FileOutputStream fo_latex = new FileOutputStream(tableName,true);
	    	PrintWriter p_latex = new PrintWriter(fo_latex, true);
	       
	    	fo  = new FileOutputStream("accuracy_"+args[3], true);
	    	p = new PrintWriter(fo, true);
	       
	    	// Each LaTeX row is "nodes & clusters & " followed by wins/ties/losses per sample size
	    	// joined by " & " and ended with "\\". An example is "5 & 3 & 4/1/5 & ...".
	    	p_latex.print(nNodes + " & " + numClusters +  " & ");
	    	for(int iSample=0; iSample<samples.length;iSample++) {
	    		p.println(nameBase + " "+ samples[iSample]+" muestras "+ " (GanaEMA/Empate/GanaEM):");
	        	p.print("\t");
	        	// Writes rows 0 and 1 followed by "/", then row 2 on its own so it can take the
	        	// cell separator or the row end.
	        	for (int iWinner=0; iWinner<2; iWinner++) {
	        		p.print(testEMA_TAN.EMAvsEM_accuracy[iWinner][iSample]+ "/");
	        		p_latex.print(testEMA_TAN.EMAvsEM_accuracy[iWinner][iSample]+ "/");
	        	}
	        
	        	p.println(testEMA_TAN.EMAvsEM_accuracy[2][iSample]);
	        
	        	if (iSample != samples.length -1) p_latex.print(testEMA_TAN.EMAvsEM_accuracy[2][iSample] + " & ");
	        	else  p_latex.println(testEMA_TAN.EMAvsEM_accuracy[2][iSample] + " \\\\");
	    	}
	    	p.close();
	    	p_latex.close(); 
	    	fo.close();
	    	fo_latex.close();
        }
        
        if (testType==1 || testType==2) {
	        //Escribir los resultados obtenidos de la comparación de los algoritmos
			String resultName = "./Resultados/Resultado_"+nameBase+"_mse.txt";		
			File f = new File("./Resultados/");
			f.mkdirs();
			// Overwritten on each run, with the same layout as the accuracy file.
			FileOutputStream fo = new FileOutputStream(resultName);
			PrintWriter p = new PrintWriter(fo, true);
			//imprimir datos correspondientes a EMA
			for(int iBnet=0; iBnet<nBnets; iBnet++) {
				for(int iSample=0; iSample<samples.length; iSample++) {
					p.print(testEMA_TAN.emaError_mse[iBnet][iSample] + ";");
				}
				p.println(0);
			}
			//imprimir datos correspondientes a EM
	    	for(int iBnet=0; iBnet<nBnets; iBnet++) {
				for(int iSample=0; iSample<samples.length; iSample++) {
					p.print(testEMA_TAN.emError_mse[iBnet][iSample] + ";");
				}
				p.println(1);
			}
				
	    	//cerrar el fichero que contiene la información del experimento
			p.close();
			fo.close();
	        
			
	     
	       //Escribir los resultados de la tabla en un fichero latex
	       String tableName = "Tabla_mse.tex";
	       // Appended like the accuracy table, with the same row prefix.
	       FileOutputStream fo_latex = new FileOutputStream(tableName,true);
	       PrintWriter p_latex = new PrintWriter(fo_latex, true);
	       
	       
	       fo  = new FileOutputStream("mse_"+args[3], true);
	       p = new PrintWriter(fo, true);
	       
	       p_latex.print(nNodes + " & " + numClusters +  " & ");
	       for(int iSample=0; iSample<samples.length;iSample++) {
	            p.println(nameBase + " "+ samples[iSample] +" muestras "+ " (GanaEMA/Empate/GanaEM):");
	        
	        	p.print("\t");
	        	for (int iWinner=0; iWinner<2; iWinner++) {
	        		p.print(testEMA_TAN.EMAvsEM_mse[iWinner][iSample]+ "/");
	        		p_latex.print(testEMA_TAN.EMAvsEM_mse[iWinner][iSample]+ "/");
	        	}
	        
	            p.println(testEMA_TAN.EMAvsEM_mse[2][iSample]);
	            if (iSample != samples.length -1) p_latex.print(testEMA_TAN.EMAvsEM_mse[2][iSample] + " & ");
	            else  p_latex.println(testEMA_TAN.EMAvsEM_mse[2][iSample] + " \\\\");
	       }
	       p.close();
	       p_latex.close(); 
	       fo.close();
	       fo_latex.close();
        }
	}    
}
