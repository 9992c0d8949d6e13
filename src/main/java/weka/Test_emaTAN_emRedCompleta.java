/*
 * Runs an experiment that compares two ways of learning an EMA_TAN clusterer, multi-start EMA_BC
 * and multi-start EM, on data sampled from random networks. main builds a GenerarRandomTAN, and
 * for each network index and each sample size it samples a dataset and calls one or both compare
 * methods. An accuracy comparison matches how each model groups cases with how the true classes
 * group them; an MSE comparison matches each model's likelihood with the generating network's
 * probability. Both write per-cell errors and tally wins, ties and losses in shared arrays, which
 * main finally writes to text and LaTeX files.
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

public class Test_emaTAN_emRedCompleta {

  /**
   * Number of restarts passed to every EMA_TAN built here.
   */
  int multiStartIterations;
  int nBnets;
  /**
   * Error arrays are indexed [network][sample-size index]; a retried cell is simply overwritten.
   */
  double emaError_accuracy[][];  // Matrices para guardar el error de la clasificacion para EMA
  double emError_accuracy[][];   //                                               y EM
  double emaError_mse[][];  // Matrices para guardar el error de la clasificacion para EMA
  double emError_mse[][];   //                                               y EM
  /**
   * Win tables have three rows per sample size: row 0 counts EMA wins, row 1 ties, row 2 EM wins.
   */
  int EMAvsEM_accuracy[][];  // Matrices para guardar el numero de victorias del EMA frente al EM
  int EMAvsEM_mse[][];  // Matrices para guardar el numero de victorias del EMA frente al EM

public Test_emaTAN_emRedCompleta(int nBnets, int nSamplings, int nMultiStartIterations,int testType){
  this.nBnets=nBnets;
  multiStartIterations=nMultiStartIterations;
  // testType 0 allocates only the accuracy arrays, 1 only the MSE arrays, 2 both; a compare method
  // whose arrays were not allocated would throw NullPointerException.
  if(testType==0 || testType==2){// realizar test de accuracy
     emaError_accuracy = new double[nBnets][nSamplings];
     emError_accuracy = new double[nBnets][nSamplings];
     EMAvsEM_accuracy = new int[3][nSamplings];
  }
  if(testType==1 || testType==2){// realizar test de mse
      emaError_mse = new double[nBnets][nSamplings];
      emError_mse = new double[nBnets][nSamplings];
      EMAvsEM_mse = new int[3][nSamplings];
   }
}

/**
 * Builds an n-by-n co-membership matrix, setting 1 wherever two cases share a label; e.g. labels
 * {0,1,0} set (0,0), (0,2), (2,0), (2,2) and (1,1). Memory grows with the square of the case
 * count, 409600 entries for 640 cases.
 */
public Matrix calculateConsensusMatrix(int classification[])
{
 int nCases = classification.length;
 Matrix m = new Matrix(nCases,nCases);
  for (int i = 0; i < nCases; i++) {
           for (int j = 0; j < nCases; j++) {
           if(classification[i]==classification[j]) m.set(i,j,1);
           }
        }
 return(m);
}

/**
 * Returns one cluster index per instance, in the dataset's enumeration order, so positions line up
 * with the label arrays built from the same dataset.
 */
public int[] classifyInstances(Clusterer model,Instances dataset) throws Exception
 {
	 int[] clusters = new int [dataset.numInstances()];
	 Enumeration enumInst = dataset.enumerateInstances();
	 Instance inst;
	 int iSample = 0;
	 while(enumInst.hasMoreElements())
	 	{
	 	inst = (Instance) enumInst.nextElement();
		clusters[iSample] = model.clusterInstance(inst);
		iSample++;
	 	}
	return clusters;
}
/**
 * Same as the Clusterer overload, but takes the class prediction, returned as a double, and
 * truncates it to an int label.
 */
