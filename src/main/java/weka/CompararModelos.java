/*
 * Runs a simulation that compares two clustering learners against known cluster labels. main calls
 * readParameters, configures a RandomBayesNet, and for each of nNetworks random networks samples
 * one dataset per size in nSamples. setDataset keeps each instance's class value in
 * clusterMembership and strips the class attribute. learnClusteringModel then fits both chosen
 * learners, and compareModels scores each one against clusterMembership through consensus
 * matrices. Errors and win/draw/loss counts are gathered in arrays and written at the end to
 * fileOut and, when set, appended to fileTableOut.
 */
package weka;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.StringTokenizer;

import weka.classifiers.bayes.net.RandomBayesNet;
import weka.classifiers.bnc.TAN_EM;
import weka.clusterers.EMA_TAN;
import weka.clusterers.NaiveBayesMultinomial;
import weka.core.Instance;
import weka.core.Instances;
import weka.core.Utils;
import weka.filters.unsupervised.attribute.Remove;
import weka.tools.Jama.Matrix;

public class CompararModelos {

  
    /**
     * Codes for the learners built by learnClusteringModel; readParameters maps the option strings
     * of the same names onto them, and model1 and model2 each hold one of these values.
     */
    final static  int  EM_NB = 0;
    final static  int  EMA_NB = 1;
    final static  int  EM_TAN = 2;
     final static  int  EMA_TAN = 3;
      final static  int  EM_BNET = 4;
    
    /**
     * model1 and model2 select the two learners to compare; net2Sample is the code 0 to 7 set by
     * readParameters and passed to RandomBayesNet.setNetworkType.
     */
    int         model1, model2;
    int net2Sample;
    //parametros de los datos generados
    int             nNetworks;
    int             nNodes;
    int             nMaxCardinality;
    int             nMaxParents;
    int             nClusters;
    int             multiStartIt;
    /**
     * One dataset size per entry; each generated network is sampled once per entry, and every
     * result array in main has one row per entry.
     */
    int[]             nSamples;
    /**
     * These are read only for the network codes that use them (see readParameters); otherwise the
     * constructor defaults go to the generator.
     */
    double          p_independentOfC;
    double          p_ofForest;
    
    
    String          fileOut = "";
    /**
     * When null, no win/draw/loss table is written.
     */
    String          fileTableOut = null;
    Instances       dataset;
    /**
     * True cluster of each instance of the last dataset given to setDataset, taken from its class
     * value in instance order; compareModels_accuracy scores both models against it.
     */
    int[]           clusterMembership;
    
    
    /**
     * These defaults hold only until readParameters runs; main calls it first, and it either sets
     * every required option or exits.
     */
    public CompararModelos() {
        model1 = 0;
        model2 = 0;
        net2Sample = 0;
        
        
        nNetworks = 1;
        nNodes = 2;
        nMaxCardinality = 2;
        nClusters = 2;
        nSamples = new int[1]; nSamples[0] = 100;
        nMaxParents = 3;
        
        
        p_independentOfC = .1;
        p_ofForest  = .1;
        
        multiStartIt = 30;
    }
    
    /**
     * Builds an n by n co-membership matrix in which entry (i,j) is set to 1.0 when cases i and j
     * share a label, so the diagonal is always 1 and the matrix is symmetric; other entries stay
     * as the new Matrix holds them. For {0,0,1}, entries (0,0), (0,1), (1,0), (1,1) and (2,2)
     * become 1. Only equality of labels matters, so two clusterings that differ by renumbering
     * give the same matrix, which lets learned cluster indices be set against true class values.
     * Memory grows with the square of the case count.
     */
    public Matrix calculateConsensusMatrix(int[] classification) {
		int nCases=classification.length;
		
		Matrix m=new Matrix(nCases,nCases);
		
		for(int i=0;i<nCases;i++) {
		    for (int j= 0;j<nCases;j++) {
                 if (classification[i] == classification[j]) {
			m.set(i,j,1.0);
                 }
 		}
	}
		
		return m;
		
	}
       
    /**
     * Assigns each instance the index of the highest entry in the model's distribution, in
     * enumeration order, so position i of the result matches instance i and the matching entry
     * that setDataset wrote to clusterMembership.
     */
    public int[] classifyInstances(Classifies model, Instances dataset) throws Exception {
        int iSample;
        double[] probs;
        Enumeration  enumInst;
        Instance inst;
        int[] clusters = new int[dataset.numInstances()];
        
        iSample = 0;
        enumInst = dataset.enumerateInstances();
        while (enumInst.hasMoreElements()) {
            inst = (Instance) enumInst.nextElement();
            probs = model.distributionForInstance(inst);
            clusters[iSample] = weka.core.Utils.maxIndex(probs);
            iSample++;
        }
        
        return clusters; 
    }

