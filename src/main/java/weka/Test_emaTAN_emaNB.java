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
import weka.clusterers.NaiveBayesMultinomial;
import weka.core.Instance;
import weka.core.Instances;
import weka.filters.unsupervised.attribute.Remove;
import weka.tools.Jama.Matrix;

/**
 * Runs the experiment: for each random TAN network and each sample size, EMA_TAN and
 * NaiveBayesMultinomial cluster the sampled cases, and each result is scored against the true
 * classes through consensus matrices.
 */
public class Test_emaTAN_emaNB
{
	/**Numero de multiStart iterations para los modelos EM/EMA*/
	int multiStartIterations;
	
	/**Numero de redes bayesianas aleatorias del experimento*/
	int nBnets;
	
	/**Matriz para almacenar los errores de accuracy
	(la primera dimesion es el numero de bnets y la segunda el de samples)
	para el modelo EMA_TAN*/
	double emaError_accuracy[][];
	
	/**Matriz para almacenar los errores de accuracy
	(la primera dimesion es el numero de bnets y la segunda el de samples)
	para el modelo EM sobre naiveBayesMultinomial*/
	double emError_accuracy[][];
	
	/**Matriz para almacenar los porcentajes de error cuadratico medio
	(la primera dimesion es el numero de bnets y la segunda el de samples)
	para el modelo EMA_TAN*/
	double emaError_mse[][];
	
	/**Matriz para almacenar los porcentajes de error cuadratico medio
	(la primera dimesion es el numero de bnets y la segunda el de samples)
	para el modelo EM sobre naive Bayes Multinomial*/
	double emError_mse[][];
	
	/**Matriz para almacenar los resultados de los enfrentamientos de los dos
	algoritmos: EMAvsEM_accuracy[0] contiene el numero de veces que gana EMA
	, EMAvsEM_accuracy[1] los empates y EMAvsEM_accuracy[2] los numero de veces que gana EM*/
	int EMAvsEM_accuracy[][];
	
	/**Matriz para almacenar los resultados de los enfrentamientos de los dos
	algoritmos: EMAvsEM_mse[0] contiene el numero de veces que gana EMA
	, EMAvsEM_mse[1] los empates y EMAvsEM_mse[2] los numero de veces que gana EM*/
	int EMAvsEM_mse[][];
	
	/**Esta clase realiza el experimento para comparar el algoritmo EMA sobre TAN
	frente al algoritmo EM sobre un clasificador Naive Bayes*/
	public Test_emaTAN_emaNB(int nBnets,
		int nSamplings,int nMultiStartIterations,
		int testType)
	{
		this.nBnets=nBnets;
		
		this.multiStartIterations=nMultiStartIterations;
		
		// testType 0 allocates only the accuracy arrays, 1 only the mse arrays and 2 both; the
		// arrays not allocated stay null.
		if ((testType==0) || (testType==2))
		{
			//Reservar memoria para las variables de resultados
			emaError_accuracy=new double[nBnets][nSamplings];
			emError_accuracy=new double[nBnets][nSamplings];
			//Vector donde guardamos los resultados de los enfrentamientos
			EMAvsEM_accuracy=new int[3][nSamplings];
		}
		
		if ((testType==1) || (testType==2))
		{
			//Reservar memoria para las variables de resultados
			emaError_mse=new double[nBnets][nSamplings];
			emError_mse=new double[nBnets][nSamplings];
			//Vector donde guardamos los resultados de los enfrentamientos
			EMAvsEM_mse=new int[3][nSamplings];
		}
	}
	
	/**This method calculates the consensus matrix of a given clustering*/
	public Matrix calculateConsensusMatrix(int[] classification)
	{
		// The n x n matrix is 1 where two cases share a label and 0 elsewhere, so it is symmetric
		// with a diagonal of 1. Since only equality of labels matters, renumbering the clusters
		// gives the same matrix.
		int nCases=classification.length;
		Matrix m = new Matrix(nCases,nCases);
	
		// Example: labels {0,1,0} give rows [1,0,1], [0,1,0], [1,0,1]. Cost grows with n squared:
		// 640 cases give 409,600 entries.
		for (int i=0;i<nCases;i++)
		{
			for (int j=0;j<nCases;j++)
			{
				if (classification[i]==classification[j]) m.set(i,j,1.0);
			}
		}
		return m;
	}
	
