/*
 * Static batch routines that build labelled one-versus-rest ARFF datasets from text and ARFF
 * tables, cut and discretize their attributes, and evaluate groups of Bayesian classifiers built
 * one per class. The preprocessing routines merge-join sorted files on a numeric identifier taken
 * from the first column. They write numbered files whose number is zero-padded to two digits, as
 * in 01.arff, and later routines read them back with the same prefix-plus-number convention. The
 * validation routines train one model per class file and compare their predictions row by row, so
 * every class file must list the same cases in the same order. removeAttributes is the shared
 * helper that keeps a chosen attribute subset plus the class, and the two LogLikelihood overloads
 * feed evaluate_Multiclass, which ranks instances by joint log-probability.
 */
package weka;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.math3.distribution.ChiSquaredDistribution;
import weka.classifiers.Evaluation;
import weka.classifiers.Evaluation_Extended;
import weka.classifiers.bayes.BayesNet;
import weka.classifiers.bayes.NaiveBayes;
import weka.classifiers.bayes.net.estimate.TMEstimator;
import weka.classifiers.bayes.net.search.global.StructuralTMTAN;
import weka.classifiers.bayes.net.search.local.TAN;
import weka.classifiers.bayes.net.search.local.WrapperSelectiveNaiveBayes;
import weka.core.Attribute;
import weka.core.AttributeStats;
import weka.core.FastVector;
import weka.core.Instance;
import weka.core.Instances;
import weka.core.Range;
import weka.core.Utils;
import weka.filters.supervised.attribute.AttributeSelection;
import weka.filters.supervised.attribute.Discretize;
import weka.filters.unsupervised.attribute.Remove;

/**
 * No fields are kept: methods share data only through the files they write and read, so call order
 * matters only where one routine's output file is another's input.
 */
public class ProgramasGenerales {

	/**
	 * Copies a header file line by line, dropping the lines whose zero-based numbers appear in the
	 * order file, one per line, in ascending order. For each number, lines are copied until the
	 * counter reaches it, and then that line is read and discarded. With order 1,3 and header
	 * lines a,b,c,d,e the output is a,c,e. A number that was already passed, or one beyond the end
	 * of the header, makes the inner loop copy to end of file, and later numbers then remove
	 * nothing.
	 */
	public static void eliminarValDeCabecera(String Fcabecera_in, String Forden_in, String Fcabecera_out)
			throws Exception {

		FileReader fr_cabecera = new FileReader(Fcabecera_in);
		FileReader fr_orden = new FileReader(Forden_in);
		FileWriter fw = new FileWriter(Fcabecera_out);

		BufferedReader bf_cabecera = new BufferedReader(fr_cabecera);
		BufferedReader bf_orden = new BufferedReader(fr_orden);
		PrintWriter pw = new PrintWriter(fw, true);

		int atributoAEliminar;
		int lineaActual = 0;
		String lineaCabecera = bf_cabecera.readLine();
		String lineaOrden = bf_orden.readLine();

		while (lineaOrden != null) {
			atributoAEliminar = Integer.parseInt(lineaOrden);
			while (atributoAEliminar != lineaActual && lineaCabecera != null) {
				pw.println(lineaCabecera);
				lineaCabecera = bf_cabecera.readLine();
				lineaActual++;
			}
			lineaCabecera = bf_cabecera.readLine();
			lineaActual++;
			lineaOrden = bf_orden.readLine();
		}
		// Whatever follows the last removed line is copied unchanged.
		while (lineaCabecera != null) {
			pw.println(lineaCabecera);
			lineaCabecera = bf_cabecera.readLine();
		}

		pw.close();
		fw.close();
		bf_cabecera.close();
		bf_orden.close();

	}

	/**
	 * Averages adjacent pairs of columns: the first attribute is kept as it is, and each pair
	 * (1,2), (3,4), ... becomes one attribute holding their mean and named after the first column
	 * of the pair. With columns id, a1, a2, b1, b2 the output has id, a1, b1, where the column
	 * named a1 holds (a1+a2)/2. The new header and all rows are written to FdatosOut.
	 */
	public static void mediaVariables2a2(String FdatosIn, String FdatosOut) throws Exception {
		FileReader fr = new FileReader(FdatosIn);
		Instances inst = new Instances(fr);
		fr.close();
		FastVector attInfo = new FastVector();
		// No class index is set on freshly read data, so the enumeration covers every attribute,
		// the first one included.
		Enumeration enumeration = inst.enumerateAttributes();
		attInfo.addElement((Attribute) enumeration.nextElement());
		// One attribute is taken and the next is discarded, so the header keeps attribute 0
		// followed by attributes 1, 3, 5 and so on; this pairing assumes one leading column
		// followed by complete pairs.
		while (enumeration.hasMoreElements()) {
			attInfo.addElement((Attribute) enumeration.nextElement());
			enumeration.nextElement();
		}
		Instances instOut = new Instances("expresionData", attInfo, inst.numInstances());
		Instance caso;
		Instance casoOriginal;
		enumeration = inst.enumerateInstances();
		while (enumeration.hasMoreElements()) {
			caso = new Instance(instOut.numAttributes());
			caso.setDataset(instOut);
			casoOriginal = (Instance) enumeration.nextElement();
			// The first column is copied through its string form, so it has to be a nominal or
			// string attribute.
			caso.setValue(0, casoOriginal.stringValue(0));
			for (int i = 1; i < inst.numAttributes(); i += 2) {
				double aux = casoOriginal.value(i);
				aux += casoOriginal.value(i + 1);
				aux /= 2;
				// Pair (i, i+1) lands at output index (i+1)/2: i=1 gives 1 and i=3 gives 2.
				caso.setValue((i + 1) / 2, aux);
			}
			instOut.add(caso);
		}
		FileWriter fw = new FileWriter(FdatosOut);
		PrintWriter p = new PrintWriter(fw);
		p.println(instOut.toString());
		p.close();
		fw.close();

	}

	/**
	 * Writes 23 CSV files, one for each label S01..S23; each holds the data lines that have an
	 * entry in the class file, plus a final column Sxx or no-Sxx. Both inputs are reopened for
	 * every label and must be sorted by the numeric identifier in their first column, because they
	 * are walked together as a merge-join. Data lines whose identifier is absent from the class
	 * file are not written. Output names are path_out_Sxx.csv.
	 */
	public static void obtenerDatos1ClasevsResto(String Fdatos, String Fclases, String path_out) throws Exception {

		for (int enfermedadBuscada = 1; enfermedadBuscada < 24; enfermedadBuscada++) {

			String enfermedad = "";
			// Labels are zero-padded to two digits: 5 gives S05 and 12 gives S12.
			if (enfermedadBuscada < 10) {
				enfermedad = "S0" + enfermedadBuscada;
			} else {
				enfermedad = "S" + enfermedadBuscada;
			}

			FileReader fileDatos = new FileReader(Fdatos);
			BufferedReader buferDatos = new BufferedReader(fileDatos);
			FileReader fileClases = new FileReader(Fclases);
			BufferedReader buferClases = new BufferedReader(fileClases);
			FileOutputStream fileOut = new FileOutputStream(
					path_out + "_" + enfermedad + ".csv");
			PrintWriter datosOut = new PrintWriter(fileOut);

			String lineaDatos = buferDatos.readLine();
			String lineaClases = buferClases.readLine();
			StringTokenizer datos = new StringTokenizer(lineaDatos, ",");
			StringTokenizer clases = new StringTokenizer(lineaClases, ",");
			String datosID = datos.nextToken();
			// The identifier's number is whatever follows its first four characters, parsed as an
			// int; a shorter token or a non-numeric tail throws.
			int datosIdNum = Integer.parseInt(datosID.substring(4));
			String clasesID = clases.nextToken();
			int clasesIdNum = Integer.parseInt(clasesID.substring(4));
			// The second class column loses its first character before parsing, so a token such as
			// S07 yields 7, which is then compared with enfermedadBuscada.
			int enfermedadAsociada = Integer.parseInt(clases.nextToken().substring(1));
			// The walk ends as soon as either file runs out, so any remaining lines of the other
			// file are ignored.
			while (lineaDatos != null && lineaClases != null) {
				// On a match, every class line with an identifier up to the current one is
				// consumed, and the data line is labelled positive if any of them names the wanted
				// number. The data reader is not advanced here: on the next pass the class
				// identifier is larger, so the branch below moves it on. A following data line
				// with the same identifier therefore finds its class lines already consumed and is
				// skipped.
				if (datosIdNum == clasesIdNum) {
					boolean asociadoAEnfermedadBuscada = false;
					while (lineaClases != null && clasesIdNum <= datosIdNum) {
						if (enfermedadAsociada == enfermedadBuscada)
							asociadoAEnfermedadBuscada = true;

						lineaClases = buferClases.readLine();
						if (lineaClases != null) {
							clases = new StringTokenizer(lineaClases, ",");
							clasesID = clases.nextToken();
							clasesIdNum = Integer.parseInt(clasesID.substring(4));
							enfermedadAsociada = Integer.parseInt(clases.nextToken().substring(1));
						}
					}
					if (asociadoAEnfermedadBuscada) {
						datosOut.println(lineaDatos + "," + enfermedad);
						datosOut.flush();
					} else {
						datosOut.println(lineaDatos + ",no-" + enfermedad);
						datosOut.flush();
					}
				} else if (datosIdNum < clasesIdNum) {
					lineaDatos = buferDatos.readLine();
					if (lineaDatos != null) {
						datos = new StringTokenizer(lineaDatos, ",");
						datosID = datos.nextToken();
						datosIdNum = Integer.parseInt(datosID.substring(4));
					}

				} else if (clasesIdNum < datosIdNum) {
					lineaClases = buferClases.readLine();
					if (lineaClases != null) {
						clases = new StringTokenizer(lineaClases, ",");
						clasesID = clases.nextToken();
						clasesIdNum = Integer.parseInt(clasesID.substring(4));
						enfermedadAsociada = Integer.parseInt(clases.nextToken().substring(1));
					}

				}

			}
			buferDatos.close();
			fileClases.close();
			buferClases.close();
			fileClases.close();
			datosOut.close();
			fileOut.close();
		}
	}

	/**
	 * Joins one ARFF file, Fdatos2, with each of numFdatos1 numbered ARFF files Fdatos1+01.arff,
	 * Fdatos1+02.arff, ... on the numeric identifier in their first attribute, writing
	 * path_out_Sxx.arff for each number. Each output row holds every Fdatos2 column followed by
	 * the Fdatos1 columns after the identifier. Both inputs must be sorted by identifier;
	 * consecutive Fdatos2 rows sharing an identifier are each paired with the Fdatos1 row of that
	 * identifier. Rows without a partner are dropped.
	 */
	public static void mezclarConjuntoDeDatos(String Fdatos1, String Fdatos2, int numFdatos1, String path_out)
			throws Exception {

		// Fdatos2 is loaded once and reused for every numbered file.
		FileReader fr_Fdatos2 = new FileReader(Fdatos2);
		Instances inst_Fdatos2 = new Instances(fr_Fdatos2);
		fr_Fdatos2.close();
		Instance instance_out;
		Instance inst1;
		Instance inst2;

		for (int i = 1; i <= numFdatos1; i++) {
			String fname = Fdatos1;
			String fNumber = "";
			if (i < 10) {
				fNumber = "0" + i;
			} else {
				fNumber = Integer.toString(i);
			}

			fname = fname + fNumber + ".arff";

			FileReader fr_Fdatos1 = new FileReader(fname);
			Instances inst_Fdatos1 = new Instances(fr_Fdatos1);
			fr_Fdatos1.close();

			FastVector atts = new FastVector();
			Enumeration enumeration = inst_Fdatos2.enumerateAttributes();
			while (enumeration.hasMoreElements()) {
				atts.addElement((Attribute) enumeration.nextElement());
			}
			enumeration = inst_Fdatos1.enumerateAttributes();
			// The first attribute of each numbered file, its identifier, is left out of the
			// combined header.
			enumeration.nextElement();
			while (enumeration.hasMoreElements()) {
				atts.addElement((Attribute) enumeration.nextElement());
			}
			Instances inst_out = new Instances(
					"Prediction-Expresion data, 1VsAll dataset, class " + fNumber,
					atts, 0);

			Enumeration datos1 = inst_Fdatos1.enumerateInstances();
			Enumeration datos2 = inst_Fdatos2.enumerateInstances();
			inst1 = (Instance) datos1.nextElement();
			inst2 = (Instance) datos2.nextElement();
			String genId1 = inst1.stringValue(0);
			String genId2 = inst2.stringValue(0);
			// Identifier numbers come from the characters after the first four, as in the CSV
			// routines.
			int genId1Num = Integer.parseInt(genId1.substring(4));
			int genId2Num = Integer.parseInt(genId2.substring(4));

			boolean finish = false;
			while (!finish) {
				if (genId1Num == genId2Num) {
					// The row is detached first because Weka's Instance.deleteAttributeAt refuses
					// to work while the row still belongs to a dataset; mergeInstance then appends
					// the shortened row after the Fdatos2 row.
					inst1.setDataset(null);
					inst1.deleteAttributeAt(0);
					instance_out = inst2.mergeInstance(inst1);
					instance_out.setDataset(inst_out);
					inst_out.add(instance_out);
					// Further Fdatos2 rows with the same identifier are merged with the same
					// shortened Fdatos1 row; the first row with a different identifier is kept for
					// the next comparison.
					while (datos2.hasMoreElements() && (genId2Num == genId1Num)) {
						inst2 = (Instance) datos2.nextElement();
						genId2 = inst2.stringValue(0);
						genId2Num = Integer.parseInt(genId2.substring(4));
						if (genId2Num == genId1Num) {
							instance_out = inst2.mergeInstance(inst1);
							instance_out.setDataset(inst_out);
							inst_out.add(instance_out);
						}
					}
					if (datos1.hasMoreElements()) {
						inst1 = (Instance) datos1.nextElement();
						genId1 = inst1.stringValue(0);
						genId1Num = Integer.parseInt(genId1.substring(4));
					} else if ((datos1.hasMoreElements() && datos2.hasMoreElements()) == false) {
						finish = true;
					}
				} else if (genId1Num < genId2Num) {
					// Whichever side holds the smaller identifier advances; running out on that
					// side ends the join for this file.
					if (datos1.hasMoreElements()) {
						inst1 = (Instance) datos1.nextElement();
						genId1 = inst1.stringValue(0);
						genId1Num = Integer.parseInt(genId1.substring(4));
					} else {
						finish = true;
					}
				} else if (genId2Num < genId1Num) {
					if (datos2.hasMoreElements()) {
						inst2 = (Instance) datos2.nextElement();
						genId2 = inst2.stringValue(0);
						genId2Num = Integer.parseInt(genId2.substring(4));
					} else {
						finish = true;
					}
				}
			}

			FileWriter fw = new FileWriter(path_out + "_S" + fNumber + ".arff");
			PrintWriter pw = new PrintWriter(fw, true);
			pw.println(inst_out.toString());
			pw.close();
			fw.close();

		}
	}

