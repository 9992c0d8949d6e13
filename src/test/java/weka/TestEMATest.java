package weka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TestEMATest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Runs a main in its own JVM with dir as working folder (the programs write into ./). */
	static void run(File dir, String... args) throws Exception {
		String[] cmd = new String[args.length + 3];
		cmd[0] = System.getProperty("java.home") + "/bin/java";
		cmd[1] = "-cp";
		cmd[2] = System.getProperty("java.class.path");
		System.arraycopy(args, 0, cmd, 3, args.length);
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true)
			.redirectOutput(new File(dir, "out.log")).start();
		assertEquals(0, p.waitFor());
	}

	/** Checks one LaTeX row: prefix, then 7 w/d/l triples that each count one network. */
	static void checkRow(String row, String prefix) {
		assertTrue(row, row.startsWith(prefix) && row.endsWith(" \\\\"));
		String[] cells = row.substring(prefix.length(), row.length() - 3).split(" & ");
		assertEquals(7, cells.length);
		for (String cell : cells) {
			int sum = 0;
			for (String n : cell.split("/")) sum += Integer.parseInt(n);
			assertEquals(1, sum);
		}
	}

	/** Job 3: TestEMA on one BIF network, all three test types. */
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
			assertEquals(2, res.size());
			assertTrue(res.get(0).endsWith(";0") && res.get(1).endsWith(";1"));
			List<String> rows = Files.readAllLines(new File(dir, "Tabla_" + m + ".tex").toPath());
			assertEquals(2, rows.size());
			for (String row : rows) checkRow(row, "3 & 2 & 1 & ");
		}
		for (String e : Files.readAllLines(new File(dir, "Resultados/Resultado_Bnet_accuracy.txt").toPath()).get(0).split(";")) {
			assertTrue(Double.parseDouble(e) <= 1.0);
		}
	}
}