	/**This method classifies all the instances of a given dataset using the
	best clusterer built by the clusterer*/
	public int[] classifyInstances(Clusterer model, Instances dataset) throws Exception
	{
		// Filled in enumeration order, so clusters[k] belongs to dataset.instance(k).
		int clusters[]=new int[dataset.numInstances()];
	       
		//Get an instance enumeration of the dataset
		Enumeration enumInst=dataset.enumerateInstances();
		int iSample=0;
		while (enumInst.hasMoreElements())
		{
			Instance inst=(Instance)enumInst.nextElement();
			clusters[iSample]=model.clusterInstance(inst);
			iSample++;
		}
		return clusters;
	}
	
	/**This method classifies all the instances of a given dataset using the
	best clusterer built by the clusterer*/
	public int[] classifyInstances(TAN_EM model, Instances dataset) throws Exception
	{
		// classifyInstance returns a double; the cast keeps its integer part as the cluster label.
		int clusters[]=new int[dataset.numInstances()];
	       
		//Get an instance enumeration of the dataset
		Enumeration enumInst=dataset.enumerateInstances();
		int iSample=0;
		while (enumInst.hasMoreElements())
		{
			Instance inst=(Instance)enumInst.nextElement();
			clusters[iSample]=(int) model.classifyInstance(inst);
			iSample++;
		}
		return clusters;
	}
	
	/**
	* Este metodo compara el modelo EMA entrenado sobre el TAN con el modelo
	* entrenado sobre el clasificador Naive Bayes Multinomial:
	*
	* - Construye la matriz de consenso real a partir de la clase a la que
	* realmente pertenece cada instancia
	* - Construye ambos modelos y clasifica los casos con cada uno de ellos
	* - Construye la matriz de consenso a partir de los clusters obtenidos
	* - Compara el error de cada modelo respecto a la matriz real y anota
	* quien gana */
	
	public void compararEMAvsEM_accuracy(Instances dataset, Random random,
	 int bnetIndex, int samplingIndex) throws Exception
	{
		//Almacenar el numero de casos
		int nCases=dataset.numInstances();
		//Numero de clusters
		int nClasses=dataset.numClasses();
		
		//Almacenar los datos del conjunto en formato entero
		int cluster[]=new int[nCases];
		//Get an enumeration instance
		Enumeration instEnum=dataset.enumerateInstances();
		// The true classes are read before the class attribute is removed, because the models are
		// built on the data without it.
		int iInst=0;
		while (instEnum.hasMoreElements())
		{
			Instance inst=(Instance)instEnum.nextElement();
			int classVal=(int)inst.classValue();
			cluster[iInst]=classVal;
			iInst++;
		}
		/*Obtener la matriz de consenso real. Una posicion es 1 si las dos
		 * instancias corresponden a la misma clase y 0 si no es asi*/
		Matrix realClustering_matrix = calculateConsensusMatrix(cluster);
		
		/*Una vez que hemos obtenido cuales son las clases reales debemos quitar
		el atributo de la clase ya que el algoritmo de clustering no puede lograr
		clusters similares a las etiquetas de las clases*/
		dataset=removeClassAttribute(dataset);
		
		/*Construir un modelo EMA sobre la estructura de datos obtenida
		mediante el muestreo de la red original*/
		EMA_TAN ema=new EMA_TAN(nClasses);
		// Both models share this Random, so the draws EMA uses move the starting points the naive
		// Bayes model gets.
		ema.setMultiStartIterations(multiStartIterations);
		ema.setRandomGenerator(random);
		// Both models get the same multistart count and learning method value, so only the model
		// differs between them.
		ema.setLearningMethod(EMA_TAN.multiStart_EMA_BC);
		ema.buildClusterer(dataset);
		// Clusters are assigned to the same cases used to build the model.
		int emaCluster[]=classifyInstances(ema, dataset);
		//Obtener la matriz de consenso para el resultado del modelo EMA
		Matrix ema_matrix=calculateConsensusMatrix(emaCluster);
		System.out.println("\t \t modelo EMA calculado");
		
		/*Construir un modelo sobre Naive Bayes Multinomial con la estructura
		de datos obtenida mediante el muestreo de la red original*/
		NaiveBayesMultinomial emaNB=new NaiveBayesMultinomial(nClasses);
		emaNB.setMultiStartIterations(multiStartIterations);
		emaNB.setRandomGenerator(random);
		emaNB.setLearningMethod(NaiveBayesMultinomial.multiStart_EMA_BC);
		emaNB.buildClusterer(dataset);
		int emCluster[]=classifyInstances(emaNB, dataset);
		//Obtener la matriz de consenso para el resultado del modelo EM
		Matrix em_matrix=calculateConsensusMatrix(emCluster);
		
		System.out.println("\t \t modelo EM calculado");
		
		//Calcular los errores de los dos modelos
		double ema_error,em_error;
		// Lower error wins, and only exactly equal errors count as a draw.
		ema_error=Matrix.getError(realClustering_matrix,ema_matrix);
		em_error=Matrix.getError(realClustering_matrix,em_matrix);
		
		// These arrays exist only when testType was 0 or 2.
		emaError_accuracy[bnetIndex][samplingIndex]=ema_error;
		emError_accuracy[bnetIndex][samplingIndex]=em_error;
		
		if (ema_error<em_error)
		{
			this.EMAvsEM_accuracy[0][samplingIndex]++;
			System.out.print("\t \t Gana EMA <- ");
		}
		else
			if (em_error<ema_error)
			{
				this.EMAvsEM_accuracy[2][samplingIndex]++;
				System.out.print("\t \t Gana EM <- ");
			}
			else
			{
				this.EMAvsEM_accuracy[1][samplingIndex]++;
				System.out.print("\t \t Empate <- ");
			}
	}
	
