/*
 * Tests the data tools by writing small ARFF or CSV files into a temporary folder, running each
 * tool's entry point on them, and reading back the ARFF it writes or the text it prints.
 */
package weka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import weka.core.Instances;

public class DataUtilitiesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Returns the path because the tools under test take file names as arguments.
	 */
	private String write(String name, String text) throws Exception {
		File f = new File(tmp.getRoot(), name);
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f.getPath();
	}

	private static Instances read(String path) throws Exception {
		FileReader fr = new FileReader(path);
		Instances data = new Instances(fr);
		fr.close();
		return data;
	}

	/** Runs main and returns what it printed. */
	static String out(Runnable main) {
		// The old stream is restored in finally, so a failing main does not leave standard output
		// captured for later tests.
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			main.run();
		} finally {
			System.setOut(old);
		}
		return buf.toString();
	}

	/**
	 * Three rows, with a missing size in the last row and a numeric column, cover nominal, missing
	 * and numeric values.
	 */
	static final String F = "@relation f\n@attribute color {red,green,blue}\n@attribute size {small,big}\n"
			+ "@attribute w numeric\n@data\nred,small,1.5\ngreen,big,2\nblue,?,3\n";

	@Test
	public void modificarNombreAttsRenamesToX() throws Exception {
		String in = write("f.arff", F);
		modificarNombreAtts.main(new String[] {in});
		// The output goes next to the input, with a suffix added to its name.
		Instances d = read(in.replace("f.arff", "f_newAttNames.arff"));
		assertEquals("X0", d.attribute(0).name());
		assertEquals("X2", d.attribute(2).name());
		assertEquals("blue", d.instance(2).stringValue(0));
	}

	@Test
	public void simplificarNombreEstadosRenamesValuesToIndices() throws Exception {
		String in = write("f.arff", F);
		simplificarNombreEstados.main(new String[] {in});
		Instances d = read(in.replace("f.arff", "f_simplified.arff"));
		assertEquals("color", d.attribute(0).name());
		// Each nominal value becomes the text of its index, so blue becomes 2 and big becomes 1.
		assertEquals("2", d.instance(2).stringValue(0));
		assertEquals("1", d.instance(1).stringValue(1));
		// The missing value and the numeric value stay unchanged.
		assertTrue(d.instance(2).isMissing(1));
		assertEquals(3.0, d.instance(2).value(2), 0);
	}

	@Test
	public void attsComunesTableAndCommonFile() throws Exception {
		String h = "@attribute %s {x,y}\n";
		// d1 has A to D, d2 has lowercase a plus B and C, and d3 has A, C and E.
		write("d1.arff", "@relation d1\n" + String.format(h + h + h + h, "A", "B", "C", "D") + "@data\nx,y,x,y\ny,x,y,x\n");
		write("d2.arff", "@relation d2\n" + String.format(h + h + h, "a", "B", "C") + "@data\nx,y,x\n");
		write("d3.arff", "@relation d3\n" + String.format(h + h + h, "A", "C", "E") + "@data\nx,y,x\n");
		// Only the base path "d" is passed, together with the count 4, although only d1 to d3 are
		// written; the row that begins with 4 is all dashes.
		final String base = new File(tmp.getRoot(), "d").getPath();
		final String common = new File(tmp.getRoot(), "common.arff").getPath();
		String table = out(new Runnable() { public void run() {
			try { AttsComunes.main(new String[] {base, "4", common}); } catch (Exception e) { throw new RuntimeException(e); }
		}});
		assertTrue(table, table.contains("1 & - & 3 & 2 & - & 2 \\\\"));
		assertTrue(table, table.contains("4 & - & - & - & - & - \\\\"));
		assertTrue(table, table.contains("AttsTot & 4 & 3 & 3 & - & \\\\"));
		Instances d = read(common);
		// The common file holds two attributes, with C second, and two instances.
		assertEquals(2, d.numAttributes());
		assertEquals("C", d.attribute(1).name());
		assertEquals(2, d.numInstances());
	}

	@Test
	public void crearDatosMulticlaseAddsEachClassColumn() throws Exception {
		// Writes p_01 to p_03, each holding the same g column and its own class column; only p_02
		// has yes in its second row.
		for (int i = 1; i <= 3; i++)
			write("p_0" + i + ".arff", "@relation r\n@attribute g numeric\n@attribute class" + i + " {no,yes}\n@data\n1,yes\n2,"
					+ (i == 2 ? "yes" : "no") + "\n");
		crearDatosMulticlase.agruparFicherosArff(tmp.getRoot().getPath() + "/", "p_", 1, 3);
		Instances d = read(new File(tmp.getRoot(), "datosMulticlase.arff").getPath());
		assertEquals(4, d.numAttributes());
		assertEquals("class3", d.attribute(3).name());
		// The merged second row is g=2 followed by the three class values in file order.
		assertEquals("2,no,yes,no", d.instance(1).toString());
	}

	@Test
	public void geneticDistancePrintsFst() throws Exception {
		// Holds two markers with two allele columns each; the first three rows carry mostly a and
		// the last three mostly b or c.
		final String data = write("g.arff", "@relation g\n@attribute m1a {a,b}\n@attribute m1b {a,b}\n@attribute m2a {a,b,c}\n"
				+ "@attribute m2b {a,b,c}\n@data\na,a,a,b\na,a,a,a\na,b,b,a\nb,b,c,c\nb,b,c,b\nb,a,c,c\n");
		// Each line gives the cluster index followed by the weight for each cluster, so three rows
		// are certain in cluster 0 and three in cluster 1.
		final String clusters = write("c.csv", "0,1.0,0.0\n0,1.0,0.0\n0,1.0,0.0\n1,0.0,1.0\n1,0.0,1.0\n1,0.0,1.0\n");
		String printed = out(new Runnable() { public void run() {
			try { GeneticDistance.main(new String[] {data, clusters, "2", "2", "2"}); } catch (Exception e) { throw new RuntimeException(e); }
		}});
		// -ln(1 - theta), computed apart from the code with the same Weir-Cockerham sums over both markers
		assertEquals(0.7765287894989967, Double.parseDouble(printed.trim()), 1e-12);
		// a file of hard assignments alone gives the same Fst
		final String hard = write("h.csv", "0\n0\n0\n1\n1\n1\n");
		// The hard file gives the same split as the weights, so the printed value must be the
		// same.
		printed = out(new Runnable() { public void run() {
			try { GeneticDistance.main(new String[] {data, hard, "2", "2", "2"}); } catch (Exception e) { throw new RuntimeException(e); }
		}});
		assertEquals(0.7765287894989967, Double.parseDouble(printed.trim()), 1e-12);
	}
}