	/**
	 * Runs Weka's supervised Discretize filter through its command-line entry point on numDbc
	 * numbered files dbcIn01.arff onward, with the last attribute as class, writing path_salida
	 * disc_NN.arff. The zero padding below 10 matches the names produced by the other routines.
	 */
	public static void discretizarBD(String dbcIn, int numDbc, String path_salida) throws Exception {

		for (int i = 0; i < numDbc; i++) {

			String name;
			int fileNum = i + 1;
			if (fileNum < 10) {
				name = "0" + fileNum + ".arff";
			} else {
				name = fileNum + ".arff";
			}

			String opt[] = new String[6];
			opt[0] = "-i";
			opt[1] = dbcIn + name;
			opt[2] = "-o";
			opt[3] = path_salida + "disc_" + name;
			opt[4] = "-c";
			opt[5] = "last";
			Discretize.main(opt);
		}
	}

	public static void obtenerDatos1ClasevsResto_arff(String Fdatos, String Fclases, String Fcabecera, String path_out)
			throws Exception {

		for (int enfermedadBuscada = 1; enfermedadBuscada < 24; enfermedadBuscada++) {

			String enfermedad = "";
			if (enfermedadBuscada < 10) {
				enfermedad = "S0" + enfermedadBuscada;
			} else {
				enfermedad = "S" + enfermedadBuscada;
			}

			FileReader fileDatos = new FileReader(Fdatos);
			BufferedReader buferDatos = new BufferedReader(fileDatos);
			FileReader fileClases = new FileReader(Fclases);
			BufferedReader buferClases = new BufferedReader(fileClases);
			FileReader fileCabecera = new FileReader(Fcabecera);
			BufferedReader buferCabecera = new BufferedReader(fileCabecera);
			FileOutputStream fileOut = new FileOutputStream(
					path_out + "_" + enfermedad + ".arff");
			PrintWriter datosOut = new PrintWriter(fileOut, true);

			String lineaCabecera;
			String lineaDatos;
			String lineaClases;
			lineaCabecera = buferCabecera.readLine();
			// The header file has to stop just before the class declaration, since the
			// Classification line is appended right after its last line.
			while (lineaCabecera != null) {
				datosOut.println(lineaCabecera);
				lineaCabecera = buferCabecera.readLine();
			}
			datosOut.println("@attribute Classification {" + enfermedad + ",no-" + enfermedad + "}");
			datosOut.println();
			datosOut.println("@data");
			datosOut.println();

			lineaDatos = buferDatos.readLine();
			lineaClases = buferClases.readLine();
			StringTokenizer datos = new StringTokenizer(lineaDatos, ",");
			StringTokenizer clases = new StringTokenizer(lineaClases, ",");
			String datosID = datos.nextToken();
			int datosIdNum = Integer.parseInt(datosID.substring(4));
			String clasesID = clases.nextToken();
			int clasesIdNum = Integer.parseInt(clasesID.substring(4));
			int enfermedadAsociada = Integer.parseInt(clases.nextToken().substring(1));

			while (lineaDatos != null && lineaClases != null) {
				if (datosIdNum == clasesIdNum) {
					boolean asociadoAEnfermedadBuscada = false;
					while (lineaClases != null && clasesIdNum <= datosIdNum) {
						if (enfermedadAsociada == enfermedadBuscada) {
							asociadoAEnfermedadBuscada = true;
						}
						lineaClases = buferClases.readLine();
						if (lineaClases != null) {
							clases = new StringTokenizer(lineaClases, ",");
							clasesID = clases.nextToken();
							clasesIdNum = Integer.parseInt(clasesID.substring(4));
							enfermedadAsociada = Integer.parseInt(clases.nextToken().substring(1));
						}
					}
					if (asociadoAEnfermedadBuscada) {
						datosOut.println(lineaDatos + "," + enfermedad);
						datosOut.flush();
					} else {
						datosOut.println(lineaDatos + ",no-" + enfermedad);
						datosOut.flush();
					}
					int previoDatosIdNum;

					previoDatosIdNum = datosIdNum;
					// The data reader is advanced inside the match branch, unlike the CSV variant,
					// so the next outer pass compares a new identifier.
					lineaDatos = buferDatos.readLine();
					if (lineaDatos != null) {
						datos = new StringTokenizer(lineaDatos, ",");
						datosID = datos.nextToken();
						datosIdNum = Integer.parseInt(datosID.substring(4));

					}
					// Further data lines of the same gene get the same class label
					while (lineaDatos != null && datosIdNum == previoDatosIdNum) {
						if (asociadoAEnfermedadBuscada) {
							datosOut.println(lineaDatos + "," + enfermedad);
							datosOut.flush();
						} else {
							datosOut.println(lineaDatos + ",no-" + enfermedad);
							datosOut.flush();
						}

						lineaDatos = buferDatos.readLine();
						if (lineaDatos != null) {
							datos = new StringTokenizer(lineaDatos, ",");
							datosID = datos.nextToken();
							datosIdNum = Integer.parseInt(datosID.substring(4));

						}
					}

				} else if (datosIdNum < clasesIdNum) {
					lineaDatos = buferDatos.readLine();
					if (lineaDatos != null) {
						datos = new StringTokenizer(lineaDatos, ",");
						datosID = datos.nextToken();
						datosIdNum = Integer.parseInt(datosID.substring(4));
					}

				} else if (clasesIdNum < datosIdNum) {
					lineaClases = buferClases.readLine();
					if (lineaClases != null) {
						clases = new StringTokenizer(lineaClases, ",");
						clasesID = clases.nextToken();
						clasesIdNum = Integer.parseInt(clasesID.substring(4));
						enfermedadAsociada = Integer.parseInt(clases.nextToken().substring(1));
					}

				}

			}
			buferDatos.close();
			fileClases.close();
			buferClases.close();
			fileClases.close();
			buferCabecera.close();
			datosOut.close();
			fileOut.close();
		}
	}

	/**
	 * Splits a dataset whose last numClases attributes are label columns into numClases
	 * one-versus-rest datasets. Each output keeps all leading predictors and exactly one label
	 * column as class, and is written as pathOut followed by a two-digit number starting at 01.
	 * Progress messages count files from 0.
	 */
	public static void multiclase_a_OVA(String dbcIn, int numClases, String pathOut) throws Exception {
		FileReader fr = new FileReader(dbcIn);
		Instances inst = new Instances(fr);
		fr.close();
		System.out.println("Base de datos multiclase leida");

		Vector selectedAtt = new Vector();

		// Predictors are indices 0 to numAttributes-numClases-1; removeAttributes adds the current
		// class index, so every other label column is dropped.
		for (int i = 0; i < inst.numAttributes() - numClases; i++)
			selectedAtt.addElement(new Integer(i));

		int numAtt = inst.numAttributes() - numClases;


		for (int i = 0; i < numClases; i++) {
			// The class index has to change before removeAttributes runs, because that helper
			// reads it to decide which label column survives.
			inst.setClassIndex(numAtt + i);

			Instances newInst = removeAttributes(inst, selectedAtt);

			String name = pathOut;
			int fileIndex = i + 1;
			if (fileIndex < 10) {
				name = name + "0" + fileIndex + ".arff";
			} else {
				name = name + fileIndex + ".arff";
			}

			FileWriter fw = new FileWriter(name);
			PrintWriter p = new PrintWriter(fw);
			p.println(newInst.toString());
			p.close();
			fw.close();
			System.out.println("Base de datos OVA " + i + " generada");
		}
	}

	/**
	 * For each numbered file from numFicheroPrimero to numFicheroUltimo, runs 10-fold
	 * cross-validation of Weka's NaiveBayes and appends the accuracy, its spread and the confusion
	 * matrix to RESULTADO.txt. It then trains on all rows and saves the model text as _nb_NN.txt.
	 * Only the first two rows and columns of the confusion matrix are printed, which fits a binary
	 * class.
	 */
	public static void validarModelos(String path, int numFicheroPrimero,
									  int numFicheroUltimo, String path_salida) throws Exception {

		NaiveBayes nb;
		Evaluation_Extended ev;
		FileWriter fwResultado =
				new FileWriter(path_salida + "RESULTADO.txt");
		PrintWriter pwResultado = new PrintWriter(fwResultado, true);

		FileWriter fwClasificador;
		PrintWriter pwClasificador;


		for (int i = numFicheroPrimero; i <= numFicheroUltimo; i++) {

			String s_name, numFichero;
			numFichero = Integer.toString(i);
			if (i < 10) numFichero = "0" + i;
			s_name = path + numFichero + ".arff";


			FileReader fr = new FileReader(s_name);
			Instances inst = new Instances(fr);
			fr.close();


			// The class index is set before the first attribute is deleted; Weka shifts the class
			// index down by one when an earlier attribute is removed, so it still points at the
			// last column.
			inst.setClassIndex(inst.numAttributes() - 1);
			inst.deleteAttributeAt(0);


			nb = new NaiveBayes();
			ev = new Evaluation_Extended(inst);
			// An unseeded Random per file makes the fold split differ on every run.
			ev.crossValidateModel(nb, inst, 10, new Random());

			pwResultado.print("Conjuto de datos Clase" + i + " vs. resto: ");
			pwResultado.println(ev.pctCorrect() + " +- " + ev.standardDeviation());
			pwResultado.println("Confusion Matrix:");
			double confusionMatrix[][] = ev.confusionMatrix();
			pwResultado.println(confusionMatrix[0][0] + "\t" + confusionMatrix[0][1]);
			pwResultado.println(confusionMatrix[1][0] + "\t" + confusionMatrix[1][1]);


			nb.buildClassifier(inst);
			fwClasificador = new FileWriter(path_salida + "_nb_" + numFichero + ".txt");
			pwClasificador = new PrintWriter(fwClasificador, true);
			pwClasificador.println(nb.toString());
			pwClasificador.close();
			fwClasificador.close();


		}


		pwResultado.close();
		fwResultado.close();
	}

	/**
	 * For each of numClases numbered datasets, searches the decision threshold that maximises a
	 * precision-recall score under 5-fold cross-validation of NaiveBayes. Every tried threshold
	 * and its score is written to fileOut, followed by the best threshold of each model in model
	 * order.
	 */
	public static void ObtenerThreshold_modelos(String path, int numClases, String fileOut) throws Exception {


		NaiveBayes nb;
		Evaluation_Extended ev;
		FileWriter fwResultado = new FileWriter(fileOut);
		PrintWriter pwResultado = new PrintWriter(fwResultado, true);

		double[] bestThresholds = new double[numClases];
		for (int i = 1; i <= numClases; i++) {

			String s_name, numFichero;
			numFichero = Integer.toString(i);
			if (i < 10) numFichero = "0" + i;
			s_name = path + numFichero + ".arff";


			FileReader fr = new FileReader(s_name);
			Instances inst = new Instances(fr);
			fr.close();


			inst.setClassIndex(inst.numAttributes() - 1);


			nb = new NaiveBayes();
			pwResultado.println("Modelo " + i + "(threshold, accuracy)");
			double bestThreshold = -1;
			double bestAccuracy = -1;
			// Thresholds advance by repeated addition of 0.01, so they carry floating-point error,
			// giving 0.13999999999999999 instead of 0.14; the loop stops at the first value not
			// below 1.
			for (double threshold = 0.01; threshold < 1; threshold += 0.01) {
				ev = new Evaluation_Extended(inst);
				// Each threshold gets a new evaluator and a new unseeded Random, so scores of
				// neighbouring thresholds also differ by fold split.
				ev.crossValidateModel_withThreshold(nb, inst, 5, new Random(), threshold);

				double[][] confM = ev.confusionMatrix();
				double precision = confM[0][0] / (confM[0][0] + confM[0][1]);
				double recall = confM[0][0] / (confM[0][0] + confM[1][0]);
				// The score is p·r/(p+r), half of the F1 measure for class value 0, and is
				// symmetric in the two ratios. With ratios 0.8 and 0.5 it is 0.4/1.3 ≈ 0.308. A
				// ratio with a zero denominator makes the score NaN, and NaN never beats the
				// current best.
				double accuracy = precision * recall / (precision + recall);

				pwResultado.println(threshold + "," + accuracy);
				// The strict comparison keeps the lowest threshold among ties; if every score is
				// NaN the recorded threshold stays -1.
				if (accuracy > bestAccuracy) {
					bestAccuracy = accuracy;
					bestThreshold = threshold;
				}
			}
			bestThresholds[i - 1] = bestThreshold;

		}

		pwResultado.println("Mejores Thresholds para los modelos");
		for (int i = 0; i < bestThresholds.length; i++) {
			pwResultado.println(bestThresholds[i]);
		}
		pwResultado.close();
		fwResultado.close();
	}


