/*
 * Selects attributes of an ARFF dataset with a learned clustering model and writes the reduced
 * dataset. main reads the file, can set aside the last attribute as a class, trains
 * NaiveBayesMultinomial_missing with multiStart_EMA_BC, and asks it for the attributes to keep at
 * significance p. removeAttributes with inverted selection then keeps only those. A set-aside
 * class is added back to the kept list, and its index stays valid because it is last, so removing
 * it shifts no other index.
 */
package weka;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Vector;

import weka.clusterers.NaiveBayesMultinomial_missing;
import weka.core.Instance;
import weka.core.Instances;
import weka.filters.Filter;
import weka.filters.unsupervised.attribute.Discretize;
import weka.filters.unsupervised.attribute.Remove;

public class EMA_AttributeSelection {

    /**
     * Unsupervised Discretize into 3 bins, shared by calls to discreticeInstances; each call
     * resets it through setInputFormat.
     */
    Filter discretization;

    public  EMA_AttributeSelection() {
        discretization = new Discretize();
        ((Discretize) discretization).setBins(3);
    }

    /**
     * Passes every instance through the shared filter and collects its output. Setup and batch
     * exceptions are printed and processing goes on, while an unfinished batch ends the JVM.
     */
    public Instances discreticeInstances(Instances dataSet) throws Exception {
        Instance processed;
        Instances newData;

        try {
            discretization.setInputFormat(dataSet.stringFreeStructure());
        } catch (Exception e) {
            System.out.println("Error configuring the remove filter !!");
            System.out.print(e.toString());
        }

        for (int i = 0; i < dataSet.numInstances(); i++) {
            discretization.input(dataSet.instance(i));
        }

        try {
            if (!discretization.batchFinished()) {
                System.out.println("Filter hasn't correctly finished. Aborting !!");
                System.exit(-1);
            }
        } catch (Exception e) {
            System.out.println("Error filtering the data !!");
            System.out.print(e.toString());
        }

        newData = discretization.getOutputFormat();
        while ((processed = discretization.output()) != null) {
            newData.add(processed);
        }

        return newData;
    }

    // If invertSelection is true only the attributes in selectAttr are kept; otherwise those attributes are removed
    public Instances removeAttributes(Instances dataSet, Vector selectAttr, boolean invertSelection) {
        Remove filterRemove = new Remove();
        // Indices are 0-based attribute positions, and each Vector element must be an Integer, or
        // the cast throws.
        int[] indices = new int[selectAttr.size()];
        Instance processed;
        Instances newData;

        for (int i = 0; i < selectAttr.size(); i++) {
            indices[i] = ((Integer) selectAttr.elementAt(i)).intValue();
        }

        filterRemove.setAttributeIndicesArray(indices);
        filterRemove.setInvertSelection(invertSelection);

        try {
            filterRemove.setInputFormat(dataSet.stringFreeStructure());
        } catch (Exception e) {
            System.out.println("Error configuring the remove filter !!");
            System.out.print(e.toString());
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

        newData = filterRemove.getOutputFormat();
        while ((processed = filterRemove.output()) != null) {
            newData.add(processed);
        }

        return newData;
    }

    /**
     * Arguments are the input ARFF, output ARFF, number of clusters, p for the chi-square test and
     * EMA iterations; a missing or unparsable one prints the usage and exits. Only the presence of
     * a sixth argument matters, not its value.
     */
    public static void main (String args[])throws Exception {
        String dataIn = null;
        String dataOut = null;
        int nClust = 0;
        double p = 0;
        int it=50;
        String cPos = null;

        FileReader      fr ;
        FileWriter      fw ;
        PrintWriter     po ;
        Instances       data_original;
        Instances       data;
        EMA_AttributeSelection attributeSelection;
        NaiveBayesMultinomial_missing model;
        Vector selectedAtts;

        // We read the parameters
        try { dataIn = args[0];
            dataOut = args[1];
            nClust = Integer.parseInt(args[2]);
            p = Double.parseDouble(args[3]);
            it = Integer.parseInt(args[4]);
        } catch (Exception e) {
            System.out.println(" Error Wrong Parameters. Use:\n\t args[0] => dataset arff fileIn\n\t args[1] => dataset arff fileOut\n\t args[2] => number of Clusters\n\t args[3] => p value for chi-square test\n\t args[4] => no. It for EMA algorithm");
            System.exit(-1);
        }

        // If there is an argument indicating a discrete attribute, that attribute is removed b4 learning and  included at last.
        // it is assumed that this attribute is the last attribute in the arff file.
        try { cPos = args[5];} catch (Exception e) {}


        // We read the dataset
        System.out.println(" Reading Data");

        fr = new FileReader(args[0]);
        data_original = new Instances(fr);
        fr.close();
        attributeSelection = new EMA_AttributeSelection();

        // The discrete class attribute is removed before learning
        if (cPos!=null) {
            Vector classPosition = new Vector();
            classPosition.addElement(new Integer(data_original.numAttributes()-1));
            data = attributeSelection.removeAttributes(data_original,classPosition,false);
        } else
            data = data_original;


        System.out.println("Learning model"); // First of all we learn a Bayesian network using clustering information
        model = new NaiveBayesMultinomial_missing(nClust);
        model.setLearningMethod(NaiveBayesMultinomial_missing.multiStart_EMA_BC);
        model.setMultiStartIterations(it);
        model.buildClusterer(data);

        System.out.println("Selecting attributes"); // We select the attributes to be kept
        selectedAtts = model.checkIndependencies_I(p);

        // With a class set aside the list always has at least one element here, so the output file
        // is always written in that case.
        if (cPos!=null) // We include the discrete class attribute
            selectedAtts.addElement(new Integer(data_original.numAttributes()-1));

        System.out.println("No. of selected attributes: "+selectedAtts.size());

        // When no attribute is selected and no class was set aside, no output file is written.
        if (selectedAtts.size()>0) {
            data = attributeSelection.removeAttributes(data_original,selectedAtts,true);

            System.out.println("Writing");
            fw = new FileWriter(dataOut);
            po = new PrintWriter(fw,true);
            po.println(data.toString());
            po.close();
            fw.close();
        }

    }
}
