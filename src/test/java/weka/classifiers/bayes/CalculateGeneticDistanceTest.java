/*
 * Runs CalculateGeneticDistance on a six-row genotype ARFF with System.out captured. It does this
 * first with one cluster CSV, then with a base name standing for ten per-iteration files, and
 * compares the printed tab-separated rows of cluster pair and distance.
 */
package weka.classifiers.bayes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CalculateGeneticDistanceTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String write(String name, String text) throws Exception {
		File f = new File(tmp.getRoot(), name);
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f.getPath();
	}

	private String[] run(String[] args) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			// The .csv suffix selects the class in package weka, and a base name selects this
			// package's class.
			if (args[1].endsWith(".csv"))
				weka.CalculateGeneticDistance.main(args);
			else
				CalculateGeneticDistance.main(args);
		} finally {
			// Restoring System.out in finally keeps later output on the console even when main
			// throws.
			System.setOut(old);
		}
		return buf.toString().trim().split("\n");
	}

	@Test
	public void printsOneRowOfDistancesPerClusterPair() throws Exception {
		String data = write("g.arff", "@relation g\n@attribute m1a {a,b}\n@attribute m1b {a,b}\n@attribute m2a {a,b,c}\n"
				+ "@attribute m2b {a,b,c}\n@data\na,a,a,b\na,a,a,a\na,b,b,a\nb,b,c,c\nb,b,c,b\nb,a,c,c\n");
		String clusters = "0\n0\n1\n1\n2\n2\n";
		String[] rows = run(new String[] {data, write("c.csv", clusters), "3"});
		// Laplace-smoothed naive Bayes frequencies, worked out apart from the code
		assertArrayEquals(new String[] {"0.0\t1.0\t0.11323132313231322", "0.0\t2.0\t0.13051305130513052",
				"1.0\t2.0\t0.005485893416927904"}, rows);

		for (int it = 1; it <= 10; it++)
			write("base_IT" + it + ".csv", it == 2 ? "0\n1\n1\n0\n2\n2\n" : clusters);
		rows = run(new String[] {data, new File(tmp.getRoot(), "base").getPath(), "3"});
		assertEquals(3, rows.length);
		String[] r = rows[0].trim().split("\t");
		// The row has two pair indices and ten distances, one per iteration; the first and last
		// come from identical assignments, so they must match.
		assertEquals(12, r.length);
		assertEquals("0.0\t1.0\t0.11323132313231322", rows[0].substring(0, rows[0].indexOf('\t', 8)));
		assertEquals(Double.parseDouble(r[2]), Double.parseDouble(r[11]), 0);
		assertEquals("1.0\t2.0\t0.005485893416927904", rows[2].substring(0, rows[2].indexOf('\t', 8)));
	}
}
