package weka;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;

import weka.classifiers.bayes.BayesNet;
import weka.classifiers.bayes.net.estimate.OptimizedSimpleEstimator;
import weka.classifiers.bayes.net.search.fixed.FromFile;
import weka.classifiers.bayes.net.search.fixed.StructureFromLinksMatrix;
import weka.classifiers.bayes.net.search.local.K2;
import weka.classifiers.bayes.net.search.local.LocalScoreSearchAlgorithm;
import weka.classifiers.bayes.net.search.local.Scoreable;
import weka.core.FastVector;
import weka.core.Instance;
import weka.core.Instances;
import weka.core.SelectedTag;

public class BoostrapBnet {

	int m_models = 30;
	String m_pathOut;
	/**
	 * This default of 30 stays in force only when the single-argument constructor is used, since
	 * that constructor never sets it.
	 */
	double m_threshold = 30;
	public BoostrapBnet(int nModels, String pathOut, double threshold)
	{
		m_models = nModels;
		m_pathOut = pathOut;
		// The threshold is stored as a count of models, not a fraction: with 30 models and a
		// threshold of 0.6, an arc must appear in 18 of them.
		m_threshold = threshold*nModels;
	}

	
	public BoostrapBnet(String pathOut)
	{
		m_pathOut = pathOut;
	}

	
	public static BayesNet learnModel (Instances inst)
		throws Exception
	{
		Random random = new Random();
		inst.resample(random);

		BayesNet bnet = new BayesNet();
		K2 k2 = new K2();
		k2.setMaxNrOfParents( 5 );
		k2.setInitAsNaiveBayes(false);
		k2.setMarkovBlanketClassifier(false);
		k2.setScoreType(new SelectedTag( Scoreable.MDL, LocalScoreSearchAlgorithm.TAGS_SCORE_TYPE ));
		bnet.setSearchAlgorithm(k2);
		bnet.setEstimator(new OptimizedSimpleEstimator());
		// The structure must exist before the CPTs are initialized. Callers of this method read
		// only the structure and the BIF output.
		bnet.m_Instances= new Instances(inst); 										//inicializamos
   		bnet.initStructure(); 		//inicializamos la estructura
		bnet.buildStructure();   //esto hace falta??
		bnet.initCPTs();
		
		return bnet;
	}	

	
	
	
	
	/**
	 * Learns m_models networks on bootstrap resamples and writes each one to a BIF file. It counts
	 * how often each parent→child arc appears, then builds the final network from the arcs whose
	 * count passes m_threshold.
	 */
	public BayesNet ObtainBoostrapModel(Instances inst)
		throws Exception
	{
		Random rand = new Random();
		
		// links[parent][child] counts arcs across the models. It is indexed by attribute position,
		// so every model must share the attribute order of inst.
		int [][] links = new int [inst.numAttributes()][inst.numAttributes()];
					
		for(int i=0;i<m_models;i++){
			//remuestreo sobre los datos
			Instances newInst=inst.resample(rand);
			//obtenemos el modelo
			BayesNet bn = learnModel(newInst);
			
			//imprimimos el modelo a un fichero
			String fname = "boostrapModel_iteration" + i + ".biff";
			// The file name is appended directly to m_pathOut, so the path must end with a
			// separator. Existing files with the same name are overwritten.
			FileWriter fw = new FileWriter(m_pathOut + fname);
			PrintWriter p = new PrintWriter(fw,true);     
			p.println(bn.toXMLBIF03());         
			p.close();                                                          
			fw.close();
			
			//calculamos las conexiones de este modelo y lo almacenamos en matriz 'links'
			for (int iNode = 0; iNode < bn.getNrOfNodes(); iNode++) {
					for (int iParent = 0; iParent < bn.getNrOfParents(iNode); iParent++) {
						// The row is the parent index and the column is the child index.
						links[bn.getParent(iNode, iParent)][iNode]++;
					}
				}
				
			System.out.println("Aprendido modelo " + i + "/" + m_models);			
		}//end-for
		
		//creamos la red a partir de la matriz de conexiones
		BayesNet bn = new BayesNet();
		// m_threshold is compared against the raw counts in links, which is why the constructor
		// scaled it by the number of models.
		bn.setSearchAlgorithm(new StructureFromLinksMatrix(links,m_threshold));
   		bn.setEstimator(new OptimizedSimpleEstimator());
        // The final CPTs are estimated on the full data set, not on a resample.
        bn.buildClassifier(inst);
        return bn;
	}//end-method ObtainBoostrapModel



