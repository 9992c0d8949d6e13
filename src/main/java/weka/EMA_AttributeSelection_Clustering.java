package weka;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;

import weka.clusterers.NaiveBayesMultinomial_missing;
import weka.core.Instance;
import weka.core.Instances;
import weka.core.Utils;
import weka.filters.Filter;
import weka.filters.unsupervised.attribute.Discretize;
import weka.filters.unsupervised.attribute.Remove;

/**
 *  This class computes a clustering assignation and the probabilities of belonging to every 
 *  class according the naive bayes multinomial correspond to a data set and selects the independent attributes
 *  according the chi-square test.
 *
 */
public class EMA_AttributeSelection_Clustering {
	/**
	 * Discretization of the instances if needed.
	 */
	Filter discretization=new Discretize();
	
	/**
	 * Every numeric attribute is cut into three intervals.
	 */
	public EMA_AttributeSelection_Clustering(){
		((Discretize)discretization).setBins(3);
	}
	
	public Instances discreticeInstances(Instances dataSet) throws Exception{
		try {
			discretization.setInputFormat(dataSet.stringFreeStructure());
		}
		catch (Exception e) {
			// Setup errors are printed and processing continues with the filter as it is.
			System.out.println("Error configuring the remove filter !!");
			System.out.print(e.toString());
		}
		
		for(int i=0;i<dataSet.numInstances();i++){
			discretization.input(dataSet.instance(i));
		}
		
		try{
			// An unfinished batch ends the whole program with status -1.
			if (!discretization.batchFinished()){
				System.out.println ("Filter hasn't correctly finished. Aborting !!");
				System.exit(-1);
			}
		}
		catch (Exception e) {
			System.out.println ("Error filtering the data !!");
			System.out.print(e.toString());
		}

		// The output format is read only after batchFinished, once the filter has seen the whole
		// batch.
		Instances newData = discretization.getOutputFormat();
		
		Instance processed;
		
		// output() returns null once the queue is empty, which ends the copy.
		while ((processed = discretization.output()) != null) {
			newData.add(processed);
		}

		return newData;
		
	}
	
	/**
	 * selectAttr must hold Integer zero-based attribute indices; any other element type throws
	 * ClassCastException.
	 */
	public static Instances removeAttributes(Instances dataSet, Vector selectAttr, boolean invertSelection){
		Remove filterRemove = new Remove();
	    int[] indices = new int[selectAttr.size()];
	    
	    for (int i=0;i<selectAttr.size();i++){
	    	indices[i]=((Integer) selectAttr.elementAt(i)).intValue();
	    }
	    
	    filterRemove.setAttributeIndicesArray(indices);
	    
	    filterRemove.setInvertSelection(invertSelection);
	    
	    try {
			filterRemove.setInputFormat(dataSet.stringFreeStructure());
		}
		catch (Exception e) {
			System.out.println("Error configuring the remove filter !!");
			System.out.print(e.toString());
		}
		
	    for(int i=0;i<dataSet.numInstances();i++){
	      filterRemove.input(dataSet.instance(i));
	    }

	    try{
		    if (!filterRemove.batchFinished()){
		      System.out.println ("Filter hasn't correctly finished. Aborting !!");
		      System.exit(-1);
		    }
	    } 
	    catch (Exception e) {
			System.out.println ("Error filtering the data !!");
			System.out.print(e.toString());
		}
	    
	    Instances newData = filterRemove.getOutputFormat();
	    
	    Instance processed;
	    
	    while ((processed = filterRemove.output()) != null) {
	    	newData.add(processed);
	    }

	    return newData;
	}
	
	/**
	 * @param args:
	 *      args[0]: Name of the input data set.
	 *      args[1]: Name of the output data set (selected attributes).
	 *      args[2]: number of clusters
	 *      args[3]: p for the chi-square test (relevancy)
	 *      args[4]: p for the chi-square test (redundancy)
	 *      args[5]: No. iterations for naive bayes multinomial learning
	 *      args[6]: File for saving clustering and probabilities calculated.
	 */
	public static void main(String[] args) throws Exception{
		String dataIn=null;
		String dataOut=null;
		
		int nClust=0;
		double p_rel=0;
		double p_red=0;
		int it=50;
		String cProbs_Out=null;
		
		try{
			dataIn= args[0];
			dataOut=args[1];
			// A missing argument (fewer than seven) or an unparsable number lands in the catch and
			// exits with -1.
			nClust=Integer.parseInt(args[2]);
			p_rel=Double.parseDouble(args[3]);
			p_red=Double.parseDouble(args[4]);
			it=Integer.parseInt(args[5]);
			cProbs_Out=args[6];
		}
		catch(Exception e){
			System.out.println(" Error Wrong Parameters. Use:\n\t args[0] => dataset arff fileIn\n\t args[1] => dataset arff fileOut\n\t args[2] => number of Clusters\n\t args[3] => p value for chi-square test (variable relevancy)\n\t args[4] => p value for chi-square test (variable redudancy)\n\t args[5] => no. It for EMA algorithm\n\t args[6] => fileOut for clustering results");
			System.exit(-1);
		}
		
		/*reading arff file*/
		System.out.println(" Reading Data");
		FileReader fr = new FileReader(args[0]);
		Instances data = new Instances(fr);
		fr.close();
		
		/*Learning Naive Bayes Multinomial*/
		System.out.println("Learning model");
		NaiveBayesMultinomial_missing model=new NaiveBayesMultinomial_missing(nClust);
		model.setLearningMethod(NaiveBayesMultinomial_missing.multiStart_EMA_BC);
		model.setMultiStartIterations(it);
		model.buildClusterer(data);
		
		/*calculate Clustering	And posterior probabilities for every data*/
		FileWriter fw_cluster = new FileWriter(args[6]);
		PrintWriter p_cluster = new PrintWriter(fw_cluster,true);
		
		System.out.println("Classifying data sets");
		/*for every data classify and print results*/
		Enumeration sequentialInstances=data.enumerateInstances();
		while(sequentialInstances.hasMoreElements()){
			Instance inst= (Instance)sequentialInstances.nextElement();
			double[] probs=model.distributionForInstance(inst);
			// Ties go to the lowest index, which becomes the hard cluster written first on the
			// line. The calculatePx_givenC calls for every instance all run before
			// checkIndependencies below.
			int maxIndex= weka.core.Utils.maxIndex(probs);
			/*calculate P(X|C=c_max)*/
			model.calculatePx_givenC(inst, maxIndex);
			
			// Each line holds the cluster and then every probability, e.g. "1,0.2,0.8" with two
			// clusters.
			p_cluster.print(maxIndex);
			for(int i=0;i<probs.length;i++){
				p_cluster.print(","+probs[i]);
			}
			p_cluster.println();
			
		}
		p_cluster.close();
		fw_cluster.close();
		
		System.out.println("Selecting attributes");
		
		Vector selectedAtts=model.checkIndependencies(p_rel, p_red);
		
		System.out.println("No. of selected attributes: "+selectedAtts.size());
		
		// The output data set is written only when at least one attribute is selected; otherwise
		// dataOut is not created.
		if(selectedAtts.size()>0){
			// With invertSelection true the listed attributes are kept and all others dropped.
			Instances data_selectedAtt=EMA_AttributeSelection_Clustering.removeAttributes(data, selectedAtts, true);
			
			System.out.println("Writing");
			FileWriter fw = new FileWriter(dataOut);
			PrintWriter po= new PrintWriter(fw, true);
			po.println(data_selectedAtt.toString());
			po.close();
			fw.close();
		}
	}
}
