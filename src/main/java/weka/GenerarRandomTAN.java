package weka;

import java.util.Random;

import weka.classifiers.bayes.BayesNet;
import weka.classifiers.bayes.net.ParentSet;
import weka.core.Attribute;
import weka.core.FastVector;
import weka.core.Instance;
import weka.core.Instances;
import weka.estimators.DiscreteEstimator;

public class GenerarRandomTAN extends BayesNet{
	private int [] attValues;
	private int numAtts;
	private Random m_rr;
	private int degreeOfExtreme;
	
	/**
	 * Constructor.
	 *
	 * @param attVals todos los valores de cada una de las variables. La última correspondiente a la clase
	 * @param degOfExt grado de "extremeness" que va a tener las probabilidades de la red
	 * */
	public GenerarRandomTAN(int[] attVals, int degOfExt) {
		// The last entry is the number of class values, and the class is always the last
		// attribute.
		attValues = attVals;
		numAtts = attValues.length;
		degreeOfExtreme = degOfExt;
		m_rr = new Random();
		//construir los atributos
		FastVector attInfo = new FastVector();
		for (int iAtt = 0; iAtt < attVals.length; iAtt++){
			FastVector values = new FastVector();
			for (int iVal = 0; iVal < attVals[iAtt]; iVal++){
				// Names follow X<index> and S<value>, e.g. {2,3} gives X0 {S0,S1} and X1
				// {S0,S1,S2}.
				String val = "S" + iVal; 
				values.addElement(val); 	
			}
			String name = "X" + iAtt;
			Attribute att = new Attribute(name,values);
			attInfo.addElement(att);
		}
		//crear las instancias
		m_Instances =  new Instances("instancias",attInfo,0);
		
		//indicar la posicion de la clase
		m_Instances.setClassIndex(numAtts - 1);			
	}
	
	/**
	 * Construir el TAN 
	 * @throws Exception
	 */
	public void buildClassifier() throws Exception { 
		buildClassifier(m_Instances); 
	}
	
	/**
	 * Construir el TAN 
	 * @param instances dataset
	 * @throws Exception
	 */
	public void buildClassifier(Instances instances) throws Exception { 
		// número de valores de la clase
		m_NumClasses = attValues[attValues.length -1];
		
		// The instances argument is not read; these three steps run in this order on m_Instances
		// and attValues from the constructor.
		initStructure();
		buildStructure();
		estimateCPTs();
	}
	
	/**
	 * Iniciar los conjuntos de padres
	 */
	public void initStructure() throws Exception { 
	    int nAttribute = 0;  	

	    m_ParentSets = new ParentSet[numAtts]; 	      
	    for (int iAttribute = 0; iAttribute < numAtts; iAttribute++) 
	    {
	      // Capacity is one parent for the first attribute, two (class and previous attribute) for
	      // the others, and none for the class.
	      int nParents = 1;
	      if (iAttribute > 0) {
	    	  nParents++;		
	      }
	      //la clase no tiene padres
	      if(iAttribute==m_Instances.classIndex()){
	    	  nParents=0;
	      }
	      m_ParentSets[iAttribute] = new ParentSet(nParents); 
	    } 
	}
	
	/**
	 * Crear la estructura TAN
	 * @throws Exception
	 */
	public void buildStructure() throws Exception { 
		//se crea un TAN donde cada variable tiene como padres la clase y la variable anterior
		//la primera variable sólo tiene como padre a la clase 
		for(int iAttribute=0;iAttribute<numAtts;iAttribute++) {
			if(iAttribute!=m_Instances.classIndex()) {
				getParentSet(iAttribute).addParent(m_Instances.classIndex(), m_Instances);
				if(iAttribute>0) {
					getParentSet(iAttribute).addParent(iAttribute-1, m_Instances);
				}
			}
		}
	}
	
	
	/**
	 * Construir las distribuciones de probabilidad aleatorias.
	 *
	 * @throws Exception
	 */
	public void estimateCPTs() throws Exception {
	    // initialize priors
	    m_Distributions = new DiscreteEstimator[numAtts][];
	    for (int iAttribute = 0; iAttribute < numAtts; iAttribute++) {
	      // One estimator per parent configuration, e.g. a 3-valued class and a 2-valued previous
	      // attribute give 6.
	      int nParents = getParentSet(iAttribute).getCardinalityOfParents();
	      m_Distributions[iAttribute] = new DiscreteEstimator[nParents]; 
	    }
	    
	    // distributions
	    for (int iAttribute = 0; iAttribute < numAtts; iAttribute++) {
	    	int nParents = getParentSet(iAttribute).getCardinalityOfParents();
	    	for (int iParent = 0; iParent < nParents; iParent++) {
	    		m_Distributions[iAttribute][iParent] = new DiscreteEstimator(attValues[iAttribute], 0.0);
	    		for (int iVal = 0; iVal < attValues[iAttribute]; iVal++){
	    			 // Each weight is u^degreeOfExtreme with u uniform in [0,1); e.g. u = 0.5 with
	    			 // degree 3 gives 0.125, so larger degrees push most weights toward zero and
	    			 // the distributions get more extreme.
	    			 double random = Math.pow(m_rr.nextDouble(),degreeOfExtreme);
	    			 m_Distributions[iAttribute][iParent].addValue(iVal, random);
	    		}
	    	} 
	    }
	}
	