	/**
	 * Rebuilds the same arc counts from BIF files written earlier under basePath, numbered
	 * 0..numFiles-1. m_threshold was scaled by m_models, so numFiles should equal m_models for the
	 * threshold to keep the same meaning.
	 */
	public BayesNet ObtainBoostrapModel_fromFiles(Instances inst,String basePath,int numFiles)
		throws Exception
	{
		int [][] links = new int [inst.numAttributes()][inst.numAttributes()];
					
		for(int i=0;i<numFiles;i++){
			
			String fname = basePath + "boostrapModel_iteration" + i + ".biff";
			//obtenemos el modelo
			BayesNet bn = new BayesNet();
			FromFile  structure = new FromFile ();
				structure.setBIFFile(fname);
				bn.setSearchAlgorithm(structure);
			bn.setEstimator(new OptimizedSimpleEstimator());
			bn.m_Instances= new Instances(inst); 										//inicializamos
	   		bn.initStructure(); 		//inicializamos la estructura
			bn.buildStructure();   //esto hace falta??
			bn.initCPTs();
			
			//calculamos las conexiones de este modelo y lo almacenamos en matriz 'links'
			for (int iNode = 0; iNode < bn.getNrOfNodes(); iNode++) {
					for (int iParent = 0; iParent < bn.getNrOfParents(iNode); iParent++) {
						links[bn.getParent(iNode, iParent)][iNode]++;
					}
				}
				
			// The progress total shown is m_models, not numFiles.
			System.out.println("Recuperado el modelo " + i + "/" + m_models);			
		}//end-for
		
		//creamos la red a partir de la matriz de conexiones
		BayesNet bn = new BayesNet();
		bn.setSearchAlgorithm(new StructureFromLinksMatrix(links,m_threshold));
   		bn.setEstimator(new OptimizedSimpleEstimator());
        bn.buildClassifier(inst);
        return bn;
	}//end-method ObtainBoostrapModel_fromFiles



	
	/**
	 * Sums log P(value | parents) over every attribute. Instance values are used as nominal
	 * indices in the attribute order of bayesNet.m_Instances. A zero probability makes the result
	 * negative infinity.
	 */
	public double LogLikelihood(BayesNet bayesNet, Instance instance)	throws Exception {
		
		Instances instances = bayesNet.m_Instances;
		int nNumClasses = instances.numClasses();
		int iClass = (int) instance.classValue();
		double logfP = 0;
			
		for (int iAttribute = 0; iAttribute < instances.numAttributes(); iAttribute++) {
			double iCPT = 0;
			
			// iCPT is the mixed-radix index of the parent configuration, taken in parent order.
			// For example, parents with 3 and 2 values, holding values 2 and 1, give 2*2+1 = 5.
			for (int iParent = 0; iParent < bayesNet.getParentSet(iAttribute).getNrOfParents(); iParent++) {
					int	nParent = bayesNet.getParentSet(iAttribute).getParent(iParent);
					if (nParent == instances.classIndex()) {
						iCPT = iCPT * nNumClasses + iClass;
					} else {
						iCPT = iCPT * instances.attribute(nParent).numValues() + instance.value(nParent);
					}
				}
				
				if (iAttribute == instances.classIndex()) {
					logfP += Math.log(bayesNet.m_Distributions[iAttribute][(int) iCPT].getProbability(iClass));
				} else {
					logfP += Math.log(bayesNet.m_Distributions[iAttribute][(int) iCPT].getProbability(instance.value(iAttribute)));
				}
		}
		
		return logfP;
	}
	
	
	/**
	 * The last 23 attributes are 0/1 labels, and bayesNet[i] scores label i. Only labels equal to
	 * 1 contribute, so an instance with no positive label scores 0.
	 */
	public double LogLikelihood(BayesNet[] bayesNet, Instance instance) throws Exception
	{
		
		int nNumClasses = 23;
		int numAtts = instance.numAttributes();
		int firstClass = numAtts - nNumClasses; //OJO: harcoded!!
				
		//Obtenemos una instancia sin clase para poder evaluarla luego contra distintas clases
		Instance singleInst = new Instance(instance);
		for(int i=numAtts-1;i>firstClass;i--){
			singleInst.deleteAttributeAt(i);
		}

		//para cada atributo clase
		double logfP = 0;
		for(int i=0;i<nNumClasses;i++){
			
			int classIndx = firstClass+i;
			double classVal = instance.value(classIndx);
							
			//si el atributo clase es true
			if(classVal==1){
				//Establecemos el singleInst debe ser clasificado como i-esima clase
				singleInst.setValue(firstClass,classVal);
				//igualamos el dataset
				singleInst.setDataset(bayesNet[i].m_Instances);
				logfP += LogLikelihood(bayesNet[i],singleInst);
			}
		}//end-for-i
	
		return logfP;
	}//end method LogLikelihood
	 

