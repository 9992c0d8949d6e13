/*
 * Computes a distance between every pair of clusters from attribute value frequencies, over ten
 * clustering runs. For each run, main reads a CSV of cluster assignments, adds them to the loaded
 * data as a nominal class, trains a NaiveBayes model, and passes its class counts and per-cluster
 * value probabilities to calculateGeneticDistance. All runs go into one table, printed one row per
 * pair.
 */
package weka.classifiers.bayes;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Enumeration;
import java.util.StringTokenizer;

import weka.core.Attribute;
import weka.core.FastVector;
import weka.core.Instance;
import weka.core.Instances;
import weka.estimators.DiscreteEstimator;

public class CalculateGeneticDistance extends NaiveBayes{

	public CalculateGeneticDistance(){
		
	}
	
	/**
	 * Over the non-class attributes, num adds half the squared probability differences minus (2 -
	 * sum of squared probabilities)/(4N - 2), and den adds 1 minus the summed products, where N is
	 * the two clusters' class counts. With N = 10 and probabilities (0.6, 0.4) against (0.2, 0.8):
	 * num = 0.16 - 0.8/38 ≈ 0.139, den = 0.56, result ≈ 0.248.
	 */
	public static double calculateGeneticDistance(NaiveBayes frecuencies, int pop1, int pop2){
		Instances dataset = frecuencies.m_Instances;
		Enumeration enumAtt = dataset.enumerateAttributes();
		
		double num = 0, den = 0;
		double N = ((DiscreteEstimator)frecuencies.m_ClassDistribution).getCount(pop1) + ((DiscreteEstimator)frecuencies.m_ClassDistribution).getCount(pop2);
		for (int l = 0; l < dataset.numAttributes()-1; l++){
			Attribute att = (Attribute)enumAtt.nextElement();
			double p1_p2_2 = 0, p12_p22 = 0, p1p2 = 0;
			
			for (int u = 0; u <att.numValues(); u++){
				p1_p2_2  += Math.pow(frecuencies.m_Distributions[l][pop1].getProbability(u) - frecuencies.m_Distributions[l][pop2].getProbability(u), 2);
				p12_p22 += Math.pow(frecuencies.m_Distributions[l][pop1].getProbability(u),2) + Math.pow(frecuencies.m_Distributions[l][pop2].getProbability(u),2);
				p1p2 += frecuencies.m_Distributions[l][pop1].getProbability(u) * frecuencies.m_Distributions[l][pop2].getProbability(u);
			}//for u
			
			num += 0.5*p1_p2_2 - ((2 - p12_p22)/(4*N - 2));
			den += 1 - p1p2;
		}//for l
		
		return (num/den);
	}//method
	
	public static void main (String args[]){
		String fileArff = "", clusterFile = "";
		int nClusters = -1;
		
		try{
			fileArff = args[0];
			clusterFile = args[1];
			nClusters = Integer.parseInt(args[2]);
		}catch(Exception e){
			System.out.println("Usage: calculateGeneticDistance fileIn.arff baseNameClusteringResults.csv numClusters");
		}
		
		try{
			FileReader fr = new FileReader(fileArff);
			Instances data = new Instances(fr);
			fr.close();
			
			// One row per unordered pair, n(n-1)/2, so 4 clusters give 6 rows; columns 0 and 1
			// hold the pair and columns 2 to 11 the ten runs.
			int numComp = (int)((Math.pow(nClusters,2) - nClusters)/2);
			double[][] comparaciones = new double[numComp][12];
			
			for (int it = 1; it<=10; it++){
				//reading in the cluster results
				String name = clusterFile+"_IT"+it+".csv";
				fr = new FileReader(name);
				BufferedReader bf = new BufferedReader(fr);
				
				FastVector attInfo = new FastVector();
				// The loaded data has no class index set, so every attribute goes into the new
				// header.
				Enumeration enumAtt = data.enumerateAttributes();
				while (enumAtt.hasMoreElements()){
					attInfo.addElement( enumAtt.nextElement() );
				}
				FastVector attValues = new FastVector();
				for (int i = 0; i<nClusters; i++){
					attValues.addElement("c"+i);
				}
				Attribute classAtt = new Attribute("class", attValues);
				attInfo.addElement(classAtt);
				
				Instances newData = new Instances("data from ema clustering", attInfo, 0);
				Enumeration enumInst = data.enumerateInstances();
				try {
					while(enumInst.hasMoreElements()){
						String line = bf.readLine();
						StringTokenizer tk = new StringTokenizer(line, ",");
						// CSV lines are matched to instances by position; the leading number
						// becomes the index of value c<number> in the new class.
						int classVal = Integer.parseInt(tk.nextToken());
					
						//data is in dataset att Info order
						Instance inst = (Instance)enumInst.nextElement();
						double[] values = inst.toDoubleArray();
						double[] newValues = new double[values.length+1];
						for (int i = 0; i<values.length; i++)
							newValues[i] = values[i];
						newValues[values.length] = classVal;
					
						Instance newInst = new Instance(1.0, newValues);
						newData.add(newInst);
					}//while
				} finally {
					bf.close();
				}
				
				newData.setClassIndex(newData.numAttributes()-1);
				
				NaiveBayes nb = new NaiveBayes();
				nb.buildClassifier(newData);
				
				// Pairs come in the same order in every run, so rows line up and labels are
				// written only on the first.
				int index = 0;
				for (int pop1 = 0; pop1 < nClusters; pop1++){
					for (int pop2 = pop1+1; pop2 < nClusters; pop2++){
						//complete first two cols
						if (it == 1){
							comparaciones[index][0] = pop1;
							comparaciones[index][1] = pop2;
						}
						
						double distancia = calculateGeneticDistance(nb, pop1, pop2);
						comparaciones[index][1+it] = distancia;
						
						index++;
					}//for pop2
				}//for pop1
			}//for it
			
			for (int i = 0; i<comparaciones.length; i++){
				String linea = String.valueOf(comparaciones[i][0]);
				
				for (int j = 1; j<comparaciones[i].length; j++){
					linea = linea + "\t" + comparaciones[i][j];
				}//for j
					
				System.out.println(linea);
			}//for i
			
		}catch(Exception e){
			e.printStackTrace();
			System.err.println( e.getMessage() );
		}
		
	}//method
	
}//class