	/**
	 * Cross-validates numClases one-versus-rest classifiers together, each a BayesNet with fixed
	 * naive Bayes structure and TMEstimator, one for each numbered file from dbcIn01.arff onward.
	 * In each of 10 folds, every model is trained on its own training part and tested on the same
	 * fold index. Test row j of every model is treated as the same case, so all files must list
	 * the same cases in the same order. Per-case 0/1 correctness rows go to the classification
	 * file, and the mean and spread of the multi-model accuracy curve go to the cross-validation
	 * file.
	 */
	public static void validarModelosMulticlasificadorTMNBayes(String dbcIn, int numClases,
															   String path_salida) throws Exception {

		int numFolds = 10;
		int numModelos = numClases;
		BayesNet[] nb = new BayesNet[numModelos];
		Random random = new Random();


		FileWriter fw1 = new FileWriter(path_salida + "RESULTADO_crossvalidation_NaiveBayesTM.txt");
		PrintWriter pw1 = new PrintWriter(fw1, true);
		FileWriter fw2 = new FileWriter(path_salida + "RESULTADO_classification_NaiveBayesTM.txt");
		PrintWriter pw2 = new PrintWriter(fw2, true);

		Instances[] inst = new Instances[numModelos];
		for (int i = 0; i < numModelos; i++) {

			nb[i] = new BayesNet();
			weka.classifiers.bayes.net.search.fixed.NaiveBayes nb_search = new weka.classifiers.bayes.net.search.fixed.NaiveBayes();
			nb[i].setSearchAlgorithm(nb_search);
			TMEstimator tm = new TMEstimator();
			tm.setVerbose(true);
			nb[i].setEstimator(tm);
			String name = dbcIn;
			int fileNum = i + 1;
			if (fileNum < 10)
				name = name + "0" + fileNum + ".arff";
			else
				name = name + fileNum + ".arff";
			FileReader fr = new FileReader(name);
			inst[i] = new Instances(fr);
			fr.close();
			inst[i].setClassIndex(inst[i].numAttributes() - 1);
		}
		System.out.println("datos cargados");

		double[][] pcc = new double[numFolds][numClases];
		double[] m_pcc = new double[numClases];
		for (int i = 0; i < numFolds; i++) {

			for (int j = 0; j < numModelos; j++) {
				// trainCV with a Random only shuffles the returned training rows; fold membership
				// comes from the stored row order, which is why testCV below, called without it,
				// still gets the complementary rows.
				Instances train = inst[j].trainCV(numFolds, i, random);
				nb[j].buildClassifier(train);
				System.out.println("modelo " + j + " aprendido");
			}

			System.out.println("modelos de train construidos en fold " + i);

			Instances[] test_model = new Instances[numModelos];
			for (int j = 0; j < numModelos; j++) {
				test_model[j] = inst[j].testCV(numFolds, i);
			}

			// The row count of the first model's test fold is used for all models, which relies on
			// every dataset having the same size.
			int numInstancias = test_model[0].numInstances();
			int correctos[] = new int[numClases];
			int totales = numInstancias;

			// numClasesAcertadas counts how many models classify this case correctly; correctos[c]
			// is then raised for every c below it, so it ends as the number of cases with at least
			// c+1 correct models. With 3 models and 2 correct predictions, correctos[0] and
			// correctos[1] each grow by one.
			for (int j = 0; j < numInstancias; j++) {
				int numClasesAcertadas = 0;
				for (int k = 0; k < numModelos; k++) {
					// evaluateModelOnce returns the predicted class index, which is directly
					// comparable with classValue, the index of the actual class.
					Evaluation ev = new Evaluation(test_model[k]);
					Instance data_model = test_model[k].instance(j);
					double c_calculated = ev.evaluateModelOnce(nb[k], data_model);
					double c_actual = data_model.classValue();
					if (c_calculated != c_actual)
						pw2.print(0);
					else {
						numClasesAcertadas++;
						pw2.print(1);
					}
					if (k < numModelos - 1) {
						pw2.print(",");
					}
				}
				pw2.println();
				for (int iClass = 0; iClass < numClasesAcertadas; iClass++) {
					correctos[iClass]++;
				}
			}

			for (int iClass = 0; iClass < numClases; iClass++) {
				// An empty test fold makes totales zero and the percentage NaN.
				pcc[i][iClass] = 100 * correctos[iClass] / (double) totales;
				// Adding each fold's percentage already divided by numFolds builds the mean over
				// folds incrementally.
				m_pcc[iClass] += pcc[i][iClass] / numFolds;
			}

			System.out.println("modelo validado en fold" + i);
		}

		double std[] = new double[numClases];
		for (int iClass = 0; iClass < numClases; iClass++) {
			for (int i = 0; i < numFolds; i++) {
				std[iClass] += Math.pow((pcc[i][iClass] - m_pcc[iClass]), 2);
			}
			// Sample standard deviation over the folds, dividing by numFolds-1; for two folds at
			// 80 and 90 with mean 85 it is sqrt((25+25)/1) ≈ 7.07.
			std[iClass] = Math.sqrt(std[iClass] / (numFolds - 1));
		}
		for (int iClass = 0; iClass < m_pcc.length; iClass++) {
			int clase = iClass + 1;
			pw1.println("Accuracy para " + clase + " aciertos: " + m_pcc[iClass] + " +- " + std[iClass]);
		}
		pw1.close();
		pw2.close();
		fw1.close();
		fw2.close();
	}

	/**
	 * Same joint cross-validation as the TM variant, with default BayesNet estimation and no
	 * per-case file. The summary file name carries a random integer, so separate runs write to
	 * separate files unless the integer repeats.
	 */
	public static void validarModelosMulticlasificadorNB(String dbcIn, int numClases,
														 String path_salida) throws Exception {

		int numFolds = 10;
		int numModelos = numClases;
		BayesNet[] nb = new BayesNet[numModelos];
		Random random = new Random();
		int r = random.nextInt();


		FileWriter fw1 = new FileWriter(path_salida + "RESULTADO_crossvalidation_NaiveBayes" + r + ".txt");
		PrintWriter pw1 = new PrintWriter(fw1, true);

		Instances[] inst = new Instances[numModelos];
		for (int i = 0; i < numModelos; i++) {

			nb[i] = new BayesNet();
			weka.classifiers.bayes.net.search.fixed.NaiveBayes nb_search = new weka.classifiers.bayes.net.search.fixed.NaiveBayes();
			nb[i].setSearchAlgorithm(nb_search);
			String name = dbcIn;
			int fileNum = i + 1;
			if (fileNum < 10)
				name = name + "0" + fileNum + ".arff";
			else
				name = name + fileNum + ".arff";
			FileReader fr = new FileReader(name);
			inst[i] = new Instances(fr);
			fr.close();
			inst[i].setClassIndex(inst[i].numAttributes() - 1);
		}
		System.out.println("datos cargados");

		double[][] pcc = new double[numFolds][numClases];
		double[] m_pcc = new double[numClases];
		for (int i = 0; i < numFolds; i++) {

			for (int j = 0; j < numModelos; j++) {
				Instances train = inst[j].trainCV(numFolds, i, random);
				nb[j].buildClassifier(train);
				System.out.println("modelo " + j + " aprendido");
			}

			System.out.println("modelos de train construidos en fold " + i);

			Instances[] test_model = new Instances[numModelos];
			for (int j = 0; j < numModelos; j++) {
				test_model[j] = inst[j].testCV(numFolds, i);
			}

			int numInstancias = test_model[0].numInstances();
			int correctos[] = new int[numClases];
			int totales = numInstancias;

			for (int j = 0; j < numInstancias; j++) {
				int numClasesAcertadas = 0;
				for (int k = 0; k < numModelos; k++) {
					Evaluation ev = new Evaluation(test_model[k]);
					Instance data_model = test_model[k].instance(j);
					double c_calculated = ev.evaluateModelOnce(nb[k], data_model);
					double c_actual = data_model.classValue();
					if (c_calculated == c_actual)
						numClasesAcertadas++;
				}
				for (int iClass = 0; iClass < numClasesAcertadas; iClass++) {
					correctos[iClass]++;
				}
			}

			for (int iClass = 0; iClass < numClases; iClass++) {
				pcc[i][iClass] = 100 * correctos[iClass] / (double) totales;
				m_pcc[iClass] += pcc[i][iClass] / numFolds;
			}

			System.out.println("modelo validado en fold" + i);
		}

		double std[] = new double[numClases];
		for (int iClass = 0; iClass < numClases; iClass++) {
			for (int i = 0; i < numFolds; i++) {
				std[iClass] += Math.pow((pcc[i][iClass] - m_pcc[iClass]), 2);
			}
			std[iClass] = Math.sqrt(std[iClass] / (numFolds - 1));
		}
		for (int iClass = 0; iClass < m_pcc.length; iClass++) {
			int clasesAcertadas = iClass + 1;
			pw1.println("Accuracy para " + clasesAcertadas + " aciertos: " + m_pcc[iClass] + " +- " + std[iClass]);
		}
		pw1.close();
		fw1.close();

	}

	/**
	 * Trains one naive Bayes BayesNet per numbered dataset on each of 10 training folds and, after
	 * each fold, scores the complete multi-label file datosMulticlase with evaluate_Multiclass.
	 * The per-fold mean positions, their mean and their sample standard deviation go to
	 * RESULTADO_crossvalidation.txt. evaluate_Multiclass sorts label vectors into
	 * posicion_menor200.txt or posicion_mayor200.txt under a Fold header. Every row of the
	 * multi-label file is scored, not a held-out fold.
	 */
	public static void validarModelosMulticlasificadorNB_porPosicion(String dbcIn, int numClases, String datosMulticlase,
																	 String path_salida) throws Exception {

		int numFolds = 10;
		int numModelos = numClases;
		BayesNet[] nb = new BayesNet[numModelos];
		Random random = new Random();
		random.nextInt();


		FileWriter fw1 = new FileWriter(path_salida + "RESULTADO_crossvalidation.txt");
		PrintWriter pw1 = new PrintWriter(fw1, true);

		FileWriter fw_menor200 = new FileWriter(path_salida + "posicion_menor200.txt");
		PrintWriter pw_menor200 = new PrintWriter(fw_menor200, true);

		FileWriter fw_mayor200 = new FileWriter(path_salida + "posicion_mayor200.txt");
		PrintWriter pw_mayor200 = new PrintWriter(fw_mayor200, true);

		Instances[] inst = new Instances[numModelos];
		for (int i = 0; i < numModelos; i++) {

			nb[i] = new BayesNet();
			weka.classifiers.bayes.net.search.fixed.NaiveBayes nb_search = new weka.classifiers.bayes.net.search.fixed.NaiveBayes();
			nb[i].setSearchAlgorithm(nb_search);
			String name = dbcIn;
			int fileNum = i + 1;
			if (fileNum < 10)
				name = name + "0" + fileNum + ".arff";
			else
				name = name + fileNum + ".arff";
			FileReader fr = new FileReader(name);
			inst[i] = new Instances(fr);
			fr.close();
			// Each dataset is shuffled once with the shared Random before cross-validation. Since
			// the files get different draws, fold i no longer holds the same cases in every file,
			// which does not matter here because test folds are never used.
			inst[i].randomize(random);
			inst[i].setClassIndex(inst[i].numAttributes() - 1);
		}

		FileReader fr = new FileReader(datosMulticlase);
		Instances instMClass = new Instances(fr);
		fr.close();
		// The last attribute is made the class so the dataset has one; the likelihood code reads
		// the 23 trailing label columns by position.
		instMClass.setClassIndex(instMClass.numAttributes() - 1);
		System.out.println("datos cargados");
		double[] position = new double[numFolds];
		double m_position = 0;
		for (int i = 0; i < numFolds; i++) {
			pw_menor200.println("Fold " + i);
			pw_mayor200.println("Fold " + i);
			for (int j = 0; j < numModelos; j++) {
				// trainCV without a Random keeps the shuffled order, which is fixed per dataset
				// for all folds.
				Instances train = inst[j].trainCV(numFolds, i);
				nb[j].buildClassifier(train);
				System.out.println("modelo " + j + " aprendido");
			}

			System.out.println("modelos de train construidos en fold " + i);

			// Each call appends its label vectors to the two open position files, grouped under
			// the Fold line printed above.
			position[i] = evaluate_Multiclass(nb, instMClass, pw_mayor200, pw_menor200);
			m_position += (position[i] / numFolds);
			System.out.println("modelo validado en fold" + i);
		}

		double std = 0;
		for (int i = 0; i < numFolds; i++) {
			std += Math.pow((position[i] - m_position), 2);
		}
		std = Math.sqrt(std / (numFolds - 1));
		for (int iFold = 0; iFold < position.length; iFold++) {
			pw1.println("poscion en fold " + iFold + " : " + position[iFold]);
		}
		pw1.println();
		pw1.println("poscion media : " + m_position + " +- " + std);
		pw1.close();
		fw1.close();
		pw_mayor200.close();
		fw_mayor200.close();
		pw_menor200.close();
		fw_menor200.close();
	}