public int[] classifyInstances(TAN_EM model,Instances dataset) throws Exception
 {
	 int[] clusters = new int [dataset.numInstances()];
	 Enumeration enumInst = dataset.enumerateInstances();
	 Instance inst;
	 int iSample = 0;
	 while(enumInst.hasMoreElements())
	 	{
	 	inst = (Instance) enumInst.nextElement();
		clusters[iSample] = (int) model.classifyInstance(inst);
		iSample++;
	 	}
	return clusters;
}
   /**
    * Class labels are read before the class attribute is removed, because the models below are
    * trained and evaluated only on the class-free copy.
    */
   public void compararEMAvsEM_accuracy(Instances dataset, Random random, int bnetIndex, int samplingIndex)
     throws Exception{
     int nCases=dataset.numInstances(),nClasses=dataset.numClasses();
     //guardamos los clusters reales para calcular el error de la clasificacion
     int cluster[]=new int[nCases];
     Enumeration instEnum = dataset.enumerateInstances();
     Instance inst;
     int iInst = 0;
     while(instEnum.hasMoreElements())
     {
         inst = (Instance) instEnum.nextElement();
         int classVal = (int) inst.classValue();
         cluster[iInst] = classVal;
         iInst ++;
     }
     // Comparing co-membership matrices rather than raw labels makes the score independent of how
     // clusters are numbered: a model that calls class 0 cluster 1 and class 1 cluster 0 still
     // yields the same matrix.
     Matrix realClustering_matrix = calculateConsensusMatrix(cluster);
     //construimos el dataset sin atributo clase
     dataset = removeClassAttribute(dataset);
     //obtenemos el EMA_TAN para el dataset completo
     EMA_TAN ema= new EMA_TAN(nClasses);
     // Both models share the caller's Random, so EM's starts depend on how many draws EMA consumed
     // before it.
     ema.setMultiStartIterations(multiStartIterations);
     ema.setRandomGenerator(random);
     ema.setLearningMethod(EMA_TAN.multiStart_EMA_BC);
     ema.buildClusterer(dataset);
     int emaCluster []=classifyInstances(ema,dataset);
     Matrix ema_matrix = calculateConsensusMatrix(emaCluster);
     System.out.println("\t \t modelo EMA calculado");
     //obtenemos el modelo EM para el dataset completo
     EMA_TAN em = new EMA_TAN(nClasses);
     em.setMultiStartIterations(multiStartIterations);
     em.setRandomGenerator(random);
     em.setLearningMethod(EMA_TAN.multiStart_EM);
     em.buildClusterer(dataset);
     int emCluster [] =classifyInstances(em,dataset);
     Matrix em_matrix = calculateConsensusMatrix(emCluster);
     System.out.println("\t \t modelo EM calculado");
     //calculamos los errores de las clasificaciones
     double ema_error = Matrix.getError(realClustering_matrix,ema_matrix);
     double em_error = Matrix.getError(realClustering_matrix,em_matrix);
     emaError_accuracy[bnetIndex][samplingIndex]=ema_error;
     emError_accuracy[bnetIndex][samplingIndex]=em_error;
     if(ema_error<em_error) {EMAvsEM_accuracy[0][samplingIndex]++;
                                     System.out.print("\t \t Gana EMA <- ");}
     else if(em_error<ema_error) {EMAvsEM_accuracy[2][samplingIndex]++;
                            System.out.print("\t \t Gana EM <- ");}
     else {EMAvsEM_accuracy[1][samplingIndex]++;
                System.out.print("\t \t Empate <- ");}
   }
   /**
    * Scores each model by the squared difference between its likelihood and the generating
    * network's joint probability, summed over the sampled cases.
    */
   public void compararEMAvsEM_mse(BayesNet bnet, Random random, int bnetIndex, int samplingIndex)
     throws Exception{
     Instances dataset_class=bnet.m_Instances;
     int nClasses=dataset_class.numClasses();
     Instances dataset = removeClassAttribute(dataset_class);
     EMA_TAN ema= new EMA_TAN(nClasses);
     ema.setMultiStartIterations(multiStartIterations);
     ema.setRandomGenerator(random);
     ema.setLearningMethod(EMA_TAN.multiStart_EMA_BC);
     ema.buildClusterer(dataset);
     System.out.println("\t \t modelo EMA calculado");
     EMA_TAN em = new EMA_TAN(nClasses);
     em.setMultiStartIterations(multiStartIterations);
     em.setRandomGenerator(random);
     em.setLearningMethod(EMA_TAN.multiStart_EM);
     em.buildClusterer(dataset);
     System.out.println("\t \t modelo EM calculado");
     //la probabilidad real P(clase,x) la da el metodo de TestEMA_TAN
     TestEMA_TAN real = new TestEMA_TAN(0,0,0,0);
     double ema_error=0, em_error=0;
     Enumeration enumeration = dataset_class.enumerateInstances();
     while(enumeration.hasMoreElements())
     {
         Instance inst = (Instance) enumeration.nextElement();
         double probReal = real.likelihoodForInstance(bnet,inst);
         // Squares are accumulated rather than averaged, so errors grow with the sample size and
         // are only comparable within one sample-size column.
         ema_error += Math.pow(ema.likelihoodForInstance(inst)-probReal,2);
         em_error += Math.pow(em.likelihoodForInstance(inst)-probReal,2);
     }
     emaError_mse[bnetIndex][samplingIndex]=ema_error;
     emError_mse[bnetIndex][samplingIndex]=em_error;
     // Tallied the same way as in the accuracy comparison, row 0 for EMA, 1 for ties, 2 for EM.
     if(ema_error<em_error) {EMAvsEM_mse[0][samplingIndex]++;
                                     System.out.print("\t \t Gana EMA (MSE) <- ");}
     else if(em_error<ema_error) {EMAvsEM_mse[2][samplingIndex]++;
                            System.out.print("\t \t Gana EM (MSE) <- ");}
     else {EMAvsEM_mse[1][samplingIndex]++;
                System.out.print("\t \t Empate (MSE) <- ");}
   }