    /**
     * results[0] scores model1 and results[1] model2; main counts a win for whichever value is
     * lower.
     */
    public double[] compareModels(Classifies model1, Classifies model2, Instances dataset) throws Exception {
        return compareModels_accuracy(model1, model2, dataset);
    }
    
    private double[] compareModels_accuracy(Classifies model1, Classifies model2, Instances dataset) throws Exception {
        double[] results;
        int[]        clustering_model1 ;
        int[]        clustering_model2 ;
       
        Matrix    consensusMat_model1;                 
        Matrix    consensusMat_model2;
        Matrix    consensusMat_real ;
              
        // Both clusterings and clusterMembership must cover the same instances in the same order,
        // because each matrix position stands for one pair of instances; clusterMembership is null
        // until setDataset has run.
        clustering_model1= classifyInstances(model1, dataset);
        clustering_model2= classifyInstances(model2, dataset);
        
	consensusMat_model1=calculateConsensusMatrix(clustering_model1);
	consensusMat_model2=calculateConsensusMatrix(clustering_model2);
	consensusMat_real=calculateConsensusMatrix(clusterMembership);
        
        results =  new double[2];
        // Each entry is Matrix.getError between the true consensus matrix and one model's matrix.
        results[0] = Matrix.getError(consensusMat_real, consensusMat_model1);
        results[1] = Matrix.getError(consensusMat_real, consensusMat_model2);
        return results;
   }

    
    /**
     * Builds and trains a learner for one of the five model codes, with nClusters components and
     * multiStartIt restarts. An unknown code prints a message and ends the JVM instead of
     * returning null. The EM_TAN case trains through buildClassifier on TAN_EM, and EM_BNET uses
     * the EMA_TAN class with its multiStart_EM method.
     */
    public Classifies learnClusteringModel(int typeOfModel, Instances unsupervisedDataset) throws Exception {
        Classifies model = null;
        TAN_EM auxModel3;
        EMA_TAN auxModel4,  auxModel5;
        NaiveBayesMultinomial auxModel1;
        NaiveBayesMultinomial auxModel2;
        
        switch(typeOfModel) {
        case EM_NB:
            auxModel1 = new NaiveBayesMultinomial(nClusters);
            auxModel1.setMultiStartIterations(multiStartIt);
            auxModel1.setLearningMethod(NaiveBayesMultinomial.multiStart_EM);
            auxModel1.buildClusterer(unsupervisedDataset);
            model = auxModel1;
            break;
           case EMA_NB:
            auxModel2 = new NaiveBayesMultinomial(nClusters);
            auxModel2.setMultiStartIterations(multiStartIt);
            auxModel2.setLearningMethod(NaiveBayesMultinomial.multiStart_EMA_BC);
            auxModel2.buildClusterer(unsupervisedDataset);
            model = auxModel2;
            break;
            
       case EM_TAN: 
           auxModel3 = new TAN_EM(nClusters);
           auxModel3.setMultiStartIterations(multiStartIt);
           auxModel3.setLearningMethod(TAN_EM.multiStart_EM);
           auxModel3.buildClassifier(unsupervisedDataset);
           model = auxModel3; 
           break;
       case EMA_TAN:
           auxModel4 = new EMA_TAN(nClusters);
           auxModel4.setMultiStartIterations(multiStartIt);
           auxModel4.setLearningMethod(weka.clusterers.EMA_TAN.multiStart_EMA_BC);
           auxModel4.buildClusterer(unsupervisedDataset);
           model = auxModel4;  
           break;
       case EM_BNET: 
           auxModel5 = new EMA_TAN(nClusters);
           auxModel5.setMultiStartIterations(multiStartIt);
           auxModel5.setLearningMethod(weka.clusterers.EMA_TAN.multiStart_EM);
           auxModel5.buildClusterer(unsupervisedDataset);
            model = auxModel5;
           break;
        default: 
            System.out.println("Type of model to be compared not valid");
            System.exit(-1);
        }
        
        return model;
    }
    
    
    /**
     * Produces the one-line summary of settings that main writes as a %% header in both output
     * files; each nSamples size is listed inside braces and followed by a comma.
     */
    public String parameters2String() {
        String line;
        String numCasos;
      
        line = "model1 = " + model1 + "; model2 = " + model2 + "; net2Sample = " + net2Sample;
        line += "; nNetworks = " + nNetworks;  
        line += "; nNodes = " + nNodes;
        line += "; nMaxCardinality = " + nMaxCardinality;
        line += "; nClusters = " + nClusters;
        line += "maxParents = " + nMaxParents;
            
        numCasos = "{";
        for (int iDataset  = 0; iDataset  < nSamples.length; iDataset++ ) {
            numCasos += nSamples[iDataset] + ",";
                       }
        numCasos += "}";
        line += "; numCasos = " + numCasos;
        
        return line;
    }
    
    
    /**
     * Parses Weka-style options of the form -name value with Utils.getOption, which returns an
     * empty string for an absent option. For the required options an empty value fails the name
     * match or Integer.parseInt. Every exception is caught below, printed and turned into
     * System.exit(-1), so model1, model2, net2Sample, nNetworks, nNodes, nMaxCardinality,
     * nClusters and nSamples must all be given. p_independentOfC, p_ofForest, maxParents and
     * fileTableOut are read only when present.
     */
    public void readParameters(String[] parameters) {
    	String aux;
        

        try {
            
            // Read the model
           
            aux = Utils.getOption("model1",parameters);
            
            if (aux.equalsIgnoreCase("EM_NB") ) model1 = CompararModelos.EM_NB;
            else 
            if (aux.equalsIgnoreCase("EMA_NB")) model1 = CompararModelos.EMA_NB;
            else 
            if (aux.equalsIgnoreCase("EM_TAN")) model1 = CompararModelos.EM_TAN;
            else 
            if (aux.equalsIgnoreCase("EMA_TAN")) model1 = CompararModelos.EMA_TAN;
            else 
            if (aux.equalsIgnoreCase("EM_BNET")) model1 = CompararModelos.EM_BNET;
            else
            throw new Exception("The type of model1 parameter is not valid");
                       
            System.out.println("model1 = " + model1);
            
            aux = Utils.getOption("model2", parameters);
            if (aux.equalsIgnoreCase("EM_NB") ) model2 = CompararModelos.EM_NB;
            else 
            if (aux.equalsIgnoreCase("EMA_NB")) model2 = CompararModelos.EMA_NB;
            else 
            if (aux.equalsIgnoreCase("EM_TAN")) model2 = CompararModelos.EM_TAN;
            else 
            if (aux.equalsIgnoreCase("EMA_TAN")) model2 = CompararModelos.EMA_TAN;
            else 
            if (aux.equalsIgnoreCase("EM_BNET")) model2 = CompararModelos.EM_BNET;
            else 
            throw new Exception("The type of the model2 parameter is not valid");
            
            System.out.println("model2 = " + model2);
            
            
            
            // Leo el tipo de distribucion a probar
           aux = Utils.getOption("net2Sample",parameters);
            // The eight network names map to codes 0 to 7 in this order; only the odd codes 1, 3,
            // 5 and 7 read p_independentOfC below.
            if (aux.equalsIgnoreCase("NB") )    net2Sample = 0;
            else 
            if (aux.equalsIgnoreCase("SNB")) net2Sample = 1;
            else 
            if (aux.equalsIgnoreCase("TAN")) net2Sample = 2;
            else 
            if (aux.equalsIgnoreCase("STAN")) net2Sample = 3;
            else 
            if (aux.equalsIgnoreCase("FAN")) net2Sample = 4;
            else 
            if (aux.equalsIgnoreCase("SFAN")) net2Sample = 5;
            else 
            if (aux.equalsIgnoreCase("BNET")) net2Sample = 6;
            else 
            if (aux.equalsIgnoreCase("SBNET")) net2Sample = 7;
            else
            throw new Exception("The type of net2Sample parameter is not valid");
                       
            System.out.println("net2Sample = " + net2Sample);
            
            
             //Num track of networks
            nNetworks = Integer.parseInt(Utils.getOption("nNetworks", parameters));
            System.out.println("nNetworks = " + nNetworks);
            
             //Num of nodes
            nNodes = Integer.parseInt(Utils.getOption("nNodes", parameters));
            System.out.println("nNodes = " + nNodes);
            
            //Num of maximum cardinality
            nMaxCardinality = Integer.parseInt(Utils.getOption("nMaxCardinality", parameters));
                       
            System.out.println("nMaxCardinality = " + nMaxCardinality);
            
          
            nClusters = Integer.parseInt(Utils.getOption("nClusters", parameters));
                       
            System.out.println("nClusters = " + nClusters);
                       
            // nSamples comes as a bracketed list such as {100,500}. The first and last characters
            // are dropped, commas are counted to size the array, and each token is parsed, giving
            // [100,500]. An empty list {} leaves an empty string and an array of size 1, so
            // nextToken throws and the catch ends the run. A space next to a number makes parseInt
            // fail in the same way, since only commas split tokens.
            String samples = Utils.getOption("nSamples", parameters);
            samples = samples.substring(1,samples.length()-1);
            int noOfDB2Sample = 1;
            for (int i = 0; i<samples.length(); i++) {
                if (samples.charAt(i) == ',')
                    noOfDB2Sample++;
            }
            nSamples = new int[noOfDB2Sample];
            StringTokenizer st = new StringTokenizer(samples,",");
            for (int i = 0; i<nSamples.length; i++) {
                nSamples[i] = Integer.parseInt(st.nextToken());                
            }
            System.out.println("nSamples parameter read");
                       
            
            // Left empty when the option is absent; it is used only when results are written after
            // all runs.
            fileOut = Utils.getOption("fileOut", parameters);
                       
            
            // Leo alguno de los parametros posibles en funcion de la red
                       
            if ((net2Sample == 1 || net2Sample == 3 || 
                    net2Sample == 5 || net2Sample == 7) &&
               (Utils.getOptionPos("p_independentOfC", parameters) >= 0)) {
                p_independentOfC = Double.parseDouble(Utils.getOption("p_independentOfC", parameters));
                System.out.println("p_independentOfC = " + p_independentOfC);
            }
            // Each optional value is parsed only when the chosen network code uses it and the
            // option is present; otherwise the constructor default stays.
            if ((net2Sample == 4 || net2Sample == 5) &&  (Utils.getOptionPos("p_ofForest", parameters) >= 0)) { 
                p_ofForest = Double.parseDouble(Utils.getOption("p_ofForest", parameters));
                System.out.println("p_ofForest = " + p_ofForest);
                       }
            
            
            if ((net2Sample == 6 || net2Sample == 7) && (Utils.getOptionPos("maxParents",parameters) >= 0)) {
                nMaxParents = Integer.parseInt(Utils.getOption("maxParents", parameters));
                System.out.println("maxParents = " + nMaxParents);
            }
                      
            
            // fileTableOut stays null when absent, which turns off the table output in main and
            // writeResults.
            if (Utils.getOptionPos("fileTableOut", parameters) >= 0) {
                fileTableOut = Utils.getOption("fileTableOut", parameters);
            }
            
      } catch (Exception e) {
            System.out.println(e.getMessage());
            System.out.println("ERROR: Wrong parameter configuration");
            System.exit(-1);
        }
    }
    