	/**
	 * Runs the selective naive Bayes validation with 10 folds.
	 */
	public static void validarModelosMulticlasificadorSelectiveNB(String dbcIn, int numClases,
																  String path_salida) throws Exception {
		validarModelosMulticlasificadorSelectiveNB(dbcIn, numClases, path_salida, 10);
	}

	/**
	 * Joint cross-validation where each model is a BayesNet whose structure comes from
	 * WrapperSelectiveNaiveBayes with 5 inner cross-validations, logging to logOut_modeloK.txt for
	 * each model. After training, each test fold is cut to the attributes the trained model kept,
	 * so test rows match the model's reduced header. The per-fold percentages of cases with at
	 * least c+1 correct models are written as they are computed, followed by their means and
	 * sample standard deviations.
	 */
	public static void validarModelosMulticlasificadorSelectiveNB(String dbcIn, int numClases,
																  String path_salida, int numFolds) throws Exception {


		final int numCrossValidations = 5;
		int numModelos = numClases;
		BayesNet[] nb = new BayesNet[numModelos];
		Random random = new Random();
		int num = random.nextInt();


		FileWriter fw1 = new FileWriter(path_salida + "RESULTADO_crossvalidation_SNB" + num + ".txt");
		PrintWriter pw1 = new PrintWriter(fw1, true);


		PrintStream[] logOut = new PrintStream[numModelos];
		String logOutName = path_salida + "logOut_modelo";

		Instances[] inst = new Instances[numModelos];
		for (int i = 0; i < numModelos; i++) {


			FileOutputStream fo = new FileOutputStream(logOutName + i + ".txt");
			logOut[i] = new PrintStream(fo, true);


			nb[i] = new BayesNet();
			WrapperSelectiveNaiveBayes snb = new WrapperSelectiveNaiveBayes(numCrossValidations, logOut[i]);
			nb[i].setSearchAlgorithm(snb);
			String name = dbcIn;
			int fileNum = i + 1;
			if (fileNum < 10)
				name = name + "0" + fileNum + ".arff";
			else
				name = name + fileNum + ".arff";
			FileReader fr = new FileReader(name);
			inst[i] = new Instances(fr);
			fr.close();
			inst[i].setClassIndex(inst[i].numAttributes() - 1);
		}
		System.out.println("datos cargados");

		double[][] pcc = new double[numFolds][numClases];
		double[] m_pcc = new double[numClases];
		for (int i = 0; i < numFolds; i++) {

			for (int j = 0; j < numModelos; j++) {
				logOut[j].println("******************* CrossValidation " + i + " *******************");
				Instances train = inst[j].trainCV(numFolds, i, random);
				nb[j].buildClassifier(train);
				System.out.println("modelo " + j + " aprendido");
			}

			System.out.println("modelos de train construidos en fold " + i);

			Instances[] test_model = new Instances[numModelos];
			for (int j = 0; j < numModelos; j++) {
				// Keep in the test fold only the attributes chosen by the selective naive Bayes
				Vector selectedVars = new Vector();
				// The trained network's m_Instances lists the attributes the search retained; each
				// is looked up in the full dataset by name, so attribute names must be unique. The
				// class is not enumerated here and is added back by removeAttributes.
				Enumeration snbEnum = nb[j].m_Instances.enumerateAttributes();
				while (snbEnum.hasMoreElements()) {
					Attribute attSnb = (Attribute) snbEnum.nextElement();
					Attribute attOriginal = inst[j].attribute(attSnb.name());
					Integer index = new Integer(attOriginal.index());
					selectedVars.addElement(index);
				}
				// testCV uses the unshuffled row order, so fold i is the same set of rows for
				// every model.
				test_model[j] = removeAttributes(inst[j].testCV(numFolds, i), selectedVars);
			}

			int numInstancias = test_model[0].numInstances();
			int[] correctos = new int[numClases];
			int totales = numInstancias;

			for (int j = 0; j < numInstancias; j++) {
				int numClasesAcertadas = 0;
				for (int k = 0; k < numModelos; k++) {
					Evaluation ev = new Evaluation(test_model[k]);
					Instance data_model = test_model[k].instance(j);
					double c_calculated = ev.evaluateModelOnce(nb[k], data_model);
					double c_actual = data_model.classValue();
					if (c_calculated == c_actual) {
						numClasesAcertadas++;
					}
				}
				for (int iClass = 0; iClass < numClasesAcertadas; iClass++) {
					correctos[iClass]++;
				}
			}

			pw1.println("Accuracy Cross-Validacion " + i + " (De 1 a 23 enfermedades acertadas simultaneamente): ");
			for (int iClass = 0; iClass < numClases; iClass++) {
				pcc[i][iClass] = 100 * correctos[iClass] / (double) totales;
				m_pcc[iClass] += pcc[i][iClass] / numFolds;
				int clasesAcertadas = iClass + 1;
				pw1.println(pcc[i][iClass]);
			}

			System.out.println("modelo validado en fold" + i);
		}

		double[] std = new double[numClases];
		for (int iClass = 0; iClass < numClases; iClass++) {
			for (int i = 0; i < numFolds; i++) {
				std[iClass] += Math.pow((pcc[i][iClass] - m_pcc[iClass]), 2);
			}
			std[iClass] = Math.sqrt(std[iClass] / (numFolds - 1));
		}
		pw1.println();
		pw1.println();
		pw1.println("Resultados del proceso de cross-Validacion");
		pw1.println();
		for (int iClass = 0; iClass < m_pcc.length; iClass++) {
			int clasesAcertadas = iClass + 1;
			pw1.println("Accuracy para " + clasesAcertadas + " aciertos: " + m_pcc[iClass] + " +- " + std[iClass]);
		}
		pw1.close();

		fw1.close();

		for (int i = 0; i < numModelos; i++) {
			logOut[i].close();
		}
	}

	/**
	 * Joint cross-validation of naive Bayes BayesNet models in which model k predicts with
	 * thresholds[k] through Evaluation_Extended. Per-case 0/1 rows go to
	 * RESULTADO_classification.txt and the accuracy curve is printed to standard output.
	 */
	public static void validarModelosMulticlasificadorNB_withThreshold(String dbcIn, int numClases,
																	   String path_salida) throws Exception {


		int numFolds = 10;
		int numModelos = numClases;
		// One entry per model, picked by model position, so file NN uses entry NN-1; with 23
		// entries, numClases must not exceed 23.
		double[] thresholds = {0.13999999999999999, 0.07, 0.25000000000000006, 0.01, 0.4000000000000002, 0.3000000000000001, 0.4100000000000002, 0.2800000000000001, 0.11999999999999998, 0.16, 0.01, 0.21000000000000005, 0.20000000000000004, 0.2800000000000001, 0.2900000000000001, 0.4200000000000002, 0.22000000000000006, 0.34000000000000014, 0.36000000000000015, 0.21000000000000005, 0.20000000000000004, 0.22000000000000006, 0.5600000000000003};
		BayesNet[] nb = new BayesNet[numModelos];
		Random random = new Random();

		FileWriter fw1 = new FileWriter(path_salida + "RESULTADO_crossvalidation.txt");
		new PrintWriter(fw1, true);
		FileWriter fw2 = new FileWriter(path_salida + "RESULTADO_classification.txt");
		PrintWriter pw2 = new PrintWriter(fw2, true);

		Instances[] inst = new Instances[numModelos];
		for (int i = 0; i < numModelos; i++) {

			nb[i] = new BayesNet();
			weka.classifiers.bayes.net.search.fixed.NaiveBayes nb_search = new weka.classifiers.bayes.net.search.fixed.NaiveBayes();
			nb[i].setSearchAlgorithm(nb_search);
			String name = dbcIn;
			int fileNum = i + 1;
			if (fileNum < 10)
				name = name + "0" + fileNum + ".arff";
			else
				name = name + fileNum + ".arff";
			FileReader fr = new FileReader(name);
			inst[i] = new Instances(fr);
			fr.close();
			inst[i].setClassIndex(inst[i].numAttributes() - 1);
		}
		System.out.println("datos cargados");

		double[][] pcc = new double[numFolds][numClases];
		double[] m_pcc = new double[numClases];
		for (int i = 0; i < numFolds; i++) {

			for (int j = 0; j < numModelos; j++) {
				Instances train = inst[j].trainCV(numFolds, i, random);
				nb[j].buildClassifier(train);
				System.out.println("modelo " + j + " aprendido");
			}

			System.out.println("modelos de train construidos en fold " + i);

			Instances[] test_model = new Instances[numModelos];
			for (int j = 0; j < numModelos; j++) {
				test_model[j] = inst[j].testCV(numFolds, i);
			}

			int numInstancias = test_model[0].numInstances();
			int[] correctos = new int[numClases];
			int totales = numInstancias;

			for (int j = 0; j < numInstancias; j++) {
				int numClasesAcertadas = 0;
				for (int k = 0; k < numModelos; k++) {
					Evaluation_Extended ev = new Evaluation_Extended(test_model[k]);
					Instance data_model = test_model[k].instance(j);
					double c_calculated = ev.evaluateModelOnce_withThreshold(nb[k], data_model, thresholds[k]);
					double c_actual = data_model.classValue();
					if (c_calculated != c_actual)
						pw2.print(0);
					else {
						numClasesAcertadas++;
						pw2.print(1);
					}
					if (k < numModelos - 1) {
						pw2.print(",");
					}
				}
				pw2.println();
				for (int iClass = 0; iClass < numClasesAcertadas; iClass++) {
					correctos[iClass]++;
				}
			}

			for (int iClass = 0; iClass < numClases; iClass++) {
				pcc[i][iClass] = 100 * correctos[iClass] / (double) totales;
				m_pcc[iClass] += pcc[i][iClass] / numFolds;
			}

			System.out.println("modelo validado en fold" + i);
		}

		double std[] = new double[numClases];
		for (int iClass = 0; iClass < numClases; iClass++) {
			for (int i = 0; i < numFolds; i++) {
				std[iClass] += Math.pow((pcc[i][iClass] - m_pcc[iClass]), 2);
			}
			std[iClass] = Math.sqrt(std[iClass] / (numFolds - 1));
		}
		for (int iClass = 0; iClass < m_pcc.length; iClass++) {
			int clasesAcertadas = iClass + 1;
			System.out.println("Accuracy para " + clasesAcertadas + " aciertos: " + m_pcc[iClass] + " +- " + std[iClass]);
		}
		pw2.close();
		fw1.close();
		fw2.close();
	}

	/**
	 * Same joint cross-validation with TAN structure and TMEstimator for every model. A dataset
	 * with fewer than three attributes switches its model to fixed naive Bayes before training,
	 * and the switch stays in place for the later folds.
	 */
	public static void validarModelosMulticlasificadorTMTAN(String dbcIn, int numClases,
															String path_salida) throws Exception {

		int numFolds = 10;
		int numModelos = numClases;
		BayesNet[] nb = new BayesNet[numModelos];
		Random random = new Random();

		FileWriter fw1 = new FileWriter(path_salida + "RESULTADO_crossvalidation_TANTM.txt");
		PrintWriter pw1 = new PrintWriter(fw1, true);
		FileWriter fw2 = new FileWriter(path_salida + "RESULTADO_classification_TANTM.txt");
		PrintWriter pw2 = new PrintWriter(fw2, true);

		Instances[] inst = new Instances[numModelos];
		for (int i = 0; i < numModelos; i++) {

			nb[i] = new BayesNet();
			TAN tan = new TAN();
			nb[i].setSearchAlgorithm(tan);
			TMEstimator tm = new TMEstimator();
			tm.setVerbose(true);
			nb[i].setEstimator(tm);

			String name = dbcIn;
			int fileNum = i + 1;
			if (fileNum < 10)
				name = name + "0" + fileNum + ".arff";
			else
				name = name + fileNum + ".arff";
			FileReader fr = new FileReader(name);
			inst[i] = new Instances(fr);
			fr.close();
			inst[i].setClassIndex(inst[i].numAttributes() - 1);
		}
		System.out.println("datos cargados");

		double[][] pcc = new double[numFolds][numClases];
		double[] m_pcc = new double[numClases];
		for (int i = 0; i < numFolds; i++) {

			for (int j = 0; j < numModelos; j++) {
				Instances train = inst[j].trainCV(numFolds, i, random);
				// TAN needs at least two predictors; fall back to naive Bayes otherwise
				if (inst[j].numAttributes() < 3) {
					weka.classifiers.bayes.net.search.fixed.NaiveBayes naiveBayes = new weka.classifiers.bayes.net.search.fixed.NaiveBayes();
					nb[j].setSearchAlgorithm(naiveBayes);

				}
				nb[j].buildClassifier(train);
				System.out.println("modelo " + j + " aprendido");
			}

			System.out.println("modelos de train construidos en fold " + i);

			Instances[] test_model = new Instances[numModelos];
			for (int j = 0; j < numModelos; j++) {
				test_model[j] = inst[j].testCV(numFolds, i);
			}

			int numInstancias = test_model[0].numInstances();
			int[] correctos = new int[numClases];
			int totales = numInstancias;

			for (int j = 0; j < numInstancias; j++) {
				int numClasesAcertadas = 0;
				for (int k = 0; k < numModelos; k++) {
					Evaluation ev = new Evaluation(test_model[k]);
					Instance data_model = test_model[k].instance(j);
					double c_calculated = ev.evaluateModelOnce(nb[k], data_model);
					double c_actual = data_model.classValue();
					if (c_calculated != c_actual)
						pw2.print(0);
					else {
						numClasesAcertadas++;
						pw2.print(1);
					}
					if (k < numModelos - 1) {
						pw2.print(",");
					}
				}
				pw2.println();
				for (int iClass = 0; iClass < numClasesAcertadas; iClass++) {
					correctos[iClass]++;
				}
			}

			for (int iClass = 0; iClass < numClases; iClass++) {
				pcc[i][iClass] = 100 * correctos[iClass] / (double) totales;
				m_pcc[iClass] += pcc[i][iClass] / numFolds;
			}

			System.out.println("modelo validado en fold" + i);
		}

		double std[] = new double[numClases];
		for (int iClass = 0; iClass < numClases; iClass++) {
			for (int i = 0; i < numFolds; i++) {
				std[iClass] += Math.pow((pcc[i][iClass] - m_pcc[iClass]), 2);
			}
			std[iClass] = Math.sqrt(std[iClass] / (numFolds - 1));
		}
		for (int iClass = 0; iClass < m_pcc.length; iClass++) {
			int clase = iClass + 1;
			pw1.println("Accuracy para " + clase + " aciertos: " + m_pcc[iClass] + " +- " + std[iClass]);
		}
		pw1.close();
		pw2.close();
		fw1.close();
		fw2.close();
	}

