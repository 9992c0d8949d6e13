/*
 * Runs a ten-fold cross-validation of a BayesNet with a fixed naive Bayes structure and a verbose
 * TMEstimator on one discretized ARFF file, then prints the accuracy with its deviation and the
 * confusion matrix.
 */
package weka.classifiers.bayes;

import java.io.FileReader;
import java.util.Random;

import weka.classifiers.Evaluation_Extended;
import weka.classifiers.bayes.net.estimate.TMEstimator;
import weka.core.Instances;

public class Test {
	
	public static void main (String args[]) throws Exception {
		
		FileReader fr = new FileReader("/home/someuser/investigacion/BasesDeDatos/BD_Multinomiales/Weka/glass1_disc.arff");
		Instances data = new Instances(fr);
		fr.close();
		data.setClassIndex(data.numAttributes()-1);
		
		BayesNet bnet = new BayesNet();
		weka.classifiers.bayes.net.search.fixed.NaiveBayes nb = new weka.classifiers.bayes.net.search.fixed.NaiveBayes();
		bnet.setSearchAlgorithm( nb );
		TMEstimator tm = new TMEstimator();
		tm.setVerbose(true);
		bnet.setEstimator(tm);
		
		Evaluation_Extended ev = new Evaluation_Extended(data);
		// The Random is unseeded, so fold assignment and the printed figures change from run to
		// run.
		ev.crossValidateModel(bnet, data, 10, new Random());
		
		System.out.println(ev.pctCorrect() + " +- "+ ev.standardDeviation());
		
		System.out.println("Confusion Matrix:");
		// Each matrix row is printed on its own line, cells separated by tabs.
		double[][] confusionMatrix = ev.confusionMatrix();
		for (int i = 0; i<confusionMatrix.length; i++){
			for (int j = 0; j<confusionMatrix[i].length; j++){
				System.out.print(confusionMatrix[i][j]+"\t");
			}//for j
			System.out.println();
		}
		
		
	}//method main
	
}//class
