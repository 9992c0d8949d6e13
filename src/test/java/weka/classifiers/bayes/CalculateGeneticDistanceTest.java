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

	@Test
	public void printsOneRowOfDistancesPerClusterPair() throws Exception {
		String data = write("g.arff", "@relation g\n@attribute m1a {a,b}\n@attribute m1b {a,b}\n@attribute m2a {a,b,c}\n"
				+ "@attribute m2b {a,b,c}\n@data\na,a,a,b\na,a,a,a\na,b,b,a\nb,b,c,c\nb,b,c,b\nb,a,c,c\n");
		String clusters = "0\n0\n1\n1\n2\n2\n";
		weka.CalculateGeneticDistance.main(new String[] {data, write("c.csv", clusters), "3"});
		for (int it = 1; it <= 10; it++)
			write("base_IT" + it + ".csv", it == 2 ? "0\n1\n1\n0\n2\n2\n" : clusters);

		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			CalculateGeneticDistance.main(new String[] {data, new File(tmp.getRoot(), "base").getPath(), "3"});
		} finally {
			System.setOut(old);
		}
		String[] rows = buf.toString().trim().split("\n");
		assertEquals(3, rows.length);
		// pair 0-1: Laplace-smoothed naive Bayes frequencies, worked out apart from the code
		String[] r = rows[0].trim().split("\t");
		assertEquals(12, r.length);
		assertArrayEquals(new double[] {0, 1, 0.916831683168317},
				new double[] {Double.parseDouble(r[0]), Double.parseDouble(r[1]), Double.parseDouble(r[2])}, 1e-12);
		assertEquals(Double.parseDouble(r[2]), Double.parseDouble(r[11]), 0);
		assertEquals("1.0\t2.0\t0.8017241379310346", rows[2].substring(0, rows[2].indexOf('\t', 8)));
	}
}