	/**
	 * Same joint cross-validation with StructuralTMTAN structure search and TMEstimator for every
	 * model, writing per-case rows and the accuracy curve under StructuralTANTM file names.
	 */
	public static void validarModelosMulticlasificadorStructuralTMTAN(String dbcIn, int numClases,
																	  String path_salida) throws Exception {

		int numFolds = 10;
		int numModelos = numClases;
		BayesNet[] nb = new BayesNet[numModelos];
		Random random = new Random();

		FileWriter fw1 = new FileWriter(path_salida + "RESULTADO_crossvalidation_StructuralTANTM.txt");
		PrintWriter pw1 = new PrintWriter(fw1, true);
		FileWriter fw2 = new FileWriter(path_salida + "RESULTADO_classification_StructuralTANTM.txt");
		PrintWriter pw2 = new PrintWriter(fw2, true);

		Instances[] inst = new Instances[numModelos];
		for (int i = 0; i < numModelos; i++) {

			nb[i] = new BayesNet();
			StructuralTMTAN stmtan = new StructuralTMTAN();
			nb[i].setSearchAlgorithm(stmtan);
			TMEstimator tm = new TMEstimator();
			tm.setVerbose(true);
			nb[i].setEstimator(tm);

			String name = dbcIn;
			int fileNum = i + 1;
			if (fileNum < 10)
				name = name + "0" + fileNum + ".arff";
			else
				name = name + fileNum + ".arff";
			FileReader fr = new FileReader(name);
			inst[i] = new Instances(fr);
			fr.close();
			inst[i].setClassIndex(inst[i].numAttributes() - 1);
		}
		System.out.println("datos cargados");

		double[][] pcc = new double[numFolds][numClases];
		double[] m_pcc = new double[numClases];
		for (int i = 0; i < numFolds; i++) {

			for (int j = 0; j < numModelos; j++) {
				Instances train = inst[j].trainCV(numFolds, i, random);
				nb[j].buildClassifier(train);
				System.out.println("modelo " + j + " aprendido");
			}

			System.out.println("modelos de train construidos en fold " + i);

			Instances[] test_model = new Instances[numModelos];
			for (int j = 0; j < numModelos; j++) {
				test_model[j] = inst[j].testCV(numFolds, i);
			}

			int numInstancias = test_model[0].numInstances();
			int[] correctos = new int[numClases];
			int totales = numInstancias;

			for (int j = 0; j < numInstancias; j++) {
				int numClasesAcertadas = 0;
				for (int k = 0; k < numModelos; k++) {
					Evaluation ev = new Evaluation(test_model[k]);
					Instance data_model = test_model[k].instance(j);
					double c_calculated = ev.evaluateModelOnce(nb[k], data_model);
					double c_actual = data_model.classValue();
					if (c_calculated != c_actual)
						pw2.print(0);
					else {
						numClasesAcertadas++;
						pw2.print(1);
					}
					if (k < numModelos - 1) {
						pw2.print(",");
					}
				}
				pw2.println();
				for (int iClass = 0; iClass < numClasesAcertadas; iClass++) {
					correctos[iClass]++;
				}
			}

			for (int iClass = 0; iClass < numClases; iClass++) {
				pcc[i][iClass] = 100 * correctos[iClass] / (double) totales;
				m_pcc[iClass] += pcc[i][iClass] / numFolds;
			}

			System.out.println("modelo validado en fold" + i);
		}

		double std[] = new double[numClases];
		for (int iClass = 0; iClass < numClases; iClass++) {
			for (int i = 0; i < numFolds; i++) {
				std[iClass] += Math.pow((pcc[i][iClass] - m_pcc[iClass]), 2);
			}
			std[iClass] = Math.sqrt(std[iClass] / (numFolds - 1));
		}
		for (int iClass = 0; iClass < m_pcc.length; iClass++) {
			int clase = iClass + 1;
			pw1.println("Accuracy para " + clase + " aciertos: " + m_pcc[iClass] + " +- " + std[iClass]);
		}
		pw1.close();
		pw2.close();
		fw1.close();
		fw2.close();
	}

	/**
	 * Same joint cross-validation with TAN structure and default estimation; datasets with at most
	 * two attributes, a class plus one predictor, are given fixed naive Bayes structure.
	 */
	public static void validarModelosMulticlasificadorTAN(String dbcIn, int numClases,
														  String path_salida) throws Exception {

		int numFolds = 10;
		int numModelos = numClases;
		BayesNet[] nb = new BayesNet[numModelos];
		Random random = new Random();

		FileWriter fw1 = new FileWriter(path_salida + "RESULTADO_crossvalidationTAN.txt");
		PrintWriter pw1 = new PrintWriter(fw1, true);
		FileWriter fw2 = new FileWriter(path_salida + "RESULTADO_classificationTAN.txt");
		PrintWriter pw2 = new PrintWriter(fw2, true);

		Instances[] inst = new Instances[numModelos];
		for (int i = 0; i < numModelos; i++) {

			nb[i] = new BayesNet();
			TAN tan = new TAN();
			nb[i].setSearchAlgorithm(tan);

			String name = dbcIn;
			int fileNum = i + 1;
			if (fileNum < 10)
				name = name + "0" + fileNum + ".arff";
			else
				name = name + fileNum + ".arff";
			FileReader fr = new FileReader(name);
			inst[i] = new Instances(fr);
			fr.close();
			inst[i].setClassIndex(inst[i].numAttributes() - 1);
			// Checked once at load time rather than per fold, since the attribute count does not
			// change between folds.
			if (inst[i].numAttributes() <= 2) {
				weka.classifiers.bayes.net.search.fixed.NaiveBayes nb_search = new weka.classifiers.bayes.net.search.fixed.NaiveBayes();
				nb[i].setSearchAlgorithm(nb_search);
			}

		}
		System.out.println("datos cargados");

		double[][] pcc = new double[numFolds][numClases];
		double[] m_pcc = new double[numClases];
		for (int i = 0; i < numFolds; i++) {

			for (int j = 0; j < numModelos; j++) {
				Instances train = inst[j].trainCV(numFolds, i, random);
				nb[j].buildClassifier(train);
				System.out.println("modelo " + j + " aprendido");
			}

			System.out.println("modelos de train construidos en fold " + i);

			Instances[] test_model = new Instances[numModelos];
			for (int j = 0; j < numModelos; j++) {
				test_model[j] = inst[j].testCV(numFolds, i);
			}

			int numInstancias = test_model[0].numInstances();
			int[] correctos = new int[numClases];
			int totales = numInstancias;

			for (int j = 0; j < numInstancias; j++) {
				int numClasesAcertadas = 0;
				for (int k = 0; k < numModelos; k++) {
					Evaluation ev = new Evaluation(test_model[k]);
					Instance data_model = test_model[k].instance(j);
					double c_calculated = ev.evaluateModelOnce(nb[k], data_model);
					double c_actual = data_model.classValue();
					if (c_calculated != c_actual)
						pw2.print(0);
					else {
						numClasesAcertadas++;
						pw2.print(1);
					}
					if (k < numModelos - 1) {
						pw2.print(",");
					}
				}
				pw2.println();
				for (int iClass = 0; iClass < numClasesAcertadas; iClass++) {
					correctos[iClass]++;
				}
			}

			for (int iClass = 0; iClass < numClases; iClass++) {
				pcc[i][iClass] = 100 * correctos[iClass] / (double) totales;
				m_pcc[iClass] += pcc[i][iClass] / numFolds;
			}

			System.out.println("modelo validado en fold" + i);
		}

		double[] std = new double[numClases];
		for (int iClass = 0; iClass < numClases; iClass++) {
			for (int i = 0; i < numFolds; i++) {
				std[iClass] += Math.pow((pcc[i][iClass] - m_pcc[iClass]), 2);
			}
			std[iClass] = Math.sqrt(std[iClass] / (numFolds - 1));
		}
		for (int iClass = 0; iClass < m_pcc.length; iClass++) {
			int clasesAcertadas = iClass + 1;
			pw1.println("Accuracy para " + clasesAcertadas + " aciertos: " + m_pcc[iClass] + " +- " + std[iClass]);
		}
		pw1.close();
		pw2.close();
		fw1.close();
		fw2.close();
	}

	/**
	 * Joint cross-validation of Weka NaiveBayes models, one per numbered file, in which a case
	 * counts as correct only if every model predicts its class correctly. The first attribute of
	 * each file is deleted before the last one is made the class. Per-fold accuracies with their
	 * mean and sample standard deviation go to RESULTADO_crossvalidation.txt, and per-case 0/1
	 * rows to RESULTADO_classification.txt.
	 */
	public static void validarModelosMulticlasificador(String dbcIn, int numClases,
													   String path_salida) throws Exception {

		int numFolds = 10;
		int numModelos = numClases;
		NaiveBayes[] nb = new NaiveBayes[numModelos];
		Random random = new Random();

		FileWriter fw1 = new FileWriter(path_salida + "RESULTADO_crossvalidation.txt");
		PrintWriter pw1 = new PrintWriter(fw1, true);
		FileWriter fw2 = new FileWriter(path_salida + "RESULTADO_classification.txt");
		PrintWriter pw2 = new PrintWriter(fw2, true);

		Instances[] inst = new Instances[numModelos];
		for (int i = 0; i < numModelos; i++) {

			nb[i] = new NaiveBayes();

			String name = dbcIn;
			int fileNum = i + 1;
			if (fileNum < 10)
				name = name + "0" + fileNum + ".arff";
			else
				name = name + fileNum + ".arff";
			FileReader fr = new FileReader(name);
			inst[i] = new Instances(fr);
			fr.close();
			inst[i].deleteAttributeAt(0);
			inst[i].setClassIndex(inst[i].numAttributes() - 1);
		}
		System.out.println("datos cargados");

		double[] pcc = new double[numFolds];
		double m_pcc = 0;
		for (int i = 0; i < numFolds; i++) {

			for (int j = 0; j < numModelos; j++) {
				Instances train = inst[j].trainCV(numFolds, i, random);
				nb[j].buildClassifier(train);
			}

			System.out.println("modelos de train construidos en fold " + i);

			Instances[] test_model = new Instances[numModelos];
			for (int j = 0; j < numModelos; j++) {
				test_model[j] = inst[j].testCV(numFolds, i);
			}

			int numInstancias = test_model[0].numInstances();
			int correctos = 0;
			int totales = numInstancias;

			for (int j = 0; j < numInstancias; j++) {
				boolean sameClass = true;
				for (int k = 0; k < numModelos; k++) {
					Evaluation ev = new Evaluation(test_model[k]);
					Instance data_model = test_model[k].instance(j);
					double c_calculated = ev.evaluateModelOnce(nb[k], data_model);
					double c_actual = data_model.classValue();
					if (c_calculated != c_actual) {
						sameClass = false;
						pw2.print(0);
					} else {
						pw2.print(1);
					}
					if (k < numModelos - 1) {
						pw2.print(",");
					}
				}
				pw2.println();
				if (sameClass) correctos++;
			}

			pcc[i] = 100 * correctos / (double) totales;
			// m_pcc collects the plain sum of fold values here and is divided by numFolds after
			// the loop.
			m_pcc += pcc[i];
			pw1.println("Cross-Validation " + i + ": " + pcc[i]);
			System.out.println("modelo validado en fold" + i + ": " + pcc[i]);
		}
		m_pcc /= numFolds;

		double std = 0;
		for (int i = 0; i < numFolds; i++) {
			std += Math.pow((pcc[i] - m_pcc), 2);
		}
		std = Math.sqrt(std / (numFolds - 1));
		pw1.println("Accuracy: " + m_pcc + " +- " + std);
		pw1.close();
		pw2.close();
		fw1.close();
		fw2.close();
	}

