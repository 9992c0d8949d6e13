/*
 * Copies genotype lines from a tab-separated input file (first argument) into a space-separated
 * output file (second argument). A "SampleName=" line sets the current population name and count,
 * which are echoed for each line pair written. An "HGDP" line is written without its second token,
 * followed by the next line written whole.
 */
package mypackage1;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.StringTokenizer;

public class arp2csv {

	public static void main(String[] args) throws Exception{
		
		FileReader fr = new FileReader(args[0]);
		BufferedReader bf = new BufferedReader(fr);
		FileWriter fw = new FileWriter(args[1]);
		PrintWriter p = new PrintWriter(fw,true);
		String linea = "";
		String poblacion="";
		int NumPoblaciones = 0;
		linea = bf.readLine();
		while (linea != null) {
			// Para cada poblacion, 1 linea (nombre) + 2 lineas (de las 2 subpoblaciones) = 3 lineas
			StringTokenizer stk = new StringTokenizer(linea,"\t");
			String token = stk.nextToken();
			if(token.startsWith("SampleName=")){
				poblacion = token.substring(12,token.length()-2);
				NumPoblaciones++;
			}
			else if (token.startsWith("HGDP")) {
				System.out.println(poblacion + " " + NumPoblaciones);
				stk.nextToken();
				String lineOut ="";
				while (stk.hasMoreTokens())
					lineOut += stk.nextToken() + " ";
				
				p.println(lineOut.substring(0,lineOut.length()-2));
				// The second line of the pair is read here, so an "HGDP" line must not be the last
				// line of the file.
				linea = bf.readLine();
				stk = new StringTokenizer(linea,"\t");
				System.out.println(poblacion + " " + NumPoblaciones);
				lineOut = "";
				while (stk.hasMoreTokens())
					lineOut += stk.nextToken() + " ";
				p.println(lineOut.substring(0,lineOut.length()-2));
			}
			
			linea = bf.readLine();
		}
		bf.close();
		fr.close();
		p.close();
		fw.close();
	}

}