	/**
	* Este metodo compara los dos modelos por el error cuadratico entre la
	* verosimilitud de cada uno y la probabilidad conjunta de la red original,
	* sumado sobre los casos muestreados */
	public void compararEMAvsEM_mse(BayesNet bnet, Random random,
	 int bnetIndex, int samplingIndex) throws Exception
	{
		Instances dataset_class=bnet.m_Instances;
		int nClasses=dataset_class.numClasses();
		Instances dataset=removeClassAttribute(dataset_class);
		
		EMA_TAN ema=new EMA_TAN(nClasses);
		ema.setMultiStartIterations(multiStartIterations);
		ema.setRandomGenerator(random);
		ema.setLearningMethod(EMA_TAN.multiStart_EMA_BC);
		ema.buildClusterer(dataset);
		System.out.println("\t \t modelo EMA calculado");
		
		NaiveBayesMultinomial emaNB=new NaiveBayesMultinomial(nClasses);
		emaNB.setMultiStartIterations(multiStartIterations);
		emaNB.setRandomGenerator(random);
		emaNB.setLearningMethod(NaiveBayesMultinomial.multiStart_EMA_BC);
		emaNB.buildClusterer(dataset);
		System.out.println("\t \t modelo EM calculado");
		
		// La probabilidad real P(clase, x) la da el metodo de TestEMA_TAN
		TestEMA_TAN real=new TestEMA_TAN(0,0,0,0);
		double ema_error=0,em_error=0;
		Enumeration enumeration=dataset_class.enumerateInstances();
		while (enumeration.hasMoreElements())
		{
			Instance inst=(Instance)enumeration.nextElement();
			double probReal=real.likelihoodForInstance(bnet,inst);
			ema_error+=Math.pow(ema.likelihoodForInstance(inst)-probReal,2);
			em_error+=Math.pow(emaNB.likelihoodForInstance(inst)-probReal,2);
		}
		
		emaError_mse[bnetIndex][samplingIndex]=ema_error;
		emError_mse[bnetIndex][samplingIndex]=em_error;
		
		if (ema_error<em_error)
		{
			this.EMAvsEM_mse[0][samplingIndex]++;
			System.out.print("\t \t Gana EMA (MSE) <- ");
		}
		else
			if (em_error<ema_error)
			{
				this.EMAvsEM_mse[2][samplingIndex]++;
				System.out.print("\t \t Gana EM (MSE) <- ");
			}
			else
			{
				this.EMAvsEM_mse[1][samplingIndex]++;
				System.out.print("\t \t Empate (MSE) <- ");
			}
	}
		/**
	* Removes the class attribute
	* 
	* @param dataSet: dataSet to which the attribute will be deleted
	* @return dataSet without the attribute removed
	*/
	public static Instances removeClassAttribute(Instances dataSet)
	{
		//Remove Filter
		Remove filterRemove = new Remove();
		// Only the column at classIndex is removed, so the class index must be set before the
		// call; main sets it to the last attribute.
		int indices[]=new int[1];
		indices[0]=dataSet.classIndex();
		filterRemove.setAttributeIndicesArray(indices);
		
		try
		{
			// Configuration errors are only printed, and filtering still goes on.
			filterRemove.setInputFormat(dataSet.stringFreeStructure());
		}
		catch(Exception e)
		{
			System.out.println("Error configuring the remove filter !!");
			System.out.print (e.toString());
		}
		
		//Feed the instances of the original set to the filter
		for(int i=0;i<dataSet.numInstances();i++)
		{
			filterRemove.input(dataSet.instance(i));
		}
		
		//Finish with the batch processing
		try
		{
			// A false result ends the whole program with -1, while exceptions are only printed.
			if(!filterRemove.batchFinished())
			{
				System.out.println("Filter hasn't correctly finished. Aborting !!");
				System.exit(-1);
			}
		}
		catch(Exception e)
		{
			System.out.println("Error filtering the data !!");
			System.out.print (e.toString());
		}
		//Create a new region of memory for keeping the data
		Instances newData=filterRemove.getOutputFormat();
		//Get the remove instances from the filter !
		Instance processed;
		// output() returns null once every filtered instance has been taken.
		while((processed=filterRemove.output())!=null)
		{
			newData.add(processed);
		}
		
		return newData;
	}
	

	
	public static void main(String[] args) throws Exception
	{
		// Exactly seven arguments are required.
		if (args.length!=7)
		{
			System.out.println(
			"Parameters: \n" +
			"args[0]: numero de redes bayesianas aleatorias que bamos a tener en cuenta \n" +
			"\t en el experimento \n" +
			"args[1]: nombre del fichero en el que se van a guardar los resultados de \n" +
			"\t Wins/Draws/Loses para el algoritmo EMA. Este fichero se va sobre escribiendo\n"+
			"args[2]: tipo de test a realizar Accuracy o MSE o Accuracy-MSE\n"+
			"args[3] number of nodes in the bayes network\n"+
			"args[4] maximun number of values that a node of the network can have \n"+
			"args[5] number of clusters\n"+
			"argv[6] degree of extreme for the uniform sampling \n");
			
			System.exit(-1);
		}
		
		//Estructura que nos sirve para saber cuantas muestras utilizar en el experimento
		int samples[] = new int[] {10 ,20 ,40 ,80 ,160, 320, 640} ;

		//Obtener el numero de redes bayesianas altaeatorias que tenemos que generar
		int nBnets=0;
		
		int nNodes=0;
		int maxValues=0;
		int numClusters=0;
		int degreeOfExtreme=0;
		
		try
		{
			nBnets=Integer.parseInt(args[0]);
			nNodes=Integer.parseInt(args[3]);
			maxValues=Integer.parseInt(args[4]);
			numClusters=Integer.parseInt(args[5]);
			degreeOfExtreme=Integer.parseInt(args[6]);
			
		}
		catch (Exception e)
		{
			System.out.println(
			"Parameters: \n" +
			"args[0]: numero de redes bayesianas aleatorias que bamos a tener en cuenta \n" +
			"\t en el experimento \n" +
			"args[1]: nombre del fichero en el que se van a guardar los resultados de \n" +
			"\t Wins/Draws/Loses para el algoritmo EMA. Este fichero se va sobre escribiendo\n"+
			"args[2]: tipo de test a realizar Accuracy o MSE o Accuracy-MSE\n"+
			"args[3] number of nodes in the bayes network\n"+
			"args[4] maximun number of values that a node of the network can have \n"+
			"args[5] number of clusters\n"+
			"argv[6] degree of extreme for the uniform sampling \n");
			System.exit(-1);
		}
		//Numero de multiStart iterations para los modelo EM/EMA
		int nMultiStartIt=30;
		
		//Determinar el tipo de test a realizar accuracy o MSE
		int testType=0;
		if (args[2].equalsIgnoreCase("Accuracy"))
			testType=0;
		else
			if (args[2].equalsIgnoreCase("MSE"))
				testType=1;
			else
				if (args[2].equalsIgnoreCase("Accuracy-MSE"))
					testType=2;
				else
				{
					System.out.println("Error: tipo de test incorrecto seleccione Accuracy o MSE");
					System.exit(1);
				}
		// samples.length is passed as the column count, so result columns line up with the samples
		// index.
		Test_emaTAN_emaNB testEMA_TAN=new Test_emaTAN_emaNB(	nBnets,
																				samples.length,
																				nMultiStartIt,
																				testType);
		//Random number generator for bnets
		Random random = new Random();
		
		/*
		Generar la estructura de la red bayesiana con nNodos atributos y
		N particiones en la clase*/
		int states[]=new int[nNodes+1];
		for (int iAtt=0;iAtt<nNodes;iAtt++)
		{
			// Each attribute gets 2 to maxValues-1 states; maxValues 5 gives 2, 3 or 4. maxValues
			// must be at least 3, or nextInt throws IllegalArgumentException.
			int rand=random.nextInt(maxValues-2)+2;
			states[iAtt]=rand;
		}
		
		// The last slot is the class, with numClusters states; this becomes nClasses in the
		// comparison.
		states[nNodes]=numClusters;
		GenerarRandomTAN rTAN=new GenerarRandomTAN(states,degreeOfExtreme);
			
		//Generar las muestras y comparar rendimiento de los modelos generados a partir
		//de dichas muestras
		for (int iBnet=0;iBnet<nBnets;iBnet++)
		{
			//Posicion donde guardar los datos
			int bnetIndex=iBnet+1; //para que la numeracion empiece a 1 y no a 0
			
			// A new network is built each time over the same state counts.
			rTAN.buildClassifier();
			System.out.println("Red "+bnetIndex+" Generada");
			
			// Sample sizes double from 10 to 640, and each size is drawn fresh from the current
			// network.
			for (int iSample=0;iSample<samples.length;iSample++)
			{
				int numSamples=samples[iSample];
					
				//Tomar la muestra de casos
				rTAN.sampleBnet(numSamples,random);
					
				//El ultimo atributo es la clase
				rTAN.m_Instances.setClassIndex(rTAN.m_Instances.numAttributes()-1);
				
				System.out.println("\t "+samples[iSample]+" casos muestreados");
				
				// Accuracy-MSE: the accuracy counts from before this try are put back if the MSE step
				// fails after the accuracy step has counted, since the retry counts this sample size again.
				int accuracyCounts[][]=(testType!=2) ? null : new int[][] {testEMA_TAN.EMAvsEM_accuracy[0].clone(),
					testEMA_TAN.EMAvsEM_accuracy[1].clone(),testEMA_TAN.EMAvsEM_accuracy[2].clone()};
				try
				{
					//Calcular accuracy
					if ((testType==0) || (testType==2))
						testEMA_TAN.compararEMAvsEM_accuracy(	rTAN.m_Instances,
															random,
															iBnet,
															iSample);
					if ((testType==1) || (testType==2))
						testEMA_TAN.compararEMAvsEM_mse(rTAN,random,iBnet,iSample);
					
					System.out.println("("+samples[iSample]+")");
				}
				catch (Exception e)
				{
					System.out.println("Se ha producido una excepcion en el calculo de un modelo -> " +
										"volvemos a remuestrear el conjunto de datos y a aprender los modelos");
					System.out.println(e.getMessage());
					// With the loop increment this repeats the same sample size on a new sample.
					iSample--;
					if (accuracyCounts!=null)
						testEMA_TAN.EMAvsEM_accuracy=accuracyCounts;
				}
			}
		}
		
		// Example: 10 nodes and 3 clusters give Test_emaTAN_emaNB_10nodos_3clusters.
		String nameBase="Test_emaTAN_emaNB_"+nNodes+"nodos_"+numClusters+"clusters";
		// Escribir los datos de accuracy en el formato adecuado en un fichero
		if ((testType==0) || (testType==2))
		{
			String resultName="./Resultados/Resultado_"+nameBase+"_accuracy.txt";
			File f=new File("./Resultados/");
			f.mkdirs();
			// This file is overwritten. Each row holds one network's errors per sample size
			// separated by ';', and ends with 0 for EMA rows and 1 for EM rows.
			FileOutputStream fo = new FileOutputStream(resultName);
			PrintWriter p = new PrintWriter(fo, true);
			
			//EMA model accuracy
			for (int iBnet=0;iBnet<nBnets;iBnet++)
			{
				for (int iSample=0;iSample<samples.length;iSample++)
					p.print(testEMA_TAN.emaError_accuracy[iBnet][iSample] + ";");
				p.println(0);
			}
			
			//EM model accuracy
			for (int iBnet=0;iBnet<nBnets;iBnet++)
			{
				for (int iSample=0;iSample<samples.length;iSample++)
					p.print(testEMA_TAN.emError_accuracy[iBnet][iSample] + ";");
				p.println(1);
			}
			p.close();
			fo.close();
			
			//Obtener la cadena en formato *.tex Latex
			String tableName="Tabla_accuracy.tex";
			// Opened in append mode, so each run adds one table row.
			FileOutputStream fo_latex = new FileOutputStream(tableName,true);
			PrintWriter p_latex = new PrintWriter(fo_latex, true);
			
			
			//Resultados de los enfrentamientos accuracy
			fo = new FileOutputStream("accuracy_"+args[3],true);
			// Also appended, and named after the node count argument, so runs with the same node
			// count share one file.
			p = new PrintWriter(fo, true);
			//Escribir los resultados
			p_latex.print(nNodes+" & "+numClusters+" & ") ;
			for (int iSample=0;iSample<samples.length;iSample++)
			{
				p.println(nameBase+" "+samples[iSample]+" muestras  (GanaEMA/Empate/GanaEM):");
				p.print("	");
				// Wins and draws are followed by '/', then losses close the group, giving W/D/L.
				// In LaTeX the groups are joined by " & " and the row ends with "\\".
				for (int iWinner=0;iWinner<2;iWinner++)
				{
					p.print(testEMA_TAN.EMAvsEM_accuracy[iWinner][iSample]+"/");
					p_latex.print(testEMA_TAN.EMAvsEM_accuracy[iWinner][iSample]+"/");
				}
				p.println(testEMA_TAN.EMAvsEM_accuracy[2][iSample]);
				if (iSample!=samples.length-1)
					p_latex.print(testEMA_TAN.EMAvsEM_accuracy[2][iSample]+" & ") ;
				else
					p_latex.println(testEMA_TAN.EMAvsEM_accuracy[2][iSample]+" \\\\");
			}
			p.close();
			p_latex.close();
			fo.close();
			fo_latex.close();
		}
		
		// Escribir los datos en el formato adecuado en un fichero
		if ((testType==1) || (testType==2))
		{
			String resultName="./Resultados/Resultado_"+nameBase+"_mse.txt";
			File f=new File("./Resultados/");
			f.mkdirs();
			FileOutputStream fo = new FileOutputStream(resultName);
			PrintWriter p = new PrintWriter(fo, true);
			
			//EMA model mse
			for (int iBnet=0;iBnet<nBnets;iBnet++)
			{
				for (int iSample=0;iSample<samples.length;iSample++)
					p.print(testEMA_TAN.emaError_mse[iBnet][iSample] + ";");
				p.println(0);
			}
			
			//EM model mse
			for (int iBnet=0;iBnet<nBnets;iBnet++)
			{
				for (int iSample=0;iSample<samples.length;iSample++)
					p.print(testEMA_TAN.emError_mse[iBnet][iSample] + ";");
				p.println(1);
			}
			p.close();
			fo.close();
			
			//Resultados de los enfrentamientos mse
			
			//Obtener la cadena en formato *.tex Latex
			String tableName="Tabla_mse.tex";
			FileOutputStream fo_latex = new FileOutputStream(tableName,true);
			PrintWriter p_latex = new PrintWriter(fo_latex, true);
			fo = new FileOutputStream("mse_"+args[3],true);
			p = new PrintWriter(fo, true);
			p_latex.print(nNodes+" & "+numClusters+" & ") ;
			for (int iSample=0;iSample<samples.length;iSample++)
			{
				p.println(nameBase+" "+samples[iSample]+" muestras  (GanaEMA/Empate/GanaEM):");
				p.print("	");
				for (int iWinner=0;iWinner<2;iWinner++)
				{
					p.print(testEMA_TAN.EMAvsEM_mse[iWinner][iSample]+"/");
					p_latex.print(testEMA_TAN.EMAvsEM_mse[iWinner][iSample]+"/");
				}
				p.println(testEMA_TAN.EMAvsEM_mse[2][iSample]);
				if (iSample!=samples.length-1)
					p_latex.print(testEMA_TAN.EMAvsEM_mse[2][iSample]+" & ") ;
				else
					p_latex.println(testEMA_TAN.EMAvsEM_mse[2][iSample]+" \\\\");
			}
			p.close();
			p_latex.close();
			fo.close();
			fo_latex.close();
		}
	}
}
