/*
 * Reads the ARFF file named by the single argument, replaces each attribute value's label with its
 * index as text, and writes the data to a new file with the suffix _simplified.arff.
 */
package weka;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Enumeration;

import weka.core.Attribute;
import weka.core.Instances;

public class simplificarNombreEstados { 

public static void main(String args[]) throws Exception {
	
if(args.length !=1){
	System.out.println("ERROR: usaga simplificarNombreEstados fileIn.arff");
	System.exit(-1);
}

FileReader fr = new FileReader(args[0]);
Instances inst = new Instances(fr);
fr.close();

Enumeration attEnum = inst.enumerateAttributes();
for(int i=0; i<inst.numAttributes();i++){
    Attribute att = (Attribute)attEnum.nextElement();
    // A nominal attribute with values low, mid, high gets labels 0, 1, 2, so the index stored in
    // each case still points to the same value. Numeric attributes report zero values, so they are
    // skipped.
    for(int j=0;j<att.numValues();j++){
    	String newName = Integer.toString(j);
    	inst.renameAttributeValue(i, j, newName);
    }
}
// Drops the last five characters, the length of ".arff".
String newFile = args[0].substring(0,args[0].length()-5);
newFile=newFile + "_simplified.arff";
FileWriter fw = new FileWriter(newFile);
PrintWriter p = new PrintWriter(fw, true);
p.println(inst.toString());
p.close();
fw.close();
}
}
