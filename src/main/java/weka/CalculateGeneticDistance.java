/*
 * Labels each row of an ARFF dataset with the cluster number read from the matching line of a
 * cluster file, and builds a copy of the data with that label as a new nominal class attribute. It
 * then trains Naive Bayes on the copy and prints a distance for each pair of clusters. The cluster
 * file needs at least one line per instance, in the same order.
 */
package weka;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Enumeration;
import java.util.StringTokenizer;

import weka.classifiers.bayes.NaiveBayes;
import weka.core.Attribute;
import weka.core.FastVector;
import weka.core.Instance;
import weka.core.Instances;

public class CalculateGeneticDistance {

	public CalculateGeneticDistance() 
		throws Exception
	{
			

	}

	
	public static void main (String[] args)
		throws Exception
	{
			
		String fileArff = args[0];
		String clusterFile = args[1];
		int nClusters = Integer.parseInt(args[2]);
		
		FileReader fr = new FileReader(fileArff);
		Instances data = new Instances(fr);
		fr.close();
		
		fr = new FileReader(clusterFile);
		BufferedReader bf = new BufferedReader(fr);
		
		//creamos una instancias nueva con el arff mas la clase que pertenece a cada una
		//1.- copiamos los atributos originales
		FastVector attInfo = new FastVector();
		// No class index is set on data yet, so every original attribute is copied in order.
		Enumeration enumAtt = data.enumerateAttributes();
      	while (enumAtt.hasMoreElements()){
			attInfo.addElement(enumAtt.nextElement()); 
      	}
	
      	//anadimos la clase de cada instancia
      	FastVector attValues = new FastVector();
      	for(int i = 0; i < nClusters; i++){
      		attValues.addElement("c" + i);
      	}
      	Attribute classAtt = new Attribute("class", attValues);
      	attInfo.addElement(classAtt);
      	
      	Instances newData = new Instances("data from ema clustering", attInfo, 0);
      	
      	Enumeration enumInst = data.enumerateInstances();
		try {
	      	while(enumInst.hasMoreElements()){
					// Only the first comma-separated token of each line is read, as an integer
					// cluster number.
					String line = bf.readLine();
					StringTokenizer tk = new StringTokenizer(line,",");
					int classVal = Integer.parseInt(tk.nextToken());
				
					Instance inst = (Instance) enumInst.nextElement();
					double[] values = inst.toDoubleArray();
					double[] newValues = new double[values.length+1];
				
					for(int i=0;i<values.length;i++){
							newValues[i]=values[i];
					}
					// The cluster number is stored as the index into the values c0..c(n-1), so a
					// token 2 stands for c2 and must be below nClusters.
					newValues[values.length]=classVal;
				
					//ahora creamos una instancia con los nuevos valores
					Instance newInst = new Instance(1.0, newValues);
					newData.add(newInst);
			}
		} finally {
			bf.close();
		}
      	
		newData.setClassIndex(newData.numAttributes()-1);
		
		
		//2.- ejecutamos Naive-Bayes
		NaiveBayes nb = new NaiveBayes();
		nb.buildClassifier (newData);
		
		// Each unordered pair is printed once; with three clusters the rows start 0.0 1.0, then
		// 0.0 2.0, then 1.0 2.0.
		for (int pop1 = 0; pop1 < nClusters; pop1++)
			for (int pop2 = pop1+1; pop2 < nClusters; pop2++)
				System.out.println((double)pop1 + "\t" + (double)pop2 + "\t" + weka.classifiers.bayes.CalculateGeneticDistance.calculateGeneticDistance(nb, pop1, pop2));
	
	}

}