	// Keeps only the given attributes plus the class attribute
	public static Instances removeAttributes(Instances dataSet, Vector selectAttr) {


		// Builds a new dataset holding the listed attribute indices and the class, in their
		// original column order, by running every row through Weka's Remove filter. Repeated
		// indices have no extra effect, since only membership in the keep-list matters.
		Remove filterRemove = new Remove();
		int indices[] = new int[selectAttr.size() + 1];
		for (int i = 0; i < selectAttr.size(); i++)
			indices[i] = ((Integer) selectAttr.elementAt(i)).intValue();
		// The class index is appended, so the class always survives; every caller sets a class
		// index first.
		indices[selectAttr.size()] = dataSet.classIndex();
		// Weka 3.6 keeps an inverted selection in list order and with repeats, so the rest is removed instead
		Range keep = new Range(Range.indicesToRangeList(indices));
		// Inverting with the upper bound at the last index turns the keep-list into the full list
		// of indices to delete: keeping 0, 2 and class 4 out of five attributes yields deletions 1
		// and 3.
		keep.setInvert(true);
		keep.setUpper(dataSet.numAttributes() - 1);
		filterRemove.setAttributeIndicesArray(keep.getSelection());

		try {
			// A configuration error is only printed, and the method carries on with the filter as
			// it is.
			filterRemove.setInputFormat(dataSet.stringFreeStructure());
		} catch (Exception e) {
			System.out.println("Error configuring the remove filter !!");
			System.out.print(e.toString());
		}

		for (int i = 0; i < dataSet.numInstances(); i++)
			filterRemove.input(dataSet.instance(i));

		try {
			if (!filterRemove.batchFinished()) {
				System.out.println("Filter hasn't correctly finished. Aborting !!");
				// A filter that has not finished ends the whole program with exit status -1.
				System.exit(-1);
			}
		} catch (Exception e) {
			System.out.println("Error filtering the data !!");
			System.out.print(e.toString());
		}

		Instances newData = filterRemove.getOutputFormat();
		Instance processed;

		// output() returns null once the filter's queue is empty, so every filtered row is copied
		// into the returned set.
		while ((processed = filterRemove.output()) != null)
			newData.add(processed);

		return newData;
	}

	/**
	 * Runs Weka's supervised AttributeSelection filter through its command line on each numbered
	 * file, with CfsSubsetEval as evaluator, BestFirst search (-D 1 forward, -N 5 non-improving
	 * steps before stopping) and the last attribute as class, writing CFS_NN.arff.
	 */
	public static void filtrarCFS(String dbcIn, int numFicheros, String path_salida) throws Exception {

		for (int i = 1; i <= numFicheros; i++) {

			String fileNum = Integer.toString(i);
			if (i < 10)
				fileNum = "0" + Integer.toString(i);
			String arffIn = dbcIn + fileNum + ".arff";
			String arffOut = path_salida + "CFS_" + fileNum + ".arff";
			// The search name and its options form one array element because the filter parses
			// them as a single specification.
			String[] parametros = {"-E", "weka.attributeSelection.CfsSubsetEval", "-S", "weka.attributeSelection.BestFirst -D 1 -N 5", "-i", arffIn, "-c", "last", "-o", arffOut};
			AttributeSelection.main(parametros);


		}


	}

	/**
	 * Removes from each numbered file every attribute with exactly one distinct value across the
	 * rows and writes the rest as S_NN.arff. No class index is set, so the last attribute is
	 * removed too if it is constant.
	 */
	public static void eliminarAtts1Estado(String dbcIn, int numFicheros, String path_salida) throws Exception {

		for (int i = 1; i <= numFicheros; i++) {

			String fileNum = Integer.toString(i);
			if (i < 10) fileNum = "0" + Integer.toString(i);
			String arffIn = dbcIn + fileNum + ".arff";
			String arffOut = path_salida + "S_" + fileNum + ".arff";


			FileReader fr = new FileReader(arffIn);
			Instances instIn = new Instances(fr);
			fr.close();

			// Walking from the last index downward keeps the indices still to be checked valid
			// after a deletion.
			for (int j = instIn.numAttributes() - 1; j >= 0; j--) {
				AttributeStats attStat = instIn.attributeStats(j);
				if (attStat.distinctCount == 1) instIn.deleteAttributeAt(j);
			}

			FileWriter fw = new FileWriter(arffOut);
			PrintWriter pw = new PrintWriter(fw, true);
			pw.println(instIn.toString());
			pw.close();
			fw.close();

		}

	}

	/**
	 * Prints, for each numbered file, the name of the last attribute and the counts of its first
	 * two nominal values, with the share of the first; counts 30 and 70 print a share of 30.0.
	 * Values beyond the second are not counted, and a total of 0 prints NaN.
	 */
	public static void printCasosPorClases(String dbcIn, int numFicheros) throws Exception {

		for (int i = 1; i <= numFicheros; i++) {

			String enfermedad;
			String fileNum = Integer.toString(i);
			if (i < 10) fileNum = "0" + Integer.toString(i);
			String arffIn = dbcIn + fileNum + ".arff";

			FileReader fr = new FileReader(arffIn);
			Instances inst = new Instances(fr);
			fr.close();

			int c = inst.numAttributes() - 1;
			AttributeStats stat = inst.attributeStats(c);
			int counts[] = stat.nominalCounts;
			Attribute at = inst.attribute(c);
			enfermedad = at.name();
			System.out.println("Clase " + enfermedad);
			System.out.print("    " + at.value(0) + "--> " + counts[0]);
			System.out.print("\t" + at.value(1) + "--> " + counts[1]);
			int total = counts[0] + counts[1];
			System.out.print("\t porcentaje de " + at.value(0) + ": " + 100 * ((double) counts[0] / total));
			System.out.println();
		}

	}

	/**
	 * Deletes the first attribute of each numbered file and writes the rest as noString_NN.arff.
	 */
	public static void eliminarStringAtt(String dbcIn, int numFicheros, String path_salida) throws Exception {

		for (int i = 1; i <= numFicheros; i++) {

			String fileNum = Integer.toString(i);
			if (i < 10) fileNum = "0" + Integer.toString(i);
			String arffIn = dbcIn + fileNum + ".arff";
			String arffOut = path_salida + "noString_" + fileNum + ".arff";


			FileReader fr = new FileReader(arffIn);
			Instances inst = new Instances(fr);
			fr.close();
			inst.deleteAttributeAt(0);

			FileWriter fw = new FileWriter(arffOut);
			PrintWriter pw = new PrintWriter(fw, true);
			pw.println(inst.toString());
			pw.close();
			fw.close();
		}

	}

	/**
	 * Element-wise equality of two int arrays; arrays of different length are never equal.
	 */
	public static boolean mismoEstado(int[] est1, int[] est2) {
		if (est1.length != est2.length) return false;

		for (int i = 0; i < est1.length; i++) {
			if (est1[i] != est2[i]) return false;
		}
		return true;
	}

	/**
	 * Concatenates the numbers with no separator, so {1,23} and {12,3} both give 123; only
	 * one-digit values map back unambiguously.
	 */
	public static String stringValue(int[] val) {
		String r = "";
		for (int i = 0; i < val.length; i++) {
			r = r + val[i];
		}
		return r;
	}

	/**
	 * Counts the distinct combinations of class values across numClases numbered files, reading
	 * row k of every file together as one combination. Prints how many combinations occur, the row
	 * count of each in first-seen order, and the largest count. The class column index of the
	 * first file is used for all files, and every file needs at least as many rows as the first.
	 */
	public static void cuantasClaseDistintas_enMulticlasificador(String dbcIn, int numClases) throws Exception {


		Instances[] inst = new Instances[numClases];
		Enumeration[] enumInst = new Enumeration[numClases];
		int i;

		for (i = 0; i < numClases; i++) {

			String fileNum = Integer.toString(i + 1);
			if (i < 9) fileNum = "0" + Integer.toString(i + 1);
			String arffIn = dbcIn + fileNum + ".arff";

			FileReader fr = new FileReader(arffIn);
			inst[i] = new Instances(fr);
			enumInst[i] = inst[i].enumerateInstances();
			fr.close();
			System.out.println("cargado DBC " + i);
		}
		System.out.println("Cargados los DBC");

		Vector estados = new Vector();
		Vector numElementosPorEstado = new Vector();

		int numInstances = inst[0].numInstances();
		int classIndex = inst[0].numAttributes() - 1;
		for (int k = 0; k < numInstances; k++) {
			// The combination for row k holds one class value index per file, such as {0,1,1} for
			// three files.
			int estado[] = new int[numClases];
			for (i = 0; i < numClases; i++) {
				Instance instancia = (Instance) enumInst[i].nextElement();
				estado[i] = (int) instancia.value(classIndex);
			}
			Iterator estadosIt = estados.iterator();
			int st = 0;
			if (estados.size() == 0) {
				estados.addElement(estado);
				numElementosPorEstado.addElement(new Integer(1));
			} else {
				boolean fin = false;
				// Linear search through the known combinations; st tracks the position so the
				// matching counter in numElementosPorEstado is updated, since both vectors grow in
				// step.
				while (estadosIt.hasNext() && !fin) {
					int[] estadoExistente = (int[]) estadosIt.next();
					if (mismoEstado(estado, estadoExistente)) {
						int numEl = ((Integer) numElementosPorEstado.elementAt(st)).intValue();
						numElementosPorEstado.setElementAt(new Integer(numEl + 1), st);
						fin = true;
					}
					st++;
				}
				if (!fin) {
					estados.addElement(estado);
					numElementosPorEstado.addElement(new Integer(1));
				}
			}
		}


		Iterator estadosIt = estados.iterator();
		Iterator numElementosIt = numElementosPorEstado.iterator();

		System.out.println("Numero de estados: " + estados.size());

		int max = 0;
		while (estadosIt.hasNext()) {
			int[] estado = (int[]) estadosIt.next();
			int elementos = ((Integer) numElementosIt.next()).intValue();
			System.out.println(elementos);
			if (elementos > max) max = elementos;
		}
		System.out.println("Numero max. de instancias para una clase = " + max);
	}

	/**
	 * Ranks predictors per model by how often they gain a parent in StructuralTMTAN networks
	 * learned on random subsets. In each of 10000 iterations and for each numbered dataset, 10
	 * predictor indices are drawn with replacement; the data is cut to them plus the class,
	 * shuffled and reduced to one twentieth of its rows, and a network is learned. Every predictor
	 * with at least one parent adds one to its counter. Counters are written as one
	 * comma-separated line per model.
	 */
	public static void seleccionRandomForestStructuralTM(String dbcIn, int numClases,
														 String path_salida) throws Exception {

		int numModelos = numClases;
		int numIteraciones = 10000;
		int numAttSeleccionados = 10;
		Random random = new Random();
		int ocurrencias[][] = new int[numModelos][];

		Instances[] inst = new Instances[numModelos];

		for (int i = 0; i < numModelos; i++) {

			String name = dbcIn;
			int fileNum = i + 1;
			if (fileNum < 10)
				name = name + "0" + fileNum + ".arff";
			else
				name = name + fileNum + ".arff";
			FileReader fr = new FileReader(name);
			inst[i] = new Instances(fr);
			fr.close();
			System.out.println("Leiendo cjto de datos " + i + "-esimo");
			inst[i].setClassIndex(inst[i].numAttributes() - 1);
			ocurrencias[i] = new int[inst[i].numAttributes() - 1];
		}
		System.out.println("datos cargados");

		for (int i = 0; i < numIteraciones; i++) {


			for (int nModel = 0; nModel < numModelos; nModel++) {

				Vector attSeleccionados = new Vector();
				for (int nAtt = 0; nAtt < numAttSeleccionados; nAtt++) {
					// nextInt(numAttributes-1) draws from 0 to numAttributes-2, the predictor
					// indices when the class is last; repeated draws collapse in removeAttributes,
					// so a subset can have fewer than 10 predictors.
					attSeleccionados.addElement(new Integer(random.nextInt(inst[nModel].numAttributes() - 1)));
				}

				Instances trainInst = removeAttributes(inst[nModel], attSeleccionados);
				trainInst.randomize(random);
				// testCV(20, 1) returns the second of 20 folds of the shuffled rows, a subsample
				// of about 5% that serves as training data.
				trainInst = trainInst.testCV(20, 1);

				// Attributes are renamed after their original index so counts map back to the full dataset
				Enumeration attEnum = attSeleccionados.elements();
				for (int nAtt = 0; nAtt < trainInst.numAttributes() - 1; nAtt++) {
					// The lookup by name in the full dataset needs unique attribute names there.
					String position = Integer.toString(inst[nModel].attribute(trainInst.attribute(nAtt).name()).index());
					trainInst.renameAttribute(nAtt, position);
				}

				BayesNet clasificador = new BayesNet();
				StructuralTMTAN stm = new StructuralTMTAN();
				clasificador.setSearchAlgorithm(stm);
				clasificador.buildClassifier(trainInst);


				for (int nAtt = 0; nAtt < trainInst.numAttributes() - 1; nAtt++) {
					// getNrOfParents is indexed by position in trainInst; the class is last there,
					// so the loop visits only predictors.
					if (clasificador.getNrOfParents(nAtt) > 0) {
						Attribute att = trainInst.attribute(nAtt);
						int index = Integer.parseInt(att.name());
						ocurrencias[nModel][index]++;
					}
				}

			}


			// Snapshot names use the zero-based iteration, so the files are Ranking_Iteracion99,
			// Ranking_Iteracion199 and so on.
			if ((i + 1) % 100 == 0) {

				System.out.println("Iteracion " + i + " completada");
				FileWriter fw1 = new FileWriter(path_salida + "Ranking_Iteracion" + i + ".txt");
				PrintWriter pw1 = new PrintWriter(fw1, true);
				for (int nModel = 0; nModel < numModelos; nModel++) {
					for (int nAtt = 0; nAtt < ocurrencias[nModel].length; nAtt++) {
						pw1.print(ocurrencias[nModel][nAtt]);
						if (nAtt != ocurrencias[nModel].length - 1) {
							pw1.print(",");
						}
					}
					pw1.println();
				}
				pw1.close();
				fw1.close();


			}


			// The cumulative file is overwritten at the end of every iteration and so holds the
			// counts accumulated so far.
			FileWriter fw1 = new FileWriter(path_salida + "Resultados_Ranking.txt");
			PrintWriter pw1 = new PrintWriter(fw1, true);
			for (int nModel = 0; nModel < numModelos; nModel++) {
				for (int nAtt = 0; nAtt < ocurrencias[nModel].length; nAtt++) {
					pw1.print(ocurrencias[nModel][nAtt]);
					if (nAtt != ocurrencias[nModel].length - 1) {
						pw1.print(",");
					}
				}
				pw1.println();
			}
			pw1.close();
			fw1.close();


		}


	}