     /**
      * Returns a copy of the data without the class attribute, made by passing every instance
      * through a Remove filter set to the class index and filling the filter's output format with
      * each result. Setup and batch exceptions are printed and processing goes on, but an
      * unfinished batch ends the JVM.
      */
     private Instances removeClassAttribute(Instances dataset) {

        Remove filterRemove = new Remove(); 
        int[] indices = new int[1];
        Instances newdata = null;
        Instance processed;
        
        indices[0] = dataset.classIndex();
        filterRemove.setAttributeIndicesArray  (indices);
         
       try {	
            filterRemove.setInputFormat(dataset.stringFreeStructure());         
        } catch (Exception e) {
            System.out.println("Error configuring the remove filter !!");
            System.out.print(e.toString());
        }
        
        for (int i = 0; i<dataset.numInstances(); i++) 	
            filterRemove.input(dataset.instance(i));
            
        try {
            if (!filterRemove.batchFinished()) {
                System.out.println("Filter hasn't correctly finished. Aborting !!");
                System.exit(-1);
            }
        } catch (Exception e) {
            System.out.println("Error filtering the data !!");
            System.out.print(e.toString());
        }
         
        newdata = filterRemove.getOutputFormat();   
        while((processed = filterRemove.output()) != null)
            newdata.add(processed);

        return newdata;
     
     } 
     
