/*
 * Compares the attributes of files baseName1.arff to baseNameN.arff by name, ignoring case, and
 * prints a LaTeX table. Row i holds, for each later file j, how many attributes of file i also
 * appear in j, then the size of the set of file i's attributes found in every later file read. A
 * bottom row gives each file's attribute count. With a third argument, the first non-empty such
 * set is passed to removeAttributes to write file i's data restricted to it.
 */
package weka;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;

import weka.core.Attribute;
import weka.core.Instance;
import weka.core.Instances;
import weka.filters.unsupervised.attribute.Remove;

public class AttsComunes{
	
/**
 * Streams every instance of dataSet through a Weka Remove filter and returns the result: only the
 * listed attributes when invertSelection is true, all others when false. Indices come from each
 * Attribute's index(), so the vector must hold attributes of dataSet itself.
 */
public static Instances removeAttributes(Instances dataSet, Vector selectAttr,
			     boolean invertSelection) {
  Remove filterRemove = new Remove();
  // prepare array of indices of attributes
  int[] indices = new int [selectAttr.size()];

  Enumeration enumeration = selectAttr.elements();

  for(int i=0; i < selectAttr.size(); i++)
    indices[i] = ((Attribute) enumeration.nextElement()).index() ;

  filterRemove.setAttributeIndicesArray(indices);
  filterRemove.setInvertSelection(invertSelection);

  try{
    // A configuration error is only printed; instances are fed to the filter anyway.
    filterRemove.setInputFormat(dataSet.stringFreeStructure());
  }
  catch(Exception e){
    System.out.println("Error configuring the remove filter !!");
    System.out.print(e.toString());
  }
  
  for (int i = 0; i < dataSet.numInstances(); i++){
    filterRemove.input(dataSet.instance(i));
  }

  try{
    // A false batchFinished ends the whole program with status -1.
    if(!filterRemove.batchFinished()){
      System.out.println("Filter hasn't correctly finished. Aborting !!");
      System.exit(-1);
    }
  }
  catch(Exception e){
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




  public static void main (String args[]) throws Exception{
  	
  	// Two or three arguments are accepted; otherwise the Spanish usage text is printed and the
  	// program exits.
  	if(args.length <2 || args.length >3){
  	  System.out.println("Uso: \n"+
  	  "\t Calcular estadísticas atributos comunes: \n"+
  	  "\t \t AttsComunes baseName numFiles \n"+
  	  "\t Calcular estadísticas atributos comunes y obtener fichero con los attributos comunes a todos: \n"+
  	  "\t \t AttsComunes baseName numFiles fileOut\n");
  	  System.exit(-1);
  	}
  	
  	String baseName = args[0];
  	int NumFiles = Integer.parseInt(args[1]);
  	String fileOut=null;
  	if(args.length==3) fileOut=args[2];
  	boolean firstTime=true;
  	
  	String numElem[]= new String[NumFiles];

  	
  	String tabla="";
  	tabla+= "\\begin{table}[ht] \n"+
  	  "\\begin{center} \n"+
  	  "\\caption{Conjunto de datos "+baseName+"} \n"+
  	  "\\begin{tabular}{c|";
  	for (int numIt=0; numIt< NumFiles; numIt++){
  	  tabla+= "c";
  	}
  	tabla+= "|c} \n & ";
  	
  	for (int numIt=1; numIt<=NumFiles;numIt++){
  	  tabla+=Integer.toString(numIt)+"& ";
  	}
  	tabla+="AttsComunes \\\\ \n \\hline \n";
  	
  	// The common set starts empty for each row and is built from later files only. For this
  	// reason, when the last file exists, its row ends with 0.
  	for(int i=1;i<=NumFiles;i++){
  	  Vector AttsComunesATodas= new Vector();
  	  
  	  tabla+= Integer.toString(i)+" ";
  	  String name1= baseName+Integer.toString(i)+".arff";
  	  FileReader fr=null;
   	  Instances data1 = null;
   	  boolean foundFile = true;
   	  try {
  	    fr = new FileReader(name1);
	    data1 = new Instances(fr);
	    numElem[i-1]= Integer.toString(data1.numAttributes());
	    fr.close();
   	  }
   	  catch (FileNotFoundException e) {
   	    numElem[i-1]= "-";
   	    // one empty cell per file column plus the common-attributes column
   	    for(int j=1;j<=NumFiles+1;j++){
   	      tabla+="& - ";
   	    }
   	    tabla+= "\\\\ \n";
   	    foundFile=false;
   	  }
  	
  	  if(foundFile){
   	    for(int j=1;j<=NumFiles;j++){
   	      // Cells on and below the diagonal are dashes, so each pair is compared once.
   	      if(j<=i){
   	        tabla+= "& - ";
   	      }
   	      else{
  	        String name2= baseName+Integer.toString(j)+".arff";
  	        Instances data2 = null;
  	        try {
  	          fr = new FileReader(name2);
	          data2 = new Instances(fr);
	          fr.close();

              int NumElementosIguales=0;
              Vector AttsComunesA_i_j_comunes = new Vector();
              Enumeration enum1 = data1.enumerateAttributes();
              while(enum1.hasMoreElements()){
                Attribute att1= (Attribute) enum1.nextElement();
                boolean encontrado=false;
                Enumeration enum2 = data2.enumerateAttributes();
                // The search stops at the first name match, so each attribute of file i counts at
                // most once per file j.
                while(enum2.hasMoreElements() && !encontrado){
                  Attribute att2= (Attribute) enum2.nextElement();
                  if(att1.name().equalsIgnoreCase(att2.name())){
                    encontrado=true;
                    NumElementosIguales++;
                    
                    // The first later file seeds the common set with every match, and each further
                    // file keeps only matches already in it. With three files, if file 1 shares
                    // {a,b,c} with file 2 and {b,c,d} with file 3, the set goes {a,b,c} then
                    // {b,c}.
                    if (j==i+1){
                      AttsComunesATodas.addElement(att1);
                    }
                    else{
                      Enumeration enumComunes = AttsComunesATodas.elements();
                      boolean encontradoEnComunes= false;
                      
                      while (enumComunes.hasMoreElements() && !encontradoEnComunes){
                        Attribute attComun= (Attribute) enumComunes.nextElement();
                        if(att1.name().equalsIgnoreCase(attComun.name())){
                          AttsComunesA_i_j_comunes.addElement(att1);
                          encontradoEnComunes=true;
                        }
                      }
                    }
                  }
                }
              }
              
              if (j!=i+1){
                AttsComunesATodas=AttsComunesA_i_j_comunes;
              }
              
	          tabla+= "& "+Integer.toString(NumElementosIguales)+" ";
	     
  	        }
  	        catch (FileNotFoundException e) {
  	          // A missing file j leaves the common set untouched. If it is file i+1, the set is
  	          // never seeded and stays empty.
  	          tabla+="& - ";
  	        }
  	      }
  	    }
  	    tabla+= "& "+AttsComunesATodas.size()+" \\\\ \n";
  	    
  	    // Obtención fichero con attributos comunes a todos
  	    if(fileOut!=null && firstTime && AttsComunesATodas.size()>0){
  	      // Only the first row with a non-empty common set writes the file. The set holds data1's
  	      // own Attribute objects, so their indices match data1.
  	      firstTime=false;
  	      Instances instOut = removeAttributes(data1,AttsComunesATodas,true);
  	      FileWriter fw = new FileWriter(fileOut);
  	      PrintWriter pw = new PrintWriter(fw);
  	            
          pw.println(instOut.toString());
          pw.close();
          fw.close();
  	    }		
   	  }
  	}
  	
  	tabla+= "\\hline \nAttsTot ";
  	for (int i=0;i<numElem.length;i++){
  	  tabla+= "& "+numElem[i]+" ";
  	}
  	tabla+= "& \\\\ \n"+
  	  "\\end{tabular} \n"+
  	  "\\end{center} \n"+
  	  "\\end{table} \n \n \n";
  	
	System.out.println(tabla);
	
  }


}
