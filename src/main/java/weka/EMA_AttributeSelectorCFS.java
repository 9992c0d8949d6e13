package weka;

import java.util.Enumeration;

import weka.attributeSelection.AttributeSelection;
import weka.attributeSelection.ASSearch;
import weka.attributeSelection.CfsSubsetEval_Model;
import weka.clusterers.NaiveBayesMultinomial;
import weka.core.Attribute;
import weka.core.FastVector;
import weka.core.Instance;
import weka.core.Instances;
import weka.core.Utils;
import weka.filters.unsupervised.attribute.Remove;

public class EMA_AttributeSelectorCFS {

	/**
	 * Removes the attributes with indexes in an array.
	 */
	public static Instances removeAttributes(Instances dataSet, int[] indices, boolean invertSelection) {
		// Indices are zero-based; with invertSelection true only the listed attributes are kept. A
		// batch that does not finish ends the program with -1.
		Remove filterRemove = new Remove();
		filterRemove.setAttributeIndicesArray(indices);
		filterRemove.setInvertSelection(invertSelection);

		try {
			filterRemove.setInputFormat(dataSet.stringFreeStructure());
		} catch (Exception e) {
			System.out.println("Error configuring the remove filter !!");
			System.out.print(e.toString());
			throw new IllegalArgumentException(e);
		}

		for (int i = 0; i < dataSet.numInstances(); i++) {
			filterRemove.input(dataSet.instance(i));
		}

		try {
			if (!filterRemove.batchFinished()) {
				System.out.println("Filter hasn't correctly finished. Aborting !!");
				System.exit(-1);
			}
		} catch (Exception e) {
			System.out.println("Error filtering the data !!");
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
	 * Reduces the data set using a NaiveBayesMultinomial object
	 *
	 * @param model
	 *            the NaiveBayesMultinomial model.
	 * @param dataSet
	 *            data set to be reduced.
	 * @return The reduced data set
	 * @throws Exception
	 *             if exception.
	 */
	public static Instances selectAttributes(NaiveBayesMultinomial model, Instances dataSet) throws Exception {

		/*
		 * Create a new set of instances with a class attribute for every
		 * cluster
		 */
		Instances trainInstances = model.getInstances();

		FastVector attInfo = new FastVector();

		/* Copy attributes */
		Enumeration enumeration = trainInstances.enumerateAttributes();
		while (enumeration.hasMoreElements()) {
			// enumerateAttributes skips a set class attribute, so an existing class is not copied.
			attInfo.addElement((Attribute) enumeration.nextElement());
		}

		/* New Class Attribute C0 to Cmax (number of clusters in the model) */
		FastVector attValues = new FastVector();
		// One class value per cluster, e.g. three clusters give C0, C1 and C2.
		for (int i = 0; i < model.numberOfClusters(); i++) {
			attValues.addElement("C" + i);
		}
		Attribute attClass = new Attribute("Class", attValues);
		attInfo.addElement(attClass);

		// Only the header is built, with no instances: the original attributes plus the cluster
		// class as the last attribute.
		trainInstances = new Instances(trainInstances.relationName(), attInfo, 0);

		/* Set class index */
		trainInstances.setClassIndex(trainInstances.numAttributes() - 1);

		/* Create a new CfsSubsetEval class for attribute selection */
		CfsSubsetEval_Model cfs = new CfsSubsetEval_Model();
		cfs.setModel(model);

		/*
		 * Build the arguments of attribute selection. Selected Attributes by
		 * CfsSubsetEval in sorted order
		 */
		String[] args = new String[2];
		args[0] = "-S";
		// The search class and its options travel together in the single value after -S.
		args[1] = "weka.attributeSelection.GreedyStepwise -T -" + Double.MAX_VALUE + " -N -1";

		/* Select Independent attributes */
		String[] searchOptions = Utils.splitOptions(Utils.getOption('S', args));
		String searchName = searchOptions[0];
		searchOptions[0] = "";
		AttributeSelection attributeSelection = new AttributeSelection();
		attributeSelection.setEvaluator(cfs);
		attributeSelection.setSearch(ASSearch.forName(searchName, searchOptions));
		attributeSelection.SelectAttributes(trainInstances);
		int[] selectedAttributes = attributeSelection.selectedAttributes();

		/* Convert selectedAttributes array to a non class attribute array */
		int[] selectedAttributes_noClass = new int[selectedAttributes.length - 1];
		// The last selected index is dropped as the class attribute; this needs at least one entry
		// returned.
		for (int i = 0; i < selectedAttributes_noClass.length; i++) {
			selectedAttributes_noClass[i] = selectedAttributes[i];
		}

		/* Reduce DataSet and return new DataSet with selected attributes */
		return removeAttributes(dataSet, selectedAttributes_noClass, true);
	}
}