     /**
      * Records each instance's class value, cast to int, as its true cluster, then stores the
      * class-free copy in dataset. Both fields are overwritten on every call, and main uses them
      * to learn and compare. A missing class value is NaN, which the int cast turns into 0.
      */
     public void setDataset(Instances dataset) {
        Enumeration  enumInst;
        Instance inst;
        int classVal; 
        int iInst;
         
        clusterMembership = new int[dataset.numInstances()];
        
                iInst = 0;
                enumInst = dataset.enumerateInstances();
                while (enumInst.hasMoreElements()) {
                        inst = (Instance) enumInst.nextElement();
                        classVal = (int) inst.classValue();
                        clusterMembership[iInst] = classVal;
                        iInst++;
                }
                this.dataset = removeClassAttribute(dataset);
    }      
    
     /**
      * Overwrites fileOut with one line per network holding one comma-separated error per dataset
      * size, first every model1 line and then every model2 line. The arrays are indexed
      * [dataset][network], and errorModel1[0] gives the network count, so at least one dataset row
      * is needed. When fileTableOut is set, one row of W/D/L triples joined by " & " is appended,
      * and WDL must have nSamples.length rows.
      */
     public void writeResults(double[][] errorModel1, double[][] errorModel2, int[][] WDL) throws Exception {
	FileWriter      fo  ;
	PrintWriter     p   ;
         int nNetworks;

 
        fo = new FileWriter(fileOut);
        p = new PrintWriter(fo,true);
        
        // Write model 1
        nNetworks = errorModel1[0].length;
        for (int iNetwork = 0; iNetwork<nNetworks; iNetwork++) {
	   for (int iDataset = 0; iDataset<errorModel1.length - 1; iDataset++) 
	        p.print(errorModel1[iDataset][iNetwork] + ",");
            p.println(errorModel1[errorModel1.length - 1][iNetwork]);
        }
        
         //Write model 2
        nNetworks = errorModel2[0].length;
        for (int iNetwork = 0; iNetwork<nNetworks; iNetwork++) {
	   for (int iDataset = 0; iDataset<errorModel2.length - 1; iDataset++) 
	        p.print(errorModel2[iDataset][iNetwork] + ",");
            
           p.println(errorModel2[errorModel2.length - 1][iNetwork]);
        }
       
       
        p.close();
        fo.close();
        
        //Writing results in a table that can be included in a Latex file 
         // Each line of the table compare the WDL (Win Draw Lost) for a set of networks in different problems
                
        if (fileTableOut != null) {
            fo = new FileWriter(fileTableOut, true);
            p = new PrintWriter(fo,true);

            for (int iDataset = 0; iDataset<nSamples.length - 1; iDataset++) {
                for (int iWDL = 0; iWDL<2; iWDL++)  
                   p.print(WDL[iDataset][iWDL] + "/");
	       p.print(WDL[iDataset][2] + " & ");
             }
            
            for (int iWDL = 0; iWDL<2; iWDL++)  
                   p.print(WDL[nSamples.length-1][iWDL] + "/");
	        p.println(WDL[nSamples.length-1][2] + " \\ ");

         }
     }
     
   
     
