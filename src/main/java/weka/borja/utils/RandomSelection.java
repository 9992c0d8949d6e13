/*
 * Splits a loaded ARFF dataset into a random sample and its remainder, and builds copies with
 * extra instances or one shared class label; main loads a file, draws a random sample of the
 * requested size and writes it out.
 */
package weka.borja.utils;

import java.io.FileReader;
import java.io.FileWriter;
import java.util.Enumeration;
import java.util.Random;

import weka.core.Instance;
import weka.core.Instances;

public class RandomSelection{
	private Instances dataset;

	public RandomSelection(Instances pDataBase){
		dataset=pDataBase;
	}

	/**
	 * Returns the first pSize instances of a shuffled copy and the rest, e.g. 10 instances with
	 * pSize 4 give parts of 4 and 6; when pSize covers the whole dataset, part 0 holds every
	 * instance and part 1 is null.
	 */
	public Instances[] randomSubdivision(int pSize){
		Instances result[] = new Instances[2];

		if (pSize>=dataset.numInstances()){
			result[0] = new Instances(dataset,0,dataset.numInstances());
			result[1] = null;
			return result;
		}
		Instances datasetCopy = new Instances(dataset);
		// The Random is unseeded, so every call draws a different split.
		datasetCopy.randomize(new Random());

		result[0] = new Instances(datasetCopy,0,pSize);
		result[1] = new Instances(datasetCopy,pSize,(dataset.numInstances()-pSize));

		return result;
	}

	public Instances addInstances(Instances toAdd){
		Instances result = new Instances(dataset);
		Enumeration listOfInstances = toAdd.enumerateInstances();

		while (listOfInstances.hasMoreElements()){
			result.add((Instance)listOfInstances.nextElement());
		}//while

		return result;
	}//method

	/**
	 * Needs a class index set on the dataset, since every instance gets this label as its class
	 * value.
	 */
	public Instances changeLabelsTo(double label){
		Instances result = new Instances(dataset);
		Instance currentInstance = null;
		Enumeration listOfInstances = result.enumerateInstances();

		while (listOfInstances.hasMoreElements()){
			currentInstance = (Instance)listOfInstances.nextElement();

			currentInstance.setClassValue(label);
		}//while

		return result;
	}//method


	public static void main(String[] args)throws Exception{
		String nameIn = "";
		String nameOut = "";
		int nCases = 0;

		try{
			nameIn = args[0];
			// The output file is the third argument and the sample size the second; only part 0 of
			// the split is written.
			nameOut = args[2];
			nCases = Integer.parseInt(args[1]);
		}catch(Exception e){
			System.out.println("Error: Usar randomSelection fileIn.arff fileOut.arff");
			System.exit(-1);
		}

		FileReader fr = new FileReader(args[0]);
		Instances data = new Instances(fr);
		fr.close();

		RandomSelection rs = new RandomSelection(data);
		Instances[] ins = rs.randomSubdivision(nCases);

		FileWriter fw = new FileWriter(nameOut);
		fw.write(ins[0].toString());
		fw.close();
	}
}