	/**
	 * Builds a voting ensemble per numbered dataset over numIteraciones rounds and reports the
	 * multi-model accuracy curve on all rows. In each round, each model draws (int)
	 * sqrt(numAttributes) distinct predictors and bootstraps the reduced data. It then learns a
	 * BayesNet with WrapperSelectiveNaiveBayes (5 inner cross-validations) and votes on every row
	 * of the full dataset cut to the attributes it kept. A row's predicted class is its most voted
	 * value, and the percentages of rows with at least c+1 correct models go to
	 * AcuracyClasificacion_RSNB.txt.
	 */
	public static void randomForest_SNB(String dbcIn, int numClases,
										String path_salida, int numIteraciones) throws Exception {

		int numModelos = numClases;
		int numAttSeleccionados[] = new int[numModelos];
		double pcc[] = new double[numClases];
		Random random = new Random();


		FileWriter fw1 = new FileWriter(path_salida + "AcuracyClasificacion_RSNB.txt");
		PrintWriter pw1 = new PrintWriter(fw1, true);


		int c_test[][][] = new int[numModelos][][];
		Instances[] inst = new Instances[numModelos];
		for (int i = 0; i < numModelos; i++) {

			String name = dbcIn;
			int fileNum = i + 1;
			if (fileNum < 10)
				name = name + "0" + fileNum + ".arff";
			else
				name = name + fileNum + ".arff";
			FileReader fr = new FileReader(name);
			inst[i] = new Instances(fr);
			fr.close();
			System.out.println("Leiendo cjto de datos " + i + "-esimo");
			inst[i].setClassIndex(inst[i].numAttributes() - 1);
			// The square root counts the class too: 101 attributes give (int) 10.05 = 10
			// predictors per round.
			numAttSeleccionados[i] = (int) Math.sqrt(inst[i].numAttributes());
			c_test[i] = new int[inst[i].numInstances()][inst[i].classAttribute().numValues()];
		}
		System.out.println("datos cargados");

		for (int i = 0; i < numIteraciones; i++) {


			for (int nModel = 0; nModel < numModelos; nModel++) {

				Vector attSeleccionados = new Vector();
				int includedAtt = 0;
				// Draws repeat until enough distinct indices are collected, so the subset size is
				// exact.
				while (includedAtt < numAttSeleccionados[nModel]) {
					Integer selectedAtt = new Integer(random.nextInt(inst[nModel].numAttributes() - 1));
					if (!attSeleccionados.contains(selectedAtt)) {
						attSeleccionados.addElement(selectedAtt);
						includedAtt++;
					}
				}

				Instances inst_selectedVars = removeAttributes(inst[nModel], attSeleccionados);
				// resample draws as many rows as the data holds, with replacement.
				Instances trainInst = inst_selectedVars.resample(random);

				BayesNet nb = new BayesNet();
				WrapperSelectiveNaiveBayes snb = new WrapperSelectiveNaiveBayes(5);
				nb.setSearchAlgorithm(snb);
				nb.buildClassifier(trainInst);
				Vector snb_selectedAtt = new Vector();
				Enumeration attEnum = nb.m_Instances.enumerateAttributes();
				while (attEnum.hasMoreElements()) {
					Attribute attSelected = (Attribute) attEnum.nextElement();
					Attribute attOriginal = inst[nModel].attribute(attSelected.name());
					Integer indxAttSelected = new Integer(attOriginal.index());
					snb_selectedAtt.addElement(indxAttSelected);
				}

				// Votes are cast on every row of the full dataset, including rows that were in the
				// bootstrap sample.
				trainInst = removeAttributes(inst[nModel], snb_selectedAtt);
				int classVal;
				Enumeration instEnum = trainInst.enumerateInstances();
				int nInstancia = 0;
				// Each model votes for a class on every instance
				while (instEnum.hasMoreElements()) {
					classVal = (int) nb.classifyInstance((Instance) instEnum.nextElement());
					// c_test[model][row][class] accumulates votes; its last dimension was sized
					// from the class attribute's value count.
					c_test[nModel][nInstancia][classVal]++;
					nInstancia++;
				}

			}


		}



		// Rows are matched across models by position, so every file must list the same rows in the
		// same order.
		int numInstancias = inst[0].numInstances();
		int correctos[] = new int[numModelos];
		int totales = numInstancias;

		for (int j = 0; j < numInstancias; j++) {
			int numClasesAcertadas = 0;
			for (int k = 0; k < numModelos; k++) {
				Instance data_model = inst[k].instance(j);
				double c_actual = data_model.classValue();
				// Utils.maxIndex returns the first index among equal maxima, so ties go to the
				// lower class value.
				double c_calculated = Utils.maxIndex(c_test[k][j]);
				if (c_calculated == c_actual) {
					numClasesAcertadas++;
				}

			}
			for (int iClass = 0; iClass < numClasesAcertadas; iClass++) {
				correctos[iClass]++;
			}
		}

		for (int iClass = 0; iClass < numClases; iClass++) {
			pcc[iClass] = 100 * correctos[iClass] / (double) totales;
		}

		for (int iClass = 0; iClass < pcc.length; iClass++) {
			int clasesAcertadas = iClass + 1;
			pw1.println("Accuracy para " + clasesAcertadas + " aciertos: " + pcc[iClass]);
		}
		pw1.close();
		fw1.close();

	}

	/**
	 * Reads one line per dataset from selectedVarFile, each a comma-separated list of zero-based
	 * attribute indices, and writes pathIn NN.arff cut to those attributes plus its last attribute
	 * as class, as pathOut selected_NN.arff. The first line applies to 01.arff, the second to
	 * 02.arff, and processing stops at the end of the index file. An empty line keeps only the
	 * class.
	 */
	public static void seleccionarVariablesDesdeFichero(String selectedVarFile, String pathIn,
														String pathOut) throws Exception {

		FileReader fr1 = new FileReader(selectedVarFile);
		BufferedReader bf1 = new BufferedReader(fr1);

		String line = bf1.readLine();
		FileReader fr2;
		Instances inst;
		FileWriter fw1;
		PrintWriter pw1;
		int i = 1;

		while (line != null) {

			int fileNum = i;
			String name;
			if (fileNum < 10)
				name = "0" + fileNum + ".arff";
			else
				name = fileNum + ".arff";

			fr2 = new FileReader(pathIn + name);

			inst = new Instances(fr2);
			inst.setClassIndex(inst.numAttributes() - 1);
			fr2.close();

			Vector selectedVars = new Vector();
			StringTokenizer st = new StringTokenizer(line, ",");
			while (st.hasMoreTokens()) {
				int var = Integer.parseInt(st.nextToken());
				selectedVars.addElement(new Integer(var));
			}
			line = bf1.readLine();

			Instances newInst = removeAttributes(inst, selectedVars);
			try {
				fw1 = new FileWriter(pathOut + "selected_" + name);
			} catch (IOException e) {
				// The output directory may not exist yet
				File f = new File(pathOut);
				f.mkdirs();
				fw1 = new FileWriter(pathOut + "selected_" + name);
			}
			pw1 = new PrintWriter(fw1, true);
			pw1.println(newInst.toString());
			pw1.close();
			fw1.close();
			System.out.println("Seleccion del fichero " + i + " completada");
			i++;
		}
		bf1.close();

	}

	public static void SeleccionarVariablesPorChi2(String dbcIn,
												   String dbcMulticlass, int numClases, String dbcOut) throws Exception {

		int numModelos = numClases;
		Vector selectedAtts = new Vector();

		for (int i = 0; i < numModelos; i++) {

			int n_seleccionados = 0;
			BayesNet nb;
			nb = new BayesNet();
			weka.classifiers.bayes.net.search.fixed.NaiveBayes nb_search = new weka.classifiers.bayes.net.search.fixed.NaiveBayes();
			nb.setSearchAlgorithm(nb_search);
			String name = dbcIn;
			int fileNum = i + 1;
			if (fileNum < 10)
				name = name + "0" + fileNum + ".arff";
			else
				name = name + fileNum + ".arff";

			FileReader fr = new FileReader(name);
			Instances inst = new Instances(fr);
			fr.close();
			System.out.println("BD " + i + " cargada");

			inst.setClassIndex(inst.numAttributes() - 1);
			nb.buildClassifier(inst);

			int n_class = inst.numClasses();
			Attribute att;
			Enumeration AttEnum = inst.enumerateAttributes();
			// iAtt follows the enumeration, which matches attribute indices only because the class
			// is last; the same index is later applied to the multi-label file, whose leading
			// predictors must be in the same order.
			int iAtt = 0;
			while (AttEnum.hasMoreElements()) {
				// Mutual information between the attribute and the class, from the naive Bayes tables
				double Ixic = 0;
				att = (Attribute) AttEnum.nextElement();
				int n_vals = att.numValues();
				for (int r_i = 0; r_i < n_vals; r_i++) {


					double pxi = 0;
					double[] pxic = new double[n_class];
					double[] pc = new double[n_class];
					for (int r_c = 0; r_c < n_class; r_c++) {
						// Under fixed naive Bayes structure each predictor's only parent is the
						// class, so its table row r_c holds P(x = r_i | c = r_c), while the class
						// table has a single row holding P(c).
						double pxi_c = nb.m_Distributions[iAtt][r_c].getProbability(r_i);
						pc[r_c] = nb.m_Distributions[inst.classIndex()][0].getProbability(r_c);
						pxic[r_c] = pxi_c * pc[r_c];
						pxi += pxic[r_c];
					}
					for (int r_c = 0; r_c < n_class; r_c++) {
						// Each term is p(x,c)·ln(p(x,c)/(p(x)p(c))); a zero joint probability
						// makes the term NaN, and a NaN total never passes the test.
						double aux1 = pxic[r_c] / (pxi * pc[r_c]);
						double aux2 = Math.log(aux1);
						Ixic += pxic[r_c] * aux2;
					}


				}
				// A single-valued predictor gives df 0, and the threshold of 0 then keeps it
				// whenever the statistic is positive; predictors are expected to be nominal, since
				// a numeric one reports no values.
				int df = (n_class - 1) * (n_vals - 1);
				double valorChi2 = df == 0 ? 0 : new ChiSquaredDistribution(df).inverseCumulativeProbability(1 - 0.01);
				// With 2 classes and 3 values df is 2 and the 0.99 quantile is about 9.21; on 500
				// rows a mutual information of 0.01 gives 2·500·0.01 = 10, so that predictor is
				// kept.
				double testValue = 2 * inst.numInstances() * Ixic;
				if (testValue > valorChi2) {
					n_seleccionados++;
					Integer selectedElement = new Integer(iAtt);
					if (!selectedAtts.contains(selectedElement)) {
						selectedAtts.addElement(selectedElement);
					}
				}

				iAtt++;
			}
			System.out.println("Atributos selecciondos = " + n_seleccionados);
		}
		System.out.println("Número de Atts seleccionados = " + selectedAtts.size());
		FileReader fr = new FileReader(dbcMulticlass);
		Instances inst_multiclass = new Instances(fr);
		fr.close();
		// Label columns from numAttributes-numClases up to numAttributes-2 are added explicitly;
		// the last one becomes the class and is added by removeAttributes.
		for (int i = inst_multiclass.numAttributes() - numClases; i < inst_multiclass.numAttributes() - 1; i++) {
			selectedAtts.addElement(new Integer(i));
		}
		inst_multiclass.setClassIndex(inst_multiclass.numAttributes() - 1);
		Instances newInst = removeAttributes(inst_multiclass, selectedAtts);
		FileWriter fw = new FileWriter(dbcOut);
		PrintWriter p = new PrintWriter(fw, true);
		p.println(newInst.toString());
		p.close();
		fw.close();
	}

	/**
	 * Renames every nominal value of every attribute to its index as text, so an attribute's
	 * values become 0, 1, 2 and so on, and writes the result beside the input as
	 * name_simplified.arff. The input name must end in a five-character extension such as .arff,
	 * which is cut off before the suffix is added.
	 */
	public static void simplificarNombresEstados(String Arff_file) throws Exception {


		FileReader fr = new FileReader(Arff_file);
		Instances inst = new Instances(fr);
		fr.close();

		Enumeration attEnum = inst.enumerateAttributes();
		// Without a class index the enumeration covers every attribute and so stays aligned with
		// i; numeric attributes have no values and are left unchanged.
		for (int i = 0; i < inst.numAttributes(); i++) {
			Attribute att = (Attribute) attEnum.nextElement();
			for (int j = 0; j < att.numValues(); j++) {
				String newName = Integer.toString(j);
				inst.renameAttributeValue(i, j, newName);
			}
		}

		String newFile = Arff_file.substring(0, Arff_file.length() - 5);
		newFile = newFile + "_simplified.arff";
		FileWriter fw = new FileWriter(newFile);
		PrintWriter p = new PrintWriter(fw, true);
		p.println(inst.toString());
		p.close();
		fw.close();
	}

