/*
 * Loads a Bayesian network from a BIF XML file, draws five cases by forward sampling, and prints
 * them as a data set.
 */
package weka;

import java.util.Random;

import weka.classifiers.bayes.net.BIFReader;

public class Prueba {
	public static void main(String [] args) throws Exception {
		
		Random random = new Random();
		
		BIFReader bnBif1= new BIFReader();
		bnBif1= bnBif1.processFile("/home/user/BNGenerator/Att5MaxVal2MaxDegree1Bnet1.xml");
		
		// The sampled cases replace bnBif1.m_Instances, so the print below shows only these five
		// rows.
		GenerarRandomTAN.sampleBnet(bnBif1, 5, random);
		
		System.out.println("base de datos muestreada");
		System.out.println(bnBif1.m_Instances.toString());
	}
}