	/**
	 * Muestrear casos de la red (muestreo hacia delante).
	 *
	 * @param numSamples número de casos a generar
	 * @param random generador de números aleatorios
	 */
	public void sampleBnet(int numSamples, Random random) {
		sampleBnet(this, numSamples, random);
	}
	
	/**
	 * Muestrear numSamples casos completos de una red bayesiana por muestreo hacia
	 * delante (los padres antes que los hijos). bnet.m_Instances se sustituye por un
	 * conjunto de datos nuevo, con la misma cabecera, que contiene exactamente esos casos.
	 *
	 * @param bnet red bayesiana (estructura y tablas de probabilidad)
	 * @param numSamples número de casos a generar
	 * @param random generador de números aleatorios
	 */
	public static void sampleBnet(BayesNet bnet, int numSamples, Random random) {
		int nAtts = bnet.m_Instances.numAttributes();
		//orden de muestreo: cada variable después de todos sus padres
		int[] order = new int[nAtts];
		boolean[] done = new boolean[nAtts];
		for (int iPos = 0; iPos < nAtts; iPos++) {
			for (int iAtt = 0; iAtt < nAtts; iAtt++) {
				boolean ready = !done[iAtt];
				for (int iParent = 0; ready && iParent < bnet.getParentSet(iAtt).getNrOfParents(); iParent++) {
					ready = done[bnet.getParentSet(iAtt).getParent(iParent)];
				}
				if (ready) {
					order[iPos] = iAtt;
					done[iAtt] = true;
					break;
				}
			}
		}
		Instances data = new Instances(bnet.m_Instances, numSamples);
		for (int iSample = 0; iSample < numSamples; iSample++) {
			double[] values = new double[nAtts];
			for (int iPos = 0; iPos < nAtts; iPos++) {
				int iAtt = order[iPos];
				//configuración de los padres
				int iCPT = 0;
				for (int iParent = 0; iParent < bnet.getParentSet(iAtt).getNrOfParents(); iParent++) {
					int nParent = bnet.getParentSet(iAtt).getParent(iParent);
					iCPT = iCPT * data.attribute(nParent).numValues() + (int) values[nParent];
				}
				double u = random.nextDouble();
				int nValues = data.attribute(iAtt).numValues();
				int iVal = 0;
				double prob = bnet.m_Distributions[iAtt][iCPT].getProbability(iVal);
				while (iVal < nValues - 1 && u >= prob) {
					iVal++;
					prob += bnet.m_Distributions[iAtt][iCPT].getProbability(iVal);
				}
				values[iAtt] = iVal;
			}
			data.add(new Instance(1.0, values));
		}
		bnet.m_Instances = data;
	}
	
	public static void main(String[] args) {
		// Nine variables; the last one, with three values, is the class.
		int[] values = {2,3,2,3,2,3,3,3,2}; 
		GenerarRandomTAN tan = new GenerarRandomTAN(values,3);
		try {
			tan.buildClassifier();
		} catch (Exception e) {
			System.out.println("lanzada excepcion al crear el TAN aleatorio");
		}
		tan.sampleBnet(100, new Random());
		Instances inst = tan.m_Instances;
		int aa = 0;
	}
}
