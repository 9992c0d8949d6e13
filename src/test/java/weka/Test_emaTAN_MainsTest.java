package weka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs each Test_emaTAN_* main with Accuracy-MSE on one random TAN (3 nodes of 2 values,
 * 2 clusters) in a temporary working folder.
 */
public class Test_emaTAN_MainsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private void runMain(String cls) throws Exception {
		File dir = tmp.getRoot();
		TestEMATest.run(dir, "weka." + cls, "1", "res", "Accuracy-MSE", "3", "3", "2", "3");
		for (String m : new String[] {"accuracy", "mse"}) {
			List<String> res = Files.readAllLines(
				new File(dir, "Resultados/Resultado_" + cls + "_3nodos_2clusters_" + m + ".txt").toPath());
			assertEquals(2, res.size());
			for (int i = 0; i < 2; i++) {
				String[] cells = res.get(i).split(";");
				assertEquals(String.valueOf(i), cells[7]);
				for (int s = 0; s < 7; s++) assertTrue(res.get(i), Double.parseDouble(cells[s]) >= 0);
			}
			TestEMATest.checkRow(Files.readAllLines(new File(dir, "Tabla_" + m + ".tex").toPath()).get(0), "3 & 2 & ");
		}
	}

	/** EMA_TAN against TAN_EM. */
	@Test
	public void emaTANvsTAN_EM() throws Exception {
		runMain("Test_emaTAN_emTAN");
	}

	/** EMA_TAN against the EMA naive Bayes clusterer. */
	@Test
	public void emaTANvsEmaNB() throws Exception {
		runMain("Test_emaTAN_emaNB");
	}

	/** EMA_TAN EMA against EMA_TAN EM. */
	@Test
	public void emaTANvsEmOnCompleteNetwork() throws Exception {
		runMain("Test_emaTAN_emRedCompleta");
	}
}
