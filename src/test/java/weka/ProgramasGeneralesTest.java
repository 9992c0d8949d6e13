/*
 * Runs the static jobs of ProgramasGenerales on small ARFF and text files written into a JUnit
 * temporary folder. atts and pos derive a deterministic data set from the row number alone. It has
 * three ternary predictors, and per class k a label that is positive when predictor k%3 is 0,
 * flipped on every fifth row. perClass writes one two-class file per class, and multi writes all
 * classes as columns of one file. Each test runs a job and checks counts, names or accuracy ranges
 * in the output files or the captured console text.
 */
package weka;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import weka.core.Instances;

/** One test per job group of ProgramasGenerales, on small files made here. */
public class ProgramasGeneralesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Gives the base-3 digits of r, least significant first, so rows 0..26 cover all 27
	 * combinations and row 27 starts over; for example r = 14 gives {2, 1, 1}.
	 */
	static int[] atts(int r) {
		return new int[] { r % 3, (r / 3) % 3, (r / 9) % 3 };
	}

	/** class k is positive when predictor k%3 is 0, except on every fifth row */
	static boolean pos(int k, int r) {
		// The != acts as exclusive or, so the fifth-row noise flips the label. For k = 0 and r =
		// 4, atts is {1,1,0}, so a0 is not 0, but r%5 == 4 flips the label to positive.
		return (atts(r)[k % 3] == 0) != (r % 5 == 4);
	}

	static String header(String rel) {
		return "@relation " + rel + "\n@attribute a0 {0,1,2}\n@attribute a1 {0,1,2}\n@attribute a2 {0,1,2}\n";
	}

	/**
	 * Pads to two digits, so class 1 becomes 01 and class 23 stays 23; the file names and the
	 * class names S01..S23 rely on this.
	 */
	static String num(int i) {
		return (i < 10 ? "0" : "") + i;
	}

	static void write(File f, String s) throws Exception {
		FileWriter fw = new FileWriter(f);
		fw.write(s);
		fw.close();
	}

	static List<String> lines(File f) throws Exception {
		return Files.readAllLines(f.toPath());
	}

	static Instances read(File f) throws Exception {
		FileReader fr = new FileReader(f);
		Instances inst = new Instances(fr);
		fr.close();
		return inst;
	}

	/** prefix01.arff ... : a0, a1, a2 and the class {Sk,no-Sk} */
	void perClass(String prefix, int numClases, int n) throws Exception {
		for (int k = 0; k < numClases; k++) {
			String c = "S" + num(k + 1);
			// The relation is named after the class, and Sk is listed before no-Sk, so the
			// positive label is value index 0.
			StringBuilder s = new StringBuilder(header(c)).append("@attribute Classification {" + c + ",no-" + c + "}\n@data\n");
			for (int r = 0; r < n; r++) {
				int[] a = atts(r);
				s.append(a[0] + "," + a[1] + "," + a[2] + "," + (pos(k, r) ? "" : "no-") + c + "\n");
			}
			// Files are named prefix plus the padded class number, e.g. pc01.arff, pc02.arff,
			// which is the layout the jobs receive through their prefix argument.
			write(new File(prefix + num(k + 1) + ".arff"), s.toString());
		}
	}

	/** a0, a1, a2 and one class column {0,1} per class, 0 the positive value */
	File multi(int numClases, int n) throws Exception {
		// Unlike perClass, every class is a {0,1} column with 0 positive, all in one file. It is
		// always written as multi.arff in tmp, so a second call replaces the first.
		StringBuilder s = new StringBuilder(header("multi"));
		for (int k = 0; k < numClases; k++)
			s.append("@attribute c" + num(k + 1) + " {0,1}\n");
		s.append("@data\n");
		for (int r = 0; r < n; r++) {
			int[] a = atts(r);
			s.append(a[0] + "," + a[1] + "," + a[2]);
			for (int k = 0; k < numClases; k++)
				s.append(pos(k, r) ? ",0" : ",1");
			s.append("\n");
		}
		File f = new File(tmp.getRoot(), "multi.arff");
		write(f, s.toString());
		return f;
	}

	/**
	 * Swaps System.out for an in-memory stream while r runs and restores it in finally even when r
	 * throws. Without that, a failing job would leave later tests printing into the buffer.
	 */
	String out(Runnable0 r) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		System.setOut(new PrintStream(b, true));
		try {
			r.run();
		} finally {
			System.setOut(old);
		}
		return b.toString();
	}

	/**
	 * Like Runnable but allowed to throw checked exceptions, so jobs can be passed as lambdas.
	 */
	interface Runnable0 {
		void run() throws Exception;
	}

	/** Accuracy (first of "x +- y") of the line starting with the given text */
	static double accuracy(List<String> lines, String start) {
		// The first matching line wins. The text after the prefix is split on " +- " and only the
		// part before it is parsed, so "81.5 +- 3.2" gives 81.5. A missing line fails with the
		// whole list in the message.
		for (String l : lines)
			if (l.startsWith(start))
				return Double.parseDouble(l.substring(start.length()).split(" \\+- ")[0]);
		throw new AssertionError("no line " + start + " in " + lines);
	}

	/**
	 * The folder path ends with a separator, so file-name prefixes can be appended directly.
	 */
	String d() {
		return tmp.getRoot() + File.separator;
	}

	// Main reads 23 per-class files and the multiclass file
	@Test
	public void mainWritesPositions() throws Exception {
		// 23 classes of 30 rows, written as pc01.arff .. pc23.arff; every output of the job is
		// named with the prefix o_.
		perClass(d() + "pc", 23, 30);
		ProgramasGenerales.main(new String[] { d() + "pc", multi(23, 30).getPath(), d() + "o_" });
		List<String> res = lines(new File(d() + "o_RESULTADO_crossvalidation.txt"));
		// The report holds the fold-9 position at index 9, and its mean is the fourth
		// space-separated token of the line at index 11.
		assertTrue(res.get(9).startsWith("poscion en fold 9 : "));
		double media = Double.parseDouble(res.get(11).split(" ")[3]);
		// positive-class models rank each combination's own rows high (about 18.7; 9.4 when scored as negatives)
		assertTrue(media > 14 && media < 30);
		// The file for positions under 200 must have more than 10 lines, while the file for
		// positions over 200 has exactly 10.
		int combinaciones = lines(new File(d() + "o_posicion_menor200.txt")).size() - 10;
		assertTrue(combinaciones > 1);
		assertEquals(10, lines(new File(d() + "o_posicion_mayor200.txt")).size());
	}

	// One-vs-rest data sets from raw files
	@Test
	public void unaClaseContraElResto() throws Exception {
		// The borrar lines sit at zero-based indices 1 and 3, which orden lists, and only those
		// must be dropped, with the rest kept in order.
		write(new File(d() + "cab"), "@relation x\nborrar\n@attribute id string\nborrar\n@attribute v numeric\n");
		write(new File(d() + "orden"), "1\n3\n");
		ProgramasGenerales.eliminarValDeCabecera(d() + "cab", d() + "orden", d() + "cab2");
		assertEquals("[@relation x, @attribute id string, @attribute v numeric]", lines(new File(d() + "cab2")).toString());
		write(new File(d() + "datos"), "gene0001,1.5\ngene0002,2.5\ngene0003,3.5\n");
		// gene0002 carries two classes, so it is positive for both S01 and S02; gene0003 has only
		// S03 and is labelled no-S02.
		write(new File(d() + "clases"), "gene0001,S02\ngene0002,S01\ngene0002,S02\ngene0003,S03\n");
		ProgramasGenerales.obtenerDatos1ClasevsResto(d() + "datos", d() + "clases", d() + "csv");
		assertEquals("[gene0001,1.5,S02, gene0002,2.5,S02, gene0003,3.5,no-S02]", lines(new File(d() + "csv_S02.csv")).toString());
		ProgramasGenerales.obtenerDatos1ClasevsResto_arff(d() + "datos", d() + "clases", d() + "cab2", d() + "arff");
		// Built from the cleaned header; S01 belongs only to gene0002, so the rows in order read
		// no-S01, S01, no-S01.
		Instances inst = read(new File(d() + "arff_S01.arff"));
		assertEquals(3, inst.numInstances());
		assertEquals("no-S01,S01,no-S01", inst.instance(0).stringValue(2) + "," + inst.instance(1).stringValue(2) + "," + inst.instance(2).stringValue(2));
		// A file for S23 is written with all three genes even though no gene carries S23.
		assertEquals(3, read(new File(d() + "arff_S23.arff")).numInstances());
	}

	// Data preparation
	@Test
	public void preparacionDeDatos() throws Exception {
		write(new File(d() + "expr.arff"), "@relation e\n@attribute id string\n@attribute x1 numeric\n@attribute x2 numeric\n"
				+ "@attribute x3 numeric\n@attribute x4 numeric\n@data\ngene0001,1,2,3,5\ngene0002,2,4,6,8\ngene0003,0,0,1,1\n");
		// Row 0 has x3 = 3 and x4 = 5, so their mean of 4 sits at index 2, after the id and the
		// x1-x2 mean.
		ProgramasGenerales.mediaVariables2a2(d() + "expr.arff", d() + "media.arff");
		Instances media = read(new File(d() + "media.arff"));
		assertEquals(3, media.numAttributes());
		assertEquals(4.0, media.instance(0).value(2), 1e-9);
		write(new File(d() + "p01.arff"), "@relation p\n@attribute id string\n@attribute c {S01,no-S01}\n@data\ngene0002,S01\ngene0003,no-S01\ngene0004,S01\n");
		// Only genes found in both files are kept: gene0001 has no class and gene0004 no
		// expression row, which leaves 2 rows with the class after the expression values.
		ProgramasGenerales.mezclarConjuntoDeDatos(d() + "p", d() + "expr.arff", 1, d() + "m");
		Instances m = read(new File(d() + "m_S01.arff"));
		assertEquals(2, m.numInstances());
		assertEquals("gene0003,0,0,1,1,no-S01", m.instance(1).toString());

		// numeric file: x0 follows the class, x1 is constant, x2 is noise
		StringBuilder s = new StringBuilder("@relation n\n@attribute id string\n@attribute x0 numeric\n@attribute x1 numeric\n@attribute x2 numeric\n@attribute c {S,no-S}\n@data\n");
		// x0 lies in 0..3 for positives and 10..13 for negatives, x1 is always 1, and x2 cycles
		// through r*7 mod 5.
		for (int r = 0; r < 40; r++)
			s.append("g" + r + "," + (pos(0, r) ? r % 4 : 10 + r % 4) + ",1," + (r * 7 % 5) + "," + (pos(0, r) ? "S" : "no-S") + "\n");
		write(new File(d() + "n01.arff"), s.toString());
		// The jobs chain through files in the folder: noString_ files feed discretizarBD, and the
		// later filters all read its disc_ output.
		ProgramasGenerales.eliminarStringAtt(d() + "n", 1, d());
		ProgramasGenerales.discretizarBD(d() + "noString_", 1, d());
		Instances disc = read(new File(d() + "disc_01.arff"));
		// The id string is gone, leaving x0, x1, x2 and the class.
		assertEquals(4, disc.numAttributes());
		assertEquals("x0", disc.attribute(0).name());
		assertTrue(disc.attribute(0).isNominal() && disc.attribute(0).numValues() > 1);
		ProgramasGenerales.eliminarAtts1Estado(d() + "disc_", 1, d());
		Instances s1 = read(new File(d() + "S_01.arff"));
		assertEquals("x0", s1.attribute(0).name());
		// Only x0 and the class remain, so x1 and x2 were both removed.
		assertEquals(2, s1.numAttributes());
		ProgramasGenerales.filtrarCFS(d() + "disc_", 1, d());
		// The CFS filter also keeps two attributes.
		assertEquals(2, read(new File(d() + "CFS_01.arff")).numAttributes());

		// Splits the two-class multi file into one file per class column; ova02 keeps a0-a2 and
		// only the c02 column.
		ProgramasGenerales.multiclase_a_OVA(multi(2, 20).getPath(), 2, d() + "ova");
		Instances ova = read(new File(d() + "ova02.arff"));
		assertEquals("c02", ova.attribute(3).name());
		assertEquals(4, ova.numAttributes());
		// Each line lists zero-based indices for one file. Line one keeps a0 and a2 from ova01 in
		// ascending order although written 2,0, with the class added last. Line two keeps a1 for
		// ova02.
		write(new File(d() + "sel.txt"), "2,0\n1\n");
		ProgramasGenerales.seleccionarVariablesDesdeFichero(d() + "sel.txt", d() + "ova", d() + "sel/");
		Instances sel = read(new File(d() + "sel/selected_01.arff"));
		assertEquals("a0 a2 c01", sel.attribute(0).name() + " " + sel.attribute(1).name() + " " + sel.attribute(2).name());
		assertEquals(3, sel.numAttributes());
		assertEquals(2, read(new File(d() + "sel/selected_02.arff")).numAttributes());
	}

	// Inspection
	@Test
	public void inspeccion() throws Exception {
		perClass(d() + "pc", 3, 30);
		// For S01, 10 of rows 0..29 have a0 == 0. The flips on rows 9 and 24 make those negative,
		// and the flips on rows 4, 14, 19 and 29 make those positive, giving 12 positives and 18
		// negatives.
		String casos = out(() -> ProgramasGenerales.printCasosPorClases(d() + "pc", 1));
		assertTrue(casos, casos.contains("S01--> 12\tno-S01--> 18"));
		String estados = out(() -> ProgramasGenerales.cuantasClaseDistintas_enMulticlasificador(d() + "pc", 3));
		// three independent predictors give all 8 combinations of the three classes
		assertTrue(estados, estados.contains("Numero de estados: 8"));
	}

	// Per-class model validation
	@Test
	public void validacionPorClase() throws Exception {
		perClass(d() + "pc", 2, 40);
		ProgramasGenerales.validarModelos(d() + "pc", 2, 2, d() + "v");
		List<String> res = lines(new File(d() + "vRESULTADO.txt"));
		// attribute a0 is dropped, so class 2 (from a1) is still learnt
		assertTrue(accuracy(res, "Conjuto de datos Clase2 vs. resto: ") > 70);
		// The spread after +- on the first result line must be positive, so the fold accuracies
		// are not all equal.
		assertTrue(Double.parseDouble(res.get(0).split(" \\+- ")[1]) > 0);
		assertTrue(new File(d() + "v_nb_02.txt").exists());
		// With 40 rows S01 has 16 positives: 14 rows have a0 == 0, the flips on rows 9, 24 and 39
		// remove three, and the other five flipped rows add five.
		ProgramasGenerales.ObtenerThreshold_modelos(d() + "pc", 1, d() + "thr.txt");
		List<String> thr = lines(new File(d() + "thr.txt"));
		// at threshold 0.01 every case is predicted positive: P*R/(P+R) = 1*b/(1+b), b = 16/40
		assertEquals(16.0 / 56, Double.parseDouble(thr.get(1).split(",")[1]), 1e-9);
		assertEquals("Mejores Thresholds para los modelos", thr.get(thr.size() - 2));
		// The last line holds the best threshold, which must lie strictly above 0.01 and below 1.
		double best = Double.parseDouble(thr.get(thr.size() - 1));
		assertTrue(best > 0.01 && best < 1);
	}

	// Multiclassifier validation
	@Test
	public void validacionMulticlasificador() throws Exception {
		perClass(d() + "pc", 2, 30);
		// Each job writes its report under its own prefix. Some file names carry further text
		// after the expected name, so the loop below matches by prefix.
		ProgramasGenerales.validarModelosMulticlasificadorTMNBayes(d() + "pc", 2, d() + "tm");
		ProgramasGenerales.validarModelosMulticlasificadorNB(d() + "pc", 2, d() + "nb");
		ProgramasGenerales.validarModelosMulticlasificadorSelectiveNB(d() + "pc", 2, d() + "snb");
		ProgramasGenerales.validarModelosMulticlasificadorSelectiveNB(d() + "pc", 2, d() + "snb5", 5);
		String thr = out(() -> ProgramasGenerales.validarModelosMulticlasificadorNB_withThreshold(d() + "pc", 2, d() + "thr"));
		ProgramasGenerales.validarModelosMulticlasificadorTMTAN(d() + "pc", 2, d() + "tmtan");
		ProgramasGenerales.validarModelosMulticlasificadorStructuralTMTAN(d() + "pc", 2, d() + "stm");
		ProgramasGenerales.validarModelosMulticlasificadorTAN(d() + "pc", 2, d() + "tan");
		ProgramasGenerales.validarModelosMulticlasificador(d() + "pc", 2, d() + "mc");
		String[] results = { "tmRESULTADO_crossvalidation_NaiveBayesTM.txt", "nbRESULTADO_crossvalidation_NaiveBayes",
				"snbRESULTADO_crossvalidation_SNB", "snb5RESULTADO_crossvalidation_SNB", "tmtanRESULTADO_crossvalidation_TANTM.txt",
				"stmRESULTADO_crossvalidation_StructuralTANTM.txt", "tanRESULTADO_crossvalidationTAN.txt" };
		for (String name : results) {
			// f[0] throws if no file with that prefix was written, which fails the test.
			File[] f = tmp.getRoot().listFiles((dir, n) -> n.startsWith(name));
			List<String> res = lines(f[0]);
			double one = accuracy(res, "Accuracy para 1 aciertos: ");
			double two = accuracy(res, "Accuracy para 2 aciertos: ");
			// Accuracy with one hit must be at least the two-hit accuracy, above 60 and at most
			// 100.
			assertTrue(name + res, one >= two && one > 60 && one <= 100);
		}
		assertTrue(accuracy(java.util.Arrays.asList(thr.split("\n")), "Accuracy para 1 aciertos: ") > 60);
		// The structural TM-TAN classification file has one line per row of the 30-row data.
		assertEquals(30, lines(new File(d() + "stmRESULTADO_classification_StructuralTANTM.txt")).size());
		assertTrue(lines(new File(d() + "snblogOut_modelo1.txt")).toString().contains("Selected attributes: a1"));
		List<String> mc = lines(new File(d() + "mcRESULTADO_crossvalidation.txt"));
		// The overall Accuracy line must equal the mean of the ten per-fold values, each read
		// after its "Cross-Validation i: " prefix.
		double media = 0;
		for (int i = 0; i < 10; i++)
			media += Double.parseDouble(mc.get(i).substring(("Cross-Validation " + i + ": ").length())) / 10;
		assertEquals(media, accuracy(mc, "Accuracy: "), 1e-9);
	}

	// Attribute selection and ranking
	@Test
	public void seleccionDeAtributos() throws Exception {
		perClass(d() + "pc", 2, 40);
		// a0 and a1 drive classes 1 and 2 and a2 drives neither; the output keeps a0 and a1 and
		// appends both class columns from the multi file.
		ProgramasGenerales.SeleccionarVariablesPorChi2(d() + "pc", multi(2, 40).getPath(), 2, d() + "chi2.arff");
		Instances chi2 = read(new File(d() + "chi2.arff"));
		assertEquals("[a0, a1, c01, c02]", names(chi2));

		ProgramasGenerales.simplificarNombresEstados(d() + "chi2.arff");
		assertEquals("1", read(new File(d() + "chi2_simplified.arff")).attribute(2).value(1));

		ProgramasGenerales.randomForest_SNB(d() + "pc", 2, d(), 3);
		List<String> rf = lines(new File(d() + "AcuracyClasificacion_RSNB.txt"));
		assertTrue(accuracy(rf, "Accuracy para 1 aciertos: ") > 60);

		// the class follows b0, b1 is noise
		StringBuilder s = new StringBuilder("@relation r\n@attribute b0 {0,1}\n@attribute b1 {0,1}\n@attribute c {S,no-S}\n@data\n");
		// b0 = r%2, and the class is S exactly when b0 is 0; b1 = (r/2)%2 takes each value equally
		// often within either class.
		for (int r = 0; r < 40; r++)
			s.append(r % 2 + "," + r / 2 % 2 + "," + (r % 2 == 0 ? "S\n" : "no-S\n"));
		write(new File(d() + "rank01.arff"), s.toString());
		ProgramasGenerales.seleccionRandomForestStructuralTM(d() + "rank", 1, d());
		// The ranking line holds two integers, one per predictor, and b0's must be larger.
		String[] ranking = lines(new File(d() + "Resultados_Ranking.txt")).get(0).split(",");
		assertEquals(2, ranking.length);
		assertTrue(Integer.parseInt(ranking[0]) > Integer.parseInt(ranking[1]));
	}

	/**
	 * Vector.toString gives the "[a, b]" form that the expected strings use.
	 */
	static String names(Instances inst) {
		Vector<String> v = new Vector<String>();
		for (int i = 0; i < inst.numAttributes(); i++)
			v.add(inst.attribute(i).name());
		return v.toString();
	}
}
