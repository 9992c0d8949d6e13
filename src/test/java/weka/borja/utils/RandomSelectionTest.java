/*
 * Writes a 20-row ARFF whose label follows the parity of the id, runs RandomSelection.main asking
 * for 5 rows, and reads back the output. It checks the row count, that each row's label still
 * matches its id, and that no id repeats.
 */
package weka.borja.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import weka.core.Instances;

public class RandomSelectionTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesNDistinctRowsOfTheInput() throws Exception {
		StringBuilder arff = new StringBuilder("@relation r\n@attribute id numeric\n@attribute c {a,b}\n@data\n");
		for (int i = 0; i < 20; i++)
			arff.append(i).append(i % 2 == 0 ? ",a\n" : ",b\n");
		File in = tmp.newFile("in.arff");
		Files.write(in.toPath(), arff.toString().getBytes("UTF-8"));
		File out = new File(tmp.getRoot(), "out.arff");
		RandomSelection.main(new String[] {in.getPath(), "5", out.getPath()});
		FileReader fr = new FileReader(out);
		Instances d = new Instances(fr);
		fr.close();
		assertEquals(5, d.numInstances());
		Set<Double> ids = new HashSet<Double>();
		for (int i = 0; i < 5; i++) {
			double id = d.instance(i).value(0);
			assertEquals(id % 2 == 0 ? "a" : "b", d.instance(i).stringValue(1));
			// HashSet.add returns false for an id already seen, so a duplicated row fails here.
			assertTrue(ids.add(id));
		}
	}
}
