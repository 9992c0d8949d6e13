/*
 * Runs the TestEMA_TAN program end to end in a temporary folder through the shared TestEMATest.run
 * helper, then checks the result files and LaTeX table rows it writes. A second test calls
 * compararEMAvsEM directly, using an override that makes the likelihood throw, and checks that the
 * accuracy counters stay at zero.
 */
package weka;

import static org.junit.Assert.assertEquals;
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

public class TestEMA_TANTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** TestEMA_TAN on one random TAN (3 nodes of 2 values, 2 clusters), all three test types. */
	@Test
	public void allThreeTestTypes() throws Exception {
		File dir = tmp.getRoot();
		for (String type : new String[] {"Accuracy", "MSE", "Accuracy-MSE"}) {
			TestEMATest.run(dir, "weka.TestEMA_TAN", "1", "res", type, "3", "3", "2", "3");
		}
		// The loop values must match the lowercase suffixes of the result and table file names the
		// program writes.
		for (String m : new String[] {"accuracy", "mse"}) {
			List<String> res = Files.readAllLines(
				new File(dir, "Resultados/Resultado_TAN_3nodos_2clusters_" + m + ".txt").toPath());
			assertEquals(2, res.size());
			List<String> rows = Files.readAllLines(new File(dir, "Tabla_" + m + ".tex").toPath());
			assertEquals(2, rows.size());
			for (String row : rows) TestEMATest.checkRow(row, "3 & 2 & ");
			assertEquals(28, Files.readAllLines(new File(dir, m + "_3").toPath()).size());
		}
	}

	/** Accuracy-MSE: a failing MSE step (main then retries the sample size) counts no accuracy result. */
	@Test
	public void failedMseStepCountsNoAccuracyResult() throws Exception {
		BIFReader bnet = new BIFReader();
		bnet.processFile(getClass().getResource("Bnet1.xml").getPath());
		GenerarRandomTAN.sampleBnet(bnet, 40, new Random(1));
		bnet.m_Instances.setClassIndex(bnet.m_Instances.numAttributes() - 1);
		// The anonymous subclass makes every likelihood evaluation throw, so the MSE step fails on
		// its first instance.
		TestEMA_TAN test = new TestEMA_TAN(1, 1, 3, 2) {
			public double likelihoodForInstance(BayesNet b, Instance i) throws Exception {
				throw new Exception("MSE step failed");
			}
		};
		try {
			// fail() is reached only if compararEMAvsEM returns normally, and the catch also
			// requires the override's own message.
			test.compararEMAvsEM(bnet, new Random(1), 0, 0);
			fail();
		} catch (Exception e) {
			assertEquals("MSE step failed", e.getMessage());
		}
		// Column 0 summed over all three rows of EMAvsEM_accuracy must be 0, so nothing was
		// recorded before the exception escaped.
		assertEquals(0, test.EMAvsEM_accuracy[0][0] + test.EMAvsEM_accuracy[1][0] + test.EMAvsEM_accuracy[2][0]);
	}
}
