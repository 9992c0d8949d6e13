package weka.classifiers.bayes.net.search.global;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import weka.classifiers.bayes.BayesNet;
import weka.classifiers.bayes.net.estimate.TMEstimator;
import weka.core.Attribute;
import weka.core.Instances;

/**
 * <!-- globalinfo-start -->
 * This Bayes Network learning algorithm determines the maximum weight spanning tree 
 * and returns a Naive Bayes network augmented with a tree.<br/>
 * <br/>
 * <!-- globalinfo-end -->
 * 
 * <!-- options-start -->
 * 
 * <!-- options-end -->
 * 
 */

public class StructuralTMTAN extends TAN {
  
  /**
   * When true, each tried arc and its score are printed to standard output.
   */
  boolean verbose = false;

    /**
	 * buildStructure determines a network structure that optimisez the
	 * score of the TM. The this is done by evaluating the network score
	 * obtained through addition or subtraction of each possible edge from a net work structure.
	 * This process is iterated until a local optima is found.
	 * 
	 * @exception Exception
	 *                not specific
	 */
	public void buildStructure(BayesNet bayesNet, Instances instances)
			throws Exception {

	  
        int nCases = instances.numInstances();
		
		
		
		// init
		Vector vectorAtts = new Vector();
		for (int iTmp = 0; iTmp < instances.numAttributes(); iTmp++) {
			vectorAtts.addElement(new Integer(iTmp));
		}
		Attribute classVariable = instances.classAttribute();
		int nVars = bayesNet.getNrOfNodes() - 1;
		
		TMEstimator tm = new TMEstimator();
		tm.setVerbose(false);
		bayesNet.setEstimator(tm);
		bayesNet.estimateCPTs();
		
		double bestPCLL;
		double bestPCLLIteration;
		// The baseline is the unpenalised log conditional likelihood of the network as it is on
		// entry. An arc is kept only if it strictly raises this value.
		bestPCLL = tm.getLogConditionalLikelihood() ;
		
		
		double currentPCLL;
		if (verbose) {
			System.out.println("Penalized condLogL for the naive Bayes = "+bestPCLL);
			System.out.println("No. of discriminative parameters: "+tm.getNOfDiscriminativeParameters());
			System.out.println("+++++++++++++++++++++++++++++++++++++++++++++++++++");
			
		}

		// determining candidate arcs first
		currentPCLL=bestPCLL;
		// candidateNodes holds features that do not yet have the class as parent, and
		// includedNodes holds those that do. An accepted class arc moves its child from the first
		// list to the second.
		Vector candidateNodes = (Vector)vectorAtts.clone(); 
		candidateNodes.remove(new Integer(classVariable.index()));
		Vector includedNodes = new Vector();		
		boolean stop = false;
		int iteration=1;
		while (!stop) {
			// This is reset each round. It is read only after some trial beat bestPCLL, so its
			// starting value {0, 0} is never applied.
			int[] bestLink = new int[2];
			bestPCLLIteration = bestPCLL;

			//CandidateNodes are those that are not in the new tree yet, so if the class variable is in treeNodes  one can add arcs from the class to one of the candidate nodes
			Iterator nodesIt = candidateNodes.iterator();
			// The class itself was taken out of candidateNodes above, so every entry is tried.
			for (int i = 0; i < candidateNodes.size(); i++) {
				int nodeXi = ((Integer)nodesIt.next()).intValue();

				int[] newLink = {classVariable.index(), nodeXi};
				bayesNet.getParentSet(nodeXi).addParent(classVariable.index(), instances);
				
				// Each trial gets a fresh TMEstimator, so the score read below belongs to this
				// trial structure alone.
				tm = new TMEstimator();
				tm.setVerbose(false);
				bayesNet.setEstimator(tm);
				
				bayesNet.estimateCPTs();


				currentPCLL = tm.getLogConditionalLikelihood();
				
				if (verbose) {
					System.out.println("traying link " + classVariable.name()+ " -> Var" + nodeXi
							 +"  ....  Penalized condLogL = " + currentPCLL);
					System.out.println("No. of discriminative parameters: "+tm.getNOfDiscriminativeParameters());
				}

				if (currentPCLL > bestPCLLIteration) {
					bestLink = newLink;
					bestPCLLIteration = currentPCLL;
				}
				// The trial arc is removed before the next one, so every candidate is scored
				// against the same base structure. The winner is added again after the scan.
				bayesNet.getParentSet(newLink[1]).deleteParent(newLink[0], instances);
			}

			// Arcs between features need at least two nodes that already have the class as parent.
			if (includedNodes.size()>1){
				nodesIt = includedNodes.iterator();
				for (int i = 0; i < includedNodes.size(); i++) {
					int nodeXi = ((Integer)nodesIt.next()).intValue();
					Iterator nodesIt2 = includedNodes.iterator();
					for (int j = 0; j < includedNodes.size(); j++) {
						int nodeXj = ((Integer)nodesIt2.next()).intValue();
						// Only a node with exactly one parent may take another, and only from a
						// node that is not its descendant, so no directed cycle is closed. Once an
						// arc here is accepted, that node has two parents and is not offered again.
						if (i!=j && bayesNet.getNrOfParents(nodeXj)==1 && addArcMakesSense(bayesNet, instances, nodeXj, nodeXi)){
							int[] newLink = {nodeXi, nodeXj};
							bayesNet.getParentSet(nodeXj).addParent(nodeXi, 0, instances);
							
							tm = new TMEstimator();
							bayesNet.setEstimator(tm);
							
							bayesNet.estimateCPTs();
							
							currentPCLL = tm.getLogConditionalLikelihood();

					
							if (verbose) {
								System.out.println("traying link Var" + nodeXi+ " -> Var" + nodeXj
										 + "  ....  Penalized condLogL = " + currentPCLL);
								System.out.println("No. of discriminative parameters: "+tm.getNOfDiscriminativeParameters());
							}

							if (currentPCLL > bestPCLLIteration) {
								bestLink = newLink;
								bestPCLLIteration = currentPCLL;
							}
							bayesNet.getParentSet(newLink[1]).deleteParent(newLink[0], instances);
						}
					}
				}
			}	

			// The search stops when no single arc strictly improves the score, so a tie also ends
			// it.
			if (bestPCLLIteration <= bestPCLL) {
				stop = true;
			}
			else {
				bestPCLL = bestPCLLIteration;

				// A class arc moves its child out of candidateNodes. An arc between features
				// leaves both lists unchanged.
				if (bestLink[0]==instances.classIndex()){
					bayesNet.getParentSet(bestLink[1]).addParent(bestLink[0], instances);
					Integer Xj=new Integer(bestLink[1]);
					candidateNodes.remove(Xj);
					includedNodes.addElement(Xj);
				}else
					bayesNet.getParentSet(bestLink[1]).addParent(bestLink[0], 0, instances);
							
				if (verbose){
					System.out.println("+++++++++++++++++++++++++++++++++++++++++++++++++++");
					System.out.println("added link" + instances.attribute(bestLink[0]).name() + " -> "+instances.attribute(bestLink[1]).name()+ "  ....  Penalized condLogL = " + bestPCLL);
					System.out.println("+++++++++++++++++++++++++++++++++++++++++++++++++++");	
				}
			}
			iteration++;
		}
	} // buildStructure

	
	/**
	 * Returns an enumeration describing the available options
	 * 
	 * @return an enumeration of all the available options
	 */
	public Enumeration listOptions() {
		return super.listOptions();
	}
	
	/**
	 * Parses a given list of options.
	 * 
	 * @exception Exception
	 *                if an option is not supported
	 */
	public void setOptions(String[] options) throws Exception {
		super.setOptions(options);
	}
	
	/**
	 * Gets the current settings
	 * 
	 * @return an array of strings suitable for passing to setOptions()
	 */
	public String[] getOptions() {

	    String[] current = new String[0];
	    
		return current;
	}
	
	/**
	 * Returns a description of the algorithm.
	 * 
	 * @return a description of the search method
	 */
	public String globalInfo() {
		return "This Bayes Network learning algorithm determines the maximum weight spanning tree "
		+ " and returns a Naive Bayes network augmented with a tree.";
	}
	
	} // class StructuralTMTAN
