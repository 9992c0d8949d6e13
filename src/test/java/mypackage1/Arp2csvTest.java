/*
 * Checks that arp2csv.main writes the genotype lines of an .arp sample block to a CSV, one row per
 * line, keeping only the allele values.
 */
package mypackage1;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Arp2csvTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesTwoRowsPerIndividual() throws Exception {
		// Lines end in one character after the last token, as the code's substrings expect.
		File in = tmp.newFile("in.arp");
		Files.write(in.toPath(), ("[Data]\nSampleName=\"Adygei\" \nSampleData={ \nHGDP00001\t1\t123\t145 \n\t\t127\t149 \n"
				+ "HGDP00002\t1\t125\t147 \n\t\t129\t151 \n} \n").getBytes("UTF-8"));
		File out = new File(tmp.getRoot(), "out.csv");
		arp2csv.main(new String[] {in.getPath(), out.getPath()});
		List<String> rows = Files.readAllLines(out.toPath());
		// Two individuals with two genotype lines each give four rows.
		assertEquals(4, rows.size());
		assertEquals("123 145", rows.get(0));
		assertEquals("127 149", rows.get(1));
		assertEquals("129 151", rows.get(3));
	}
}