	/**
	 * Returns the natural-log joint probability of an instance, class included, under a trained
	 * BayesNet: for each node, the index of its parent configuration is built and the log of the
	 * node's own value probability in that row is added. The instance must follow the network's
	 * attribute layout and carry a class value.
	 */
	public static double LogLikelihood(BayesNet bayesNet, Instance instance) throws Exception {
		Instances instances = bayesNet.m_Instances;
		int nNumClasses = instances.numClasses();
		int iClass = (int) instance.classValue();
		double iCPT;
		double logfP = 0;
		for (int iAttribute = 0; iAttribute < instances.numAttributes(); iAttribute++) {
			iCPT = 0;
			// Parent values are combined in mixed radix in parent-set order: with parents class (2
			// values, here 1) and A (3 values, here 2) the row is (0·2+1)·3+2 = 5.
			for (int iParent = 0; iParent < bayesNet.getParentSet(iAttribute).getNrOfParents(); iParent++) {
				int nParent = bayesNet.getParentSet(iAttribute).getParent(iParent);
				if (nParent == instances.classIndex())
					iCPT = iCPT * nNumClasses + iClass;
				else
					iCPT = iCPT * instances.attribute(nParent).numValues() + instance.value(nParent);
			}
			// The class node is looked up by class value and every other node by its own value; a
			// zero probability adds negative infinity.
			if (iAttribute == instances.classIndex())
				logfP += Math.log(bayesNet.m_Distributions[iAttribute][(int) iCPT].getProbability(iClass));
			else
				logfP += Math.log(bayesNet.m_Distributions[iAttribute][(int) iCPT].getProbability(instance.value(iAttribute)));
		}
		return logfP;
	}

	/**
	 * Sums single-model log-likelihoods of a multi-label instance over the models whose label
	 * column holds value index 0, while labels with any other value contribute nothing. The
	 * instance must end with exactly 23 label columns, and model i belongs to label column i. Each
	 * model's header must be the predictors followed by one class attribute at index firstClass.
	 */
	public static double LogLikelihood(BayesNet[] bayesNet, Instance instance) throws Exception {
		int nNumClasses = 23;
		int numAtts = instance.numAttributes();
		int firstClass = numAtts - nNumClasses;

		// Single-class copy: predictors plus one class slot, reused for every model
		Instance singleInst = (Instance) instance.copy();
		singleInst.setDataset(null);
		// Deleting from the end down to firstClass+1 leaves the predictors and the first label
		// column, which then serves as the class slot.
		for (int i = numAtts - 1; i > firstClass; i--) {
			singleInst.deleteAttributeAt(i);
		}
		double logfP = 0;
		// The class slot is set to index 0, the positive value, for every contributing model.
		singleInst.setValue(firstClass, 0);
		for (int i = 0; i < nNumClasses; i++) {
			int classIndx = firstClass + i;
			double classVal = instance.value(classIndx);
			if (classVal == 0) {
				// Attaching the model's header lets the shared copy be read with that model's
				// attribute definitions; only the dataset reference changes between models.
				singleInst.setDataset(bayesNet[i].m_Instances);
				logfP += LogLikelihood(bayesNet[i], singleInst);
			}
		}
		return logfP;
	}

	/**
	 * Codes a vector as the sum of vals[i]·2^i; for 0/1 vectors this is the binary number with
	 * vals[0] as the lowest bit, so {1,0,1} gives 5. Values above 1 can collide: {2,0} and {0,1}
	 * both give 2.
	 */
	public static double getHashCode(double[] vals) {
		double h = 0;
		for (int i = 0; i < vals.length; i++) {
			h += Math.pow(2, i) * vals[i];
		}
		return h;
	}

	/**
	 * Measures how highly the models rank each instance under its own label vector. It collects
	 * the distinct label vectors of the last 23 columns, and for each one scores every instance
	 * with its labels replaced by that vector. The scores are sorted ascending, and each instance
	 * that truly has the vector gets the index of its score as its position. The mean position
	 * over all such instances is returned, and each vector is written to pw_menor200 or
	 * pw_mayor200.
	 */
	public static double evaluate_Multiclass(BayesNet[] models, Instances instances, PrintWriter pw_mayor200, PrintWriter pw_menor200) throws Exception {
		int tot = 0;
		int numClasses = 23;
		int N = instances.numInstances();
		int firstClassIndex = instances.numAttributes() - numClasses;

		double meanPosition = 0;

		FastVector difClass = new FastVector();
		FastVector difClassCodes = new FastVector();

		Enumeration instEnum = instances.enumerateInstances();

		Hashtable mapClass = new Hashtable();

		for (int i = 0; i < N; i++) {
			Instance instance = (Instance) instEnum.nextElement();
			double[] classValues = new double[numClasses];
			for (int j = 0; j < numClasses; j++) {
				classValues[j] = instance.value(firstClassIndex + j);
			}
			Double h = new Double(getHashCode(classValues));
			// Distinct vectors are detected by their getHashCode value, so two vectors with the
			// same code count as one.
			if (!difClassCodes.contains(h)) {
				difClassCodes.addElement(h);
				difClass.addElement(classValues);
			}
		}

		System.out.println("numero total de clases = " + difClassCodes.size());


		Enumeration classEnum = difClass.elements();
		for (int i = 0; i < difClass.size(); i++) {
			double[] classValues = (double[]) classEnum.nextElement();
			double scores[] = new double[N];
			instEnum = instances.enumerateInstances();
			FastVector equalClass_Scores = new FastVector();
			int numEquals = 0;
			boolean totEquals = false;
			for (int j = 0; j < N; j++) {
				Instance instance = (Instance) instEnum.nextElement();
				boolean isEquals = true;
				// Working on a copy leaves the dataset unchanged while the label columns are
				// overwritten with the candidate vector; isEquals records whether the instance
				// already had it.
				instance = (Instance) instance.copy();
				for (int k = firstClassIndex; k < instance.numAttributes(); k++) {
					if (instance.value(k) != classValues[k - firstClassIndex]) {
						isEquals = false;
						instance.setValue(k, classValues[k - firstClassIndex]);
					}
				}

				scores[j] = LogLikelihood(models, instance);
				if (isEquals) equalClass_Scores.addElement(new Double(scores[j]));
			}
			Arrays.sort(scores);

			Enumeration scoresEnum = equalClass_Scores.elements();
			int position = -1;
			for (int iEqualClass = 0; iEqualClass < equalClass_Scores.size(); iEqualClass++) {
				double score = ((Double) scoresEnum.nextElement()).doubleValue();
				// binarySearch on the ascending scores gives the score's index, which equals the
				// number of lower scores when there are no ties; among equal scores any matching
				// index may come back.
				position = Arrays.binarySearch(scores, score);
				meanPosition += position;
				tot++;
			}

			System.out.println("Evaluada la clase " + i + "/" + difClass.size() + " : " + position);


			// The file is chosen by the position of the last matching instance only; if none
			// matched, position stays -1 and the vector goes to pw_menor200.
			if (position < 200) {
				pw_menor200.print(i);
				for (int iClass = 0; iClass < classValues.length; iClass++) {
					pw_menor200.print("," + classValues[iClass]);
				}
				pw_menor200.println();
			} else {
				pw_mayor200.print(i);
				for (int iClass = 0; iClass < classValues.length; iClass++) {
					pw_mayor200.print("," + classValues[iClass]);
				}
				pw_mayor200.println();
			}
		}
		// tot counts every instance scored against its own vector; a tot of zero would make the
		// mean NaN.
		meanPosition /= tot;
		System.out.println("tot = " + tot + "   N = " + N);

		return meanPosition;
	}

	/**
	 * Reads three arguments, the prefix of the numbered one-versus-rest files, the multi-label
	 * file and the output prefix, and runs the position-based validation with 23 models.
	 */
	public static void main(String args[]) throws Exception {

		String Fdatos, Fclases, Fcabecera, path_out;
		String s_name, s_nameCFS, pathOutCFS, pathIn_noStringAtt,
				pathOutDiscrete, dbcMulticlass;

		Fdatos = "/home/usuario/investigacion/BasesDeDatos/Proyecto/expresionData/expressiondata/expresionData_mean.csv";

		Fclases = "/home/usuario/investigacion/BasesDeDatos/Proyecto/expresionData/expressiondata/class";
		Fcabecera = "/home/usuario/investigacion/BasesDeDatos/Proyecto/expresionData/expressiondata/Cabecera_expresionData_mean.arff";
		path_out = "/home/usuario/investigacion/BasesDeDatos/Proyecto/expresionData/expressiondata/ExpresionData_1VsAll_Continuous/";

		String Fdatos1 = "/home/usuario/investigacion/BasesDeDatos/Proyecto/predictiondata/GenesPorEnfermedades/eliminadasGO0/_S";
		String Fdatos2 = "/home/usuario/investigacion/BasesDeDatos/Proyecto/expresionData/expressiondata/expresionData_mean.arff";
		int numFdatos1 = 23;
		String path_out_ = "/home/usuario/investigacion/BasesDeDatos/Proyecto/expresionData/expressiondata/expresion+prediction_data/";

		s_name = "/home/usuario/investigacion/BasesDeDatos/Proyecto/predictiondata/GenesPorEnfermedades/eliminadasGO0/_S";

		s_nameCFS = "/home/usuario/investigacion/BasesDeDatos/Proyecto/predictiondata/GenesPorEnfermedades/CFS/CFS_";
		pathOutCFS = "/home/usuario/investigacion/BasesDeDatos/Proyecto/predictiondata/GenesPorEnfermedades/ResultadosCFS/_S";

		pathIn_noStringAtt = "/home/usuario/investigacion/BasesDeDatos/Proyecto/expresion+prediction_data/expresion+prediction_dataContinuous_NoGenID/noString_";

		pathOutDiscrete = "/home/usuario/investigacion/BasesDeDatos/Proyecto/expresion+prediction_data/expresion+prediction_data_Discrete/";
		dbcMulticlass = "/home/usuario/investigacion/BasesDeDatos/Proyecto/predictiondata/GenesPorEnfermedades/eliminadasGO0/datosMulticlase_sinGenID.arff";
		String salida = "/home/usuario/investigacion/BasesDeDatos/Proyecto/predictiondata/GenesPorEnfermedades/Resultados/";
		String salidaTM = "/home/usuario/investigacion/BasesDeDatos/Proyecto/predictiondata/GenesPorEnfermedades/TM/";
		String s_nameDisc = "/home/usuario/investigacion/BasesDeDatos/Proyecto/predictiondata/GenesPorEnfermedades/CFS/CFS_";
		pathIn_noStringAtt = "/home/usuario/investigacion/BasesDeDatos/Proyecto/expresion+prediction_data/expresion+prediction_data_Discrete/disc_";
		String path_salida = "/home/usuario/investigacion/BasesDeDatos/Proyecto/expresion+prediction_data/expresion+prediction_data_DiscreteCFS/";

		String salidaNB = "/home/usuario/investigacion/BasesDeDatos/Proyecto/";
		String s_nameNB = "/home/usuario/investigacion/BasesDeDatos/Proyecto/expresion+prediction_data/expresion+prediction_data_DiscreteCFS/CFS_";
		String sname = "/home/usuario/investigacion/BasesDeDatos/Proyecto/expresionData/expressiondata/ExpresionData_1VsAll_discreteEqualFrecuency/_S";
		String outNoString = "/home/usuario/investigacion/BasesDeDatos/Proyecto/expresionData/expressiondata/ExpresionData_1VsAll_discreteEqualFrecuency_NoGenID/";

		String instIn = "/home/usuario/investigacion/BasesDeDatos/Proyecto/expresionData/expressiondata/expresionData.arff";
		String instOut = "/home/usuario/investigacion/BasesDeDatos/Proyecto/expresionData/expressiondata/expresionData_mean.arff";

		String pathInDiscrete = "/home/usuario/investigacion/BasesDeDatos/Proyecto/expresion+prediction_data/expresion+prediction_data_Discrete2/S_";

		String randonForestOut = "/home/usuario/investigacion/BasesDeDatos/Proyecto/expresion+prediction_data/ResultadosRandonForest/";

		String dbcMulticlase = "/home/usuario/investigacion/BasesDeDatos/Proyecto/expresion+prediction_data/expresion+prediction_dataDiscrete_NoGenID/datosMulticlase_sinSecuenciasDiscrete.arff";
		String pathOut = "/home/usuario/investigacion/BasesDeDatos/Proyecto/expresion+prediction_data/expresion+prediction_dataDiscrete_NoGenID/OVAsinSecuenciasDiscrete_S";
		String pathIn = "/home/usuario/investigacion/BasesDeDatos/Proyecto/expresion+prediction_data/expresion+prediction_dataDiscrete_NoGenID/OVAsinSecuenciasDiscrete_S";
		String dbcOut = "/home/usuario/investigacion/BasesDeDatos/Proyecto/expresion+prediction_data/expresion+prediction_dataDiscrete_NoGenID/datosMulticlase_sinSecuenciasDiscrete_FilterChi2.arff";


		// pathIn and dbcOut are replaced by the arguments; fewer than three arguments throws
		// ArrayIndexOutOfBoundsException.
		pathIn = args[0];
		String datosMulticlase = args[1];
		dbcOut = args[2];

		// The 23 has to match both the number of numbered files and the count of trailing label
		// columns that evaluate_Multiclass reads.
		validarModelosMulticlasificadorNB_porPosicion(pathIn, 23, datosMulticlase, dbcOut);
		System.gc();
	}
}