/**
 * Requires the class index to be set (main sets it before calling), since that index picks the
 * attribute to drop.
 */
public static Instances removeClassAttribute(Instances dataSet)
  {
  Remove filterRemove	= new Remove(); // new instance of filter
  int[] indices = new int[1];
  indices[0]=dataSet.classIndex();
  filterRemove.setAttributeIndicesArray(indices);
  // Failures while configuring or finishing the filter are printed and execution continues, except
  // a false batchFinished, which ends the process.
  try {filterRemove.setInputFormat(dataSet.stringFreeStructure());}
  catch (Exception e)
  {System.out.println("Error configuring the remove filter !!");
   System.out.print(e.toString());
  }

  // Every instance is pushed into the filter first; output is only collected after batchFinished.
  for(int i=0; i< dataSet.numInstances();i++) filterRemove.input(dataSet.instance(i));
  //Inform the filter that we have finish loading instances
  try { if (!filterRemove.batchFinished())
           {System.out.println("Filter hasn't correctly finished. Aborting !!");
            System.exit(-1);
           }
       }
catch (Exception e) {System.out.println("Error filtering the data !!");System.out.print(e.toString());}
// Output instances are drained until output returns null, giving the original cases in order
// without the class column.
Instances newData = filterRemove.getOutputFormat();
Instance processed;
while ((processed = filterRemove.output()) != null) { newData.add(processed);}
return newData;
}

