package weka;

import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.ObjectInputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;

import weka.clusterers.PopulationInference;
import weka.core.Instance;
import weka.core.Instances;
import weka.filters.unsupervised.attribute.Remove;

/**
 * Loads a serialized PopulationInference model and its arff data, then writes out only the
 * attributes chosen by checkIndependencies.
 */
public class UfssMutualInformationTest
{
	/**
	* Removes (or, with invertSelection, keeps) the attributes of the selected
	* positions, each position spanning nPloid consecutive attributes
	* 
	* @param dataSet: dataSet to which the attributes will be deleted
	* @param selectAttr: positions of the selected attributes
	* @param nPloid: data ploidy
	* @param invertSelection: whether to keep the selected attributes instead
	* @return filtered dataSet
	*/
	public static Instances removeAttributes(Instances dataSet, Vector selectAttr, int nPloid, boolean invertSelection)
	{
		//Remove Filter
		Remove filterRemove = new Remove();
		
		// Each selected position spans nPloid consecutive columns: position 3 with nPloid 2 gives
		// indices 6 and 7.
		int indices[]=new int[nPloid*selectAttr.size()];
		
		int i=0;
		Enumeration enumAtt=selectAttr.elements();
		while (enumAtt.hasMoreElements())
		{
			int pos=((Integer)enumAtt.nextElement()).intValue();
			System.out.println(pos);
			for (int iPloid=0;iPloid<nPloid;iPloid++)
			{
				indices[i]=nPloid*pos+iPloid;
				i++;
			}
		}
		
		filterRemove.setAttributeIndicesArray(indices);
		// With invertSelection true the listed columns are kept and all others removed.
		filterRemove.setInvertSelection(invertSelection);
		
		try
		{
			filterRemove.setInputFormat(dataSet.stringFreeStructure());
		}
		catch(Exception e)
		{
			System.out.println("Error configuring the remove filter !!");
			System.out.print (e.toString());
			throw new IllegalArgumentException(e);
		}
		
		//Feed the instances of the original set to the filter
		for(int iInst=0;iInst<dataSet.numInstances();iInst++)
		{
			int a=0;
			filterRemove.input(dataSet.instance(iInst));
		}
		
		//Finish with the batch processing
		try
		{
			// A false result ends the program with -1, while exceptions are only printed.
			if(!filterRemove.batchFinished())
			{
				System.out.println("Filter hasn't correctly finished. Aborting !!");
				System.exit(-1);
			}
		}
		catch(Exception e)
		{
			System.out.println("Error filtering the data !!");
			System.out.print (e.toString());
		}
		//Create a new region of memory for keeping the data
		Instances newData=filterRemove.getOutputFormat();
		//Get the remove instances from the filter !
		Instance processed;
		while((processed=filterRemove.output())!=null)
		{
			newData.add(processed);
		}
		
		return newData;
	}
	
	public static void main(String[] args) throws Exception
	{
		String ObjectFile=null;
		String dataFile=null;
		String fileOut=null;
		// These -1 values only hold until parsing; a missing or unparsable argument prints the
		// usage and exits.
		int nPloid=-1;
		double p_rel=-1.0;
		double p_red=-1.0;
		
		//Comprobar que tenemos el numero correcto de parametros
		try
		{
			ObjectFile=args[0];
			dataFile=args[1];
			nPloid=Integer.parseInt(args[2]);
			p_rel=Double.parseDouble(args[3]);
			p_red=Double.parseDouble(args[4]);
			fileOut=args[5];
		}
		catch (Exception e)
		{
			System.out.println(
			" Error Wrong Parameters. Use:\n" +
			"\t args[0] => file (*.rmi) which contains a serialized java object (NaiveBayesMultinomial)\n" +
			"\t args[1] => file arff which contains the original dataset used the learn the model in args[0]\n" +
			"\t args[2] => data ploidy\n" +
			"\t args[3] => relevancy threshold for Chi-square test\n" +
			"\t args[4] => redundancy threshold for Chi-square test\n" +
			"\t args[5] => File.arff where we want to store the dataset with the selected variables");
			System.exit(-1);
		}
		
		
		FileReader fr=new FileReader(dataFile);
		Instances dataset=new Instances(fr);
		fr.close();
		
		
		FileInputStream fIn = new FileInputStream(ObjectFile);
		ObjectInputStream in = new ObjectInputStream(fIn);
		// An object of another type makes this cast throw ClassCastException.
		PopulationInference model = (PopulationInference) in.readObject();
		in.close();
		
		Vector selectedAtts=model.checkIndependencies(p_rel,p_red);
				

		// With an empty selection no output file is written.
		if (selectedAtts.size()>0)
		{
			Instances data_selectedAtt=removeAttributes(dataset, selectedAtts, nPloid, true);
						
			//Escribir los datos con las variables seleccionadas en el fichero de salida
			FileWriter fw=new FileWriter(fileOut);
			PrintWriter po=new PrintWriter(fw,true);
			po.println(data_selectedAtt.toString());
			
			po.close();
			fw.close();
		}
	}
}