	/**
	 * Weights value i by 2^i. For 0/1 values every combination gets its own code, for example
	 * {1,0,1} gives 1+4 = 5. Other values can collide: {2,0} and {0,1} both give 2.
	 */
	public double getHashCode(double[] vals){
		double h = 0;
		for(int i=0;i<vals.length;i++){
			h += Math.pow(2,i)*vals[i];
		}
		return h;
	}//end-method



	
	

	
/**
 * For each distinct label combination, relabels every instance with it, scores all of them, sorts
 * the scores ascending, and takes the rank of the instances that truly carry that combination.
 * Returns the mean rank, where N-1 is the best. With no instances, tot is 0 and the result is NaN.
 */
public double evaluate(BayesNet model, Instances instances) throws Exception{
		int tot=0;
		// This must match the 23 labels that LogLikelihood(BayesNet[], Instance) assumes.
		int numClasses = 23;
		int N = instances.numInstances();
		int firstClassIndex = instances.numAttributes()-numClasses;
		double scores[];

		double meanPosition=0;
		FastVector difClass = new FastVector();
		FastVector difClassCodes = new FastVector();
		Instance instance;
		Enumeration instEnum=instances.enumerateInstances();
		Hashtable difClasses = new Hashtable();
		double[] classValues;		
		
		for(int i=0;i<N;i++){
			instance=(Instance)instEnum.nextElement();
			classValues = new double[numClasses];
			for(int j=0;j<numClasses;j++){
				classValues[j]=instance.value(firstClassIndex+j);
			}
				
			Double key=new Double(getHashCode(classValues));
			
			// contains compares Double values with equals, so this is a linear scan for each
			// instance.
			if(!difClassCodes.contains(key)){
					difClassCodes.addElement(key);
					difClass.addElement(classValues);
			}
		}//end-for-i
		
		System.out.println("numero total de clases = " + difClassCodes.size());
		Enumeration classEnum = difClass.elements();
		
		for(int i=0;i<difClass.size();i++){
			classValues = (double[]) classEnum.nextElement();
						
			scores = new double[N];
			instEnum=instances.enumerateInstances();
			Instance instance_copy;
			FastVector equalClass_Scores = new FastVector();
			System.out.println("clase " + i);
			int numEquals=0;
			boolean totEquals=false;
			
			for(int j=0;j<N;j++){
				//obtenemos la instancia
				instance = (Instance)instEnum.nextElement();
				//realizamos una copia de esta instancias para cambiar sus atributos clase (posteriormente hemos de modificar los atributos clase de la instance)
				instance_copy=(Instance) instance.copy();
				
				//comparamos los atributos clase de la instancia con classValues y modificamos la instancia en consecuencia
				boolean isEquals = true;
				for(int k=firstClassIndex;k<instance_copy.numAttributes();k++){
					if(instance_copy.value(k)!=classValues[k-firstClassIndex]){
						//como existe alguna diferencia, la establecemos a classValues
						isEquals=false;
						instance_copy.setValue(k,classValues[k-firstClassIndex]);	
					}
				}
			
				
				//obtenemos el valor de log(P(i)) de la instancia para el modelo correspondiente a la clase i(*Nota*: en este caso calculamos la verosimilitud (Likelihood) en vez de la probabilidad) 
				scores[j]=LogLikelihood(model,instance_copy);
				//si la instancia pertenece a la clase i-esima, guardamos su score en este array
				if(isEquals){					
					equalClass_Scores.addElement(new Double(scores[j]));
				}//end-if
				
			}//end-for-j

			// After sorting, index j no longer refers to instance j. That is why matching scores
			// are kept separately in equalClass_Scores.
			Arrays.sort(scores);
			
			//para cada valor de equalClass_Scores obtenemos su posicion en scores
			Enumeration scoresEnum=equalClass_Scores.elements();
			for(int iEqualClass=0;iEqualClass<equalClass_Scores.size();iEqualClass++){
				double score = ((Double)scoresEnum.nextElement()).doubleValue();
				// The score is always present, because it came from scores. With ties,
				// binarySearch may return any of the equal positions.
				int position = Arrays.binarySearch(scores,score);
				meanPosition+=position;
				tot++;
			}
		}//end-for-i
		
		// Each instance matches exactly its own combination, so tot equals N unless two
		// combinations share a code.
		meanPosition/=tot;
		System.out.println("tot = " + tot + "   N = " + N);
		return meanPosition;
	}//end-method evaluate()	









/**
 * Same ranking as evaluate, but every instance is scored with the per-label model array.
 */
public double evaluate_Multiclass (BayesNet[] models, Instances instances) throws Exception{
		int tot=0;
		int numClasses = 23;
		int N = instances.numInstances();
		int firstClassIndex = instances.numAttributes()-numClasses;
		double scores[];

		double meanPosition=0;
		FastVector difClass = new FastVector();
		FastVector difClassCodes = new FastVector();
		Instance instance;
		Enumeration instEnum=instances.enumerateInstances();
		Hashtable difClasses = new Hashtable();
		double[] classValues;		
		
		for(int i=0;i<N;i++){
			instance=(Instance)instEnum.nextElement();
			classValues = new double[numClasses];
			for(int j=0;j<numClasses;j++){
				classValues[j]=instance.value(firstClassIndex+j);
			}
				
			Double key=new Double(getHashCode(classValues));
			
			if(!difClassCodes.contains(key)){
					difClassCodes.addElement(key);
					difClass.addElement(classValues);
			}
		}//end-for-i
		
		System.out.println("numero total de clases = " + difClassCodes.size());
		Enumeration classEnum = difClass.elements();
		
		for(int i=0;i<difClass.size();i++){
			classValues = (double[]) classEnum.nextElement();
						
			scores = new double[N];
			instEnum=instances.enumerateInstances();
			Instance instance_copy;
			FastVector equalClass_Scores = new FastVector();
			int numEquals=0;
			boolean totEquals=false;
			
			for(int j=0;j<N;j++){
				//obtenemos la instancia
				instance = (Instance)instEnum.nextElement();
				//realizamos una copia de esta instancias para cambiar sus atributos clase (posteriormente hemos de modificar los atributos clase de la instance)
				instance_copy=(Instance) instance.copy();
				
				//comparamos los atributos clase de la instancia con classValues y modificamos la instancia en consecuencia
				boolean isEquals = true;
				for(int k=firstClassIndex;k<instance_copy.numAttributes();k++){
					if(instance_copy.value(k)!=classValues[k-firstClassIndex]){
						//como existe alguna diferencia, la establecemos a classValues
						isEquals=false;
						instance_copy.setValue(k,classValues[k-firstClassIndex]);	
					}
				}
			
				
				//obtenemos el valor de log(P(i)) de la instancia para el modelo correspondiente a la clase i(*Nota*: en este caso calculamos la verosimilitud (Likelihood) en vez de la probabilidad) 
				scores[j]=LogLikelihood(models,instance_copy);
				//si la instancia pertenece a la clase i-esima, guardamos su score en este array
				if(isEquals){					
					equalClass_Scores.addElement(new Double(scores[j]));
				}//end-if
				
			}//end-for-j

			Arrays.sort(scores);
			
			//para cada valor de equalClass_Scores obtenemos su posicion en scores
			Enumeration scoresEnum=equalClass_Scores.elements();
			for(int iEqualClass=0;iEqualClass<equalClass_Scores.size();iEqualClass++){
				double score = ((Double)scoresEnum.nextElement()).doubleValue();
				int position = Arrays.binarySearch(scores,score);
				meanPosition+=position;
				tot++;
			}
		}//end-for-i
		
		meanPosition/=tot;
		System.out.println("tot = " + tot + "   N = " + N);
		return meanPosition;
	}//end-method evaluate_multiclass()
	

	
	
	
	/**
	 * Arguments: the number of models and an integer percentage. For example, "30 60" gives a
	 * threshold of 0.6, so 18 of the 30 models.
	 */
	public static void main (String[] args)
		throws Exception
	{
		int nModelos = Integer.parseInt(args[0]);
		int t = Integer.parseInt(args[1]);
		double threshold = t/100.0;
		
		BoostrapBnet boostrapBnet = new BoostrapBnet(nModelos,"/home/user/AprendizajeRedesBayesianas/boostrapMDL/",threshold);
		FileReader fr = new FileReader("/home/user/investigacion/BasesDeDatos/datos/expresion+prediction_data/expresion+prediction_dataDiscrete_NoGenID/datosMulticlase_sinSecuenciasDiscrete_FilterChi2_simplified.arff");
		Instances inst = new Instances(fr);
		// LogLikelihood relies on classIndex, here the last attribute.
		inst.setClassIndex(inst.numAttributes()-1);
		
		fr.close();
		
		System.out.println("Base de datos leida");
		
		BayesNet bn = boostrapBnet.ObtainBoostrapModel(inst);
		
		//imprimimos a un fichero
		String fname = "/home/user/AprendizajeRedesBayesianas/boostrapMDL/Final_BoostrapModel.biff";
		// If writing the final model fails, only a message is printed, and evaluation still runs.
		try{
		FileWriter fw = new FileWriter(fname);
		PrintWriter p = new PrintWriter(fw,true);     
		p.println(bn.toXMLBIF03());         
		p.close();                                                          
		fw.close();
		}catch (Exception e){System.out.println("El modelo final no ha podido ser escrito");}		

		double score = boostrapBnet.evaluate(bn,inst);
		System.out.println("Score del modelo aprendido = " + score);
	}//end-method main
	
	

}//end-class