public static void main(String[] args)
throws Exception
{
     // Exactly seven arguments are required; args[2] selects the test type and args[3] also names
     // the appended summary file.
     if (args.length!=7){
        System.out.println("Parameters: " +
            "\nargs[0]: numero de redes bayesianas aleatorias que bamos a tener en cuenta " +
            "\n\t en el experimento " +

            "\nargs[1]: nombre del fichero en el que se van a guardar los resultados de " +
            "\n\t Wins/Draws/Loses para el algoritmo EMA. Este fichero se va sobre escribiendo" +
            "\nargs[2]: tipo de test a realizar Accuracy o MSE o Accuracy-MSE" +
            "\nargs[3] number of nodes in the bayes network"+
            "\nargs[4] maximun number of values that a node of the network can have " +
            "\nargs[5] number of clusters"+
		    "\nargv[6] degree of extreme for the uniform sampling " +
		    "\n");
        System.exit(-1);
      }
      // Sample sizes double from 10 to 640; their count fixes the second dimension of every result
      // array.
      int samples[]={10,20,40,80,160,320,640};
      int nBnets=0;
      int nNodes=0;
      int maxValues=0;
      int numClusters=0;
      int degreeOfExtreme=0;
      try{ nBnets = Integer.parseInt(args[0]);
      	   nNodes=Integer.parseInt(args[3]);
           maxValues=Integer.parseInt(args[4]);
           numClusters=Integer.parseInt(args[5]);
           degreeOfExtreme=Integer.parseInt(args[6]);
      }
        catch(Exception e)
        {System.out.println("Parameters: " +
            "\nargs[0]: numero de redes bayesianas aleatorias que bamos a tener en cuenta " +
            "\n\t en el experimento " +

            "\nargs[1]: nombre del fichero en el que se van a guardar los resultados de " +
            "\n\t Wins/Draws/Loses para el algoritmo EMA. Este fichero se va sobre escribiendo" +
            "\nargs[2]: tipo de test a realizar Accuracy o MSE o Accuracy-MSE" +
            "\nargs[3] number of nodes in the bayes network"+
            "\nargs[4] maximun number of values that a node of the network can have " +
            "\nargs[5] number of clusters"+
            "\nargv[6] degree of extreme for the uniform sampling " +
            "\n");
        System.exit(-1);
        }
      // Each model is learned with 30 restarts.
      int nMultiStartIt=30;
      int testType=0;
      if(args[2].equalsIgnoreCase("Accuracy")) testType=0;
      else if(args[2].equalsIgnoreCase("MSE")) testType=1;
      else if(args[2].equalsIgnoreCase("Accuracy-MSE")) testType=2;
      else {System.out.println("Error: tipo de test incorrecto seleccione Accuracy o MSE"); System.exit(1);}
      Test_emaTAN_emRedCompleta testEMA_TAN = new Test_emaTAN_emRedCompleta(nBnets, samples.length,nMultiStartIt,testType);
      Random random = new Random();
      int states[]=new int[nNodes+1];
      int rand;
      for(int iAtt=0;iAtt<nNodes;iAtt++){
          // Gives each attribute between 2 and maxValues-1 states; e.g. maxValues 5 gives
          // nextInt(3)+2, so 2 to 4. maxValues must exceed 2, otherwise nextInt receives zero or
          // less and throws.
          rand=random.nextInt(maxValues-2)+2;
          states[iAtt]=rand;
      }
      // The last node gets numClusters states; it becomes the class, matching the class index set
      // to the last attribute below.
      states[nNodes]=numClusters;
      GenerarRandomTAN rTAN = new GenerarRandomTAN(states, degreeOfExtreme);
      int bnetIndex;
      for(int iBnet=0;iBnet<nBnets;iBnet++){//muestreamos el dataset
         bnetIndex=iBnet+1;
         // buildClassifier is called once per network index, and every sample size below is drawn
         // from that state by sampleBnet.
         rTAN.buildClassifier();
          System.out.println("Red "+bnetIndex+" Generada");
        for(int iSample=0; iSample < samples.length; iSample++){
        	int numSamples=samples[iSample];
            rTAN.sampleBnet(numSamples,random);
            // Class index must be set on each fresh sample before the compare methods read class
            // values or remove the class.
            rTAN.m_Instances.setClassIndex(rTAN.m_Instances.numAttributes()-1);
	    System.out.println("\t "+samples[iSample]+ " casos muestreados");
     //comparacion de los modelos EMA y EM para el dataset completo
     // Accuracy-MSE: the accuracy counts from before this try are put back if the MSE step
     // fails after the accuracy step has counted, since the retry counts this sample size again.
     int[][] accuracyCounts = testType!=2 ? null : new int[][]{testEMA_TAN.EMAvsEM_accuracy[0].clone(),
                         testEMA_TAN.EMAvsEM_accuracy[1].clone(),testEMA_TAN.EMAvsEM_accuracy[2].clone()};
         // Network and sample indices are zero-based here, unlike the printed bnetIndex.
         try { if(testType==0 || testType==2) testEMA_TAN.compararEMAvsEM_accuracy(rTAN.m_Instances,random,iBnet,iSample);
               if(testType==1 || testType==2) testEMA_TAN.compararEMAvsEM_mse(rTAN,random,iBnet,iSample);
                   System.out.println("("+samples[iSample]+")");}
         catch (Exception e){
            System.out.println("Se ha producido una excepcion en el calculo de un modelo -> volvemos a remuestrear el conjunto de datos y a aprender los modelos");
            System.out.println(e.getMessage());
            // Decrementing makes the loop repeat the same sample size with a newly drawn dataset;
            // a failure that recurs on every try keeps this loop running.
            iSample--;
            if(accuracyCounts!=null) testEMA_TAN.EMAvsEM_accuracy=accuracyCounts;
     	    }
         }
     }

     // Network size and cluster count are encoded in every output file name.
     String nameBase = "Test_emaTAN_emRedCompleta_"+nNodes+"nodos_"+numClusters+"clusters";

     if(testType==0 || testType==2) {//realizar test de accuracy
     //volcamos en un fichero para su posterior visualizacion el error de la clasificacion
     //para EMA y EM
       String resultName="./Resultados/Resultado_"+nameBase+"_accuracy.txt";
       File f=new File("./Resultados/");
       f.mkdirs();
       // Opened without append, so each run replaces this result file.
       FileOutputStream fo = new FileOutputStream(resultName);
       PrintWriter p = new PrintWriter(fo,true);
       // Each row holds one network's errors across all sample sizes, each followed by ';', then a
       // label: 0 for EMA rows, 1 for EM rows. With seven sizes a row is seven values plus the
       // label.
       for(int iBnet=0;iBnet<nBnets;iBnet++) {
           for(int iSample=0; iSample < samples.length; iSample++)
             p.print(testEMA_TAN.emaError_accuracy[iBnet][iSample]+";");
           p.println(0);
       }
       for(int iBnet=0;iBnet<nBnets;iBnet++) {
           for(int iSample=0; iSample < samples.length; iSample++)
             p.print(testEMA_TAN.emError_accuracy[iBnet][iSample]+";");
           p.println(1);
       }
       p.close();fo.close();
       String tableName="Tabla_accuracy.tex";
       // The LaTeX table and the per-node-count summary are opened in append mode, so every run
       // adds rows to them.
       FileOutputStream fo_latex = new FileOutputStream(tableName,true);
       PrintWriter p_latex = new PrintWriter(fo_latex,true);
       fo = new FileOutputStream("accuracy_"+args[3],true);
       p = new PrintWriter(fo,true);
       // A LaTeX row starts with node count and cluster count, then one cell per sample size.
       p_latex.print(nNodes+" & "+numClusters+" & ");
       for(int iSample=0; iSample < samples.length; iSample++){
           p.println(nameBase+" "+samples[iSample]+ " muestras  (GanaEMA/Empate/GanaEM):");
           p.print("\t");
           // Prints EMA wins and ties with a trailing '/', then EM wins, giving the
           // wins/ties/losses format, e.g. 7/1/2.
           for(int iWinner=0; iWinner < 2; iWinner++){
               p.print(testEMA_TAN.EMAvsEM_accuracy[iWinner][iSample]+"/");
               p_latex.print(testEMA_TAN.EMAvsEM_accuracy[iWinner][iSample]+"/");
           }
           p.println(testEMA_TAN.EMAvsEM_accuracy[2][iSample]);
           // Cells are separated by ' & ' and the last one ends the row with a LaTeX line break.
           if(iSample!=samples.length-1)
             p_latex.print(testEMA_TAN.EMAvsEM_accuracy[2][iSample]+" & ");
           else p_latex.println(testEMA_TAN.EMAvsEM_accuracy[2][iSample]+" \\\\");
       }
       p.close();p_latex.close();
       fo.close();fo_latex.close();
  }

  // Writes the MSE results with the same layout as the accuracy block, into files named with mse
  // in place of accuracy.
  if(testType==1 || testType==2) {//realizar test de mse
     //volcamos en un fichero para su posterior visualizacion el error de la clasificacion
     //para EMA y EM
     String resultName="./Resultados/Resultado_"+nameBase+"_mse.txt";
     File f=new File("./Resultados/");
     f.mkdirs();
     FileOutputStream fo = new FileOutputStream(resultName);
     PrintWriter p = new PrintWriter(fo,true);
     for(int iBnet=0;iBnet<nBnets;iBnet++) {
           for(int iSample=0; iSample < samples.length; iSample++)
             p.print(testEMA_TAN.emaError_mse[iBnet][iSample]+";");
           p.println(0);
     }
     for(int iBnet=0;iBnet<nBnets;iBnet++) {
           for(int iSample=0; iSample < samples.length; iSample++)
             p.print(testEMA_TAN.emError_mse[iBnet][iSample]+";");
           p.println(1);
     }
     p.close();fo.close();
     String tableName="Tabla_mse.tex";
     FileOutputStream fo_latex = new FileOutputStream(tableName,true);
     PrintWriter p_latex = new PrintWriter(fo_latex,true);
     // Appended to a file named after the node count, shared by runs with different cluster
     // counts.
     fo = new FileOutputStream("mse_"+args[3],true);
     p = new PrintWriter(fo,true);
     p_latex.print(nNodes+" & "+numClusters+" & ");
     for(int iSample=0; iSample < samples.length; iSample++){
           p.println(nameBase+" "+samples[iSample]+ " muestras  (GanaEMA/Empate/GanaEM):");
           p.print("\t");
           for(int iWinner=0; iWinner < 2; iWinner++){
               p.print(testEMA_TAN.EMAvsEM_mse[iWinner][iSample]+"/");
               p_latex.print(testEMA_TAN.EMAvsEM_mse[iWinner][iSample]+"/");
           }
           p.println(testEMA_TAN.EMAvsEM_mse[2][iSample]);
           if(iSample!=samples.length-1)p_latex.print(testEMA_TAN.EMAvsEM_mse[2][iSample]+" & ");
           else p_latex.println(testEMA_TAN.EMAvsEM_mse[2][iSample]+" \\\\");
     }
     p.close();p_latex.close();
     fo.close();fo_latex.close();
  }

}//end main()
}// end class
