/*
 * For each ARFF file given as an argument, learns a Bayesian network classifier whose structure
 * comes from a StructuralTMTAN search, then prints each node's parents.
 */
package weka;

import java.io.FileReader;

import weka.classifiers.bayes.BayesNet;
import weka.classifiers.bayes.net.search.global.StructuralTMTAN;
import weka.core.Instances;

/**
 * 
 * Test the StructuralTM model learning algorithm.
 *
 */
public class testStructuralTM {
	public static void main (String args[]) throws Exception {
		for(int i=0;i<args.length;i++){

			// abrir fichero 
			FileReader fr = new FileReader(args[i]);
			Instances inst = new Instances(fr);
			fr.close();
			// The last attribute is taken as the class, since buildClassifier needs one set.
			inst.setClassIndex(inst.numAttributes()-1);



			System.out.println("Base de datos cargada. Aprendiendo modelo");

			// Aplicar el algoritmo
			BayesNet bn = new BayesNet();
			StructuralTMTAN stan = new StructuralTMTAN();
			bn.setSearchAlgorithm(stan);
			bn.buildClassifier(inst);
			
			System.out.println("Red obtenida con la base de datos "+ args[i]);
			// Each line reads like "X3 ->X0,X5," for node 3 with parents 0 and 5; a node without
			// parents prints only the arrow.
			for(int j=0;j<bn.getNrOfNodes();j++){
				System.out.print("X"+j+" ->");
				for(int k=0;k<bn.getNrOfParents(j);k++){
					System.out.print("X"+bn.getParent(j,k)+",");
				}

				System.out.println();
			}
		}
	}
}
