/*
 * Merges a numbered series of ARFF files into one dataset. The first file is loaded whole. The
 * last attribute of each later file is then appended as a new final column, with its values copied
 * row by row. The result is written to datosMulticlase.arff in the same directory. Rows are
 * matched only by position, so every file must list its instances in the same order.
 */
package weka;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Enumeration;

import weka.core.Attribute;
import weka.core.Instance;
import weka.core.Instances;

public class crearDatosMulticlase
{

	public crearDatosMulticlase()
	{
	}
	
	public static void agruparFicherosArff(String path, String fname,  int numPrimerFichero, int numUltimoFichero)
		throws Exception
	{
		
		int i;
		String fileNum=Integer.toString(numPrimerFichero);
		// File numbers are padded to two digits, so 1 reads "noString_01.arff" and 12 reads
		// "noString_12.arff".
		if (numPrimerFichero<10)
			fileNum = "0"+Integer.toString(numPrimerFichero);
		
		String fichero=path+fname+fileNum+".arff";
		FileReader fr=new FileReader(fichero);
		Instances datosArff;
		try {
			datosArff=new Instances(fr);
		} finally {
			fr.close();
		}
		
		Attribute at=datosArff.attribute(datosArff.numAttributes()-1);
		
		// The merged set is the first file's data itself, so its class column stays in place and
		// gains the later columns.
		Instances datosFinales=datosArff;
		
		at=datosFinales.attribute(datosFinales.numAttributes()-1);
		
		for (i=numPrimerFichero+1;i<=numUltimoFichero;i++)
		{
			if (i<10)
				fileNum = "0"+Integer.toString(i);
			else
				fileNum=Integer.toString(i);
			
			fichero=path+fname+fileNum+".arff";
			fr=new FileReader(fichero);
			try {
				datosArff=new Instances(fr);
			} finally {
				fr.close();
			}
			
			//Anadir la clase de este fichero como nuevo atributo al final
			at=datosArff.attribute(datosArff.numAttributes()-1);
			datosFinales.insertAttributeAt(at,datosFinales.numAttributes());
			
			Enumeration enumDatosArff=datosArff.enumerateInstances();
			Enumeration enumDatosFinales=datosFinales.enumerateInstances();
			
			// The loop runs over the merged set's rows, so any extra rows in a later file are
			// ignored.
			while (enumDatosFinales.hasMoreElements())
			{	
				Instance insDatosArff=(Instance)enumDatosArff.nextElement();
				Instance insDatosFinales=(Instance)enumDatosFinales.nextElement();
				
				double classValue=insDatosArff.value(insDatosArff.numAttributes()-1);
				insDatosFinales.setValue(insDatosFinales.numAttributes()-1, classValue);
			}
		}
		
		FileWriter fw=new FileWriter(path+"datosMulticlase.arff");
		PrintWriter pw=new PrintWriter(fw,true);
		pw.print(datosFinales.toString());
		
		pw.close();
		fw.close();
		
	}
	
	public static void main(String[] args) throws Exception
	{
		String path="/home/user/investigacion/BasesDeDatos/datos/expresion+prediction_data/expresion+prediction_dataContinuous_NoGenID/";
		String fname="noString_";
		int numPrimerFichero=1;
		int numUltimoFichero=23;
		
		crearDatosMulticlase.agruparFicherosArff(path,fname,numPrimerFichero,numUltimoFichero);

	}
}