    /**
     * Runs readParameters first, since it exits on bad options. The generator is then configured
     * once from the parsed fields, and the nested loops fill every result array before anything is
     * written.
     */
    public static void main (String args[])throws Exception {
      CompararModelos test = new CompararModelos();
      RandomBayesNet randomModel;
      Classifies model1, model2;
      double[] error;
      int iNetwork;
      double[][] errorModel1; double[][] errorModel2;
      int[][] WDL;
      
      FileWriter      fw;
      PrintWriter     p;
      int iDataset;
      String line;
        
       System.out.println("Leyendo parametros");
       test.readParameters(args);
	    
       randomModel = new RandomBayesNet();
       
       // Modificamos los parametros por defecto
       randomModel.setNetworkType(test.net2Sample);
       randomModel.setNrOfNodes(test.nNodes);
       randomModel.setmaxCardinality(test.nMaxCardinality);
       randomModel.setNrOfClasses(test.nClusters);
       randomModel.setNrOfParents(test.nMaxParents);
       randomModel.setP_independentOfC(test.p_independentOfC);
       randomModel.setP_ofForest(test.p_ofForest);
       
        // Result arrays are indexed [dataset size][network]. WDL column 0 counts cases where
        // model1 had the lower error, column 1 counts ties, and column 2 counts cases where model2
        // had the lower error.
        errorModel1 = new double[test.nSamples.length][test.nNetworks]; errorModel2 = new double[test.nSamples.length][test.nNetworks];
        WDL = new int[test.nSamples.length][3];
       for ( iNetwork = 0; iNetwork<test.nNetworks; iNetwork++) {
	        System.out.println("Genero red aleatoria " + iNetwork);
	     
	     // Genero la red aleatoria
	        randomModel.generateRandomNetwork();
	    
	        // One network is generated per outer iteration, and every dataset size is sampled from
	        // that same network, so each column of the result arrays shares a network.
	        for ( iDataset  = 0; iDataset<test.nSamples.length; iDataset++) {
	            randomModel.setNrOfInstances(test.nSamples[iDataset]);
                
                    System.out.println("Genero cjto de datos de " + test.nSamples[iDataset] + " casos");
                    randomModel.generateInstances();
                
                    // Must follow generateInstances so that clusterMembership and the stripped
                    // dataset describe the fresh sample.
                    test.setDataset(randomModel.m_Instances);
                    
                    try {
                           //Aprendemos los modelos
                            System.out.println("Aprendo model 1");
                            model1 = test.learnClusteringModel(test.model1, test.dataset);
                            
                            System.out.println("Aprendo model 2");
                            model2 = test.learnClusteringModel(test.model2, test.dataset);
                                                 
                            // Y los comparamos
                            System.out.println("Comparo modelos");
                            error = test.compareModels(model1, model2, test.dataset);
            
                            // Y guardamos los errores
                            errorModel1[iDataset][iNetwork] = error[0];
                            errorModel2[iDataset][iNetwork] = error[1];
                
                           //Comparamos y actualizamos la tabla de victorias, empates y derrotas
                          if (error[0] < error[1]) 
                            WDL[iDataset][0]++;
                         else
                         if (error[1] < error[0]) 
                             WDL[iDataset][2]++;
                         else
                             WDL[iDataset][1]++;
                       
                      } catch (Exception e) {
                            System.out.println("An Error occurred when learning a model \n\t ==> Resample the dataset and learn again the models");
                            // Decrementing the index makes the for loop redo the same sample size
                            // with a newly generated dataset from the same network, and this
                            // repeats until both models learn and compare without an exception.
                            iDataset--; // Resample the dataset
                       }    
	        }
	     
	    } 
	   
	   //Terminamos de escribir los errores de la red y comparamos
	   System.out.println("Write results");
           
           //Write the errors of both models
            fw = new FileWriter(test.fileOut);
            p = new PrintWriter(fw,true);
            p.println("%% Each file represent a experiment using a dataset with different number of samples");
	    p.println("%% Columns represent different runs of the test learning networks with the same configuration: \n%% even colums show values for model1 \n%% odd colums show values for model1");
	    p.println("%% Parametros ==> " + test.parameters2String());
            
	   // Terminamos de escribir el result file
	    for ( iDataset =0; iDataset<test.nSamples.length; iDataset++) {
		// Each output row is one dataset size holding model1;model2 error pairs for each network
		// in turn, e.g. a1;b1;a2;b2 for two networks; the trailing separator is cut below.
		line = "";
                for ( iNetwork = 0; iNetwork<test.nNetworks; iNetwork++) {
		    line += errorModel1[iDataset][iNetwork] + ";" + errorModel2[iDataset][iNetwork] + ";";
                }
		line = line.substring(0,line.length()-1);
		p.println(line);
	    }
		   
	    p.close();
            fw.close();
        
	    
	   // Terminamos de escribir el resultado del test estadistico
	    if (test.fileTableOut != null) {
	    // The table file is opened in append mode, so each run adds a %% parameter line and one
	    // row of W/D/L triples. With two sizes this gives "3/1/6 & 5/0/5 " once the final "& " is
	    // cut.
	    fw = new FileWriter(test.fileTableOut, true);
            p = new PrintWriter(fw,true);

            line = "";
            for ( iDataset  = 0; iDataset<test.nSamples.length; iDataset++) {
                 line += WDL[iDataset][0] + "/" + WDL[iDataset][1] + "/" + WDL[iDataset][2] + " & ";
             }
	    p.println("%% " + test.parameters2String());
            line = line.substring(0,line.length()-2);
	    p.println(line);
		     
	    p.close();
            fw.close();
	    }
			   
    }
}
