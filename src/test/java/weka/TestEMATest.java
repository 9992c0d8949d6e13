/*
 * Runs TestEMA's main in a separate JVM on a copied BIF network, once per test type, and checks
 * the result files and LaTeX tables it writes into the working folder. It then checks in-process
 * that compararEMAvsEM records no accuracy count when the MSE step throws. run builds the java
 * command from the current java.home and class path and fails on a non-zero exit.
 */
package weka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import weka.classifiers.bayes.BayesNet;
import weka.classifiers.bayes.net.BIFReader;
import weka.core.Instance;

public class TestEMATest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Runs a main in its own JVM with dir as working folder (the programs write into ./). */
	static void run(File dir, String... args) throws Exception {
		// Three fixed slots for the java binary, -cp and the class path, followed by the main
		// class and its arguments.
		String[] cmd = new String[args.length + 3];
		cmd[0] = System.getProperty("java.home") + "/bin/java";
		cmd[1] = "-cp";
		cmd[2] = System.getProperty("java.class.path");
		System.arraycopy(args, 0, cmd, 3, args.length);
		// Output and errors go together into dir/out.log, which each run overwrites. waitFor
		// blocks until the child process ends.
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true)
			.redirectOutput(new File(dir, "out.log")).start();
		assertEquals(0, p.waitFor());
	}

	/** Checks one LaTeX row: prefix, then 7 w/d/l triples that each count one network. */
	static void checkRow(String row, String prefix) {
		assertTrue(row, row.startsWith(prefix) && row.endsWith(" \\\\"));
		// Strips the prefix and the trailing space plus two backslashes (3 characters), then
		// splits on " & ". A cell such as 1/0/0 sums to 1.
		String[] cells = row.substring(prefix.length(), row.length() - 3).split(" & ");
		assertEquals(7, cells.length);
		for (String cell : cells) {
			int sum = 0;
			for (String n : cell.split("/")) sum += Integer.parseInt(n);
			assertEquals(1, sum);
		}
	}

	/** TestEMA on one BIF network, all three test types. */
	@Test
	public void allThreeTestTypes() throws Exception {
		File dir = tmp.getRoot();
		Files.copy(new File(getClass().getResource("Bnet1.xml").getPath()).toPath(),
			new File(dir, "Bnet1.xml").toPath());
		for (String type : new String[] {"Accuracy", "MSE", "Accuracy-MSE"}) {
			run(dir, "weka.TestEMA", dir + "/", "Bnet", "1", "res", type, "3", "2", "1");
		}
		for (String m : new String[] {"accuracy", "mse"}) {
			List<String> res = Files.readAllLines(new File(dir, "Resultados/Resultado_Bnet_" + m + ".txt").toPath());
			// Two lines are expected per metric, since both the single-metric run and the
			// Accuracy-MSE run report it.
			assertEquals(2, res.size());
			assertTrue(res.get(0).endsWith(";0") && res.get(1).endsWith(";1"));
			List<String> rows = Files.readAllLines(new File(dir, "Tabla_" + m + ".tex").toPath());
			assertEquals(2, rows.size());
			for (String row : rows) checkRow(row, "3 & 2 & 1 & ");
		}
		for (String e : Files.readAllLines(new File(dir, "Resultados/Resultado_Bnet_accuracy.txt").toPath()).get(0).split(";")) {
			// Every semicolon-separated field of the first accuracy line, the trailing index
			// included, must be at most 1.
			assertTrue(Double.parseDouble(e) <= 1.0);
		}
	}

	/** Accuracy-MSE: a failing MSE step (main then retries the sample size) counts no accuracy result. */
	@Test
	public void failedMseStepCountsNoAccuracyResult() throws Exception {
		BIFReader bnet = new BIFReader();
		bnet.processFile(getClass().getResource("Bnet1.xml").getPath());
		// Samples 40 cases; the last attribute becomes the class before the comparison.
		GenerarRandomTAN.sampleBnet(bnet, 40, new Random(1));
		bnet.m_Instances.setClassIndex(bnet.m_Instances.numAttributes() - 1);
		// This subclass's likelihoodForInstance always throws, so the MSE step fails on its first
		// call.
		TestEMA test = new TestEMA(1, 1, 3, 2) {
			public double likelihoodForInstance(BayesNet b, Instance i) throws Exception {
				throw new Exception("MSE step failed");
			}
		};
		try {
			test.compararEMAvsEM(bnet, new Random(1), 0, 0);
			fail();
		} catch (Exception e) {
			assertEquals("MSE step failed", e.getMessage());
		}
		// The first column of all three accuracy rows stays zero, so the failed run left no
		// accuracy count behind.
		assertEquals(0, test.EMAvsEM_accuracy[0][0] + test.EMAvsEM_accuracy[1][0] + test.EMAvsEM_accuracy[2][0]);
	}
}
