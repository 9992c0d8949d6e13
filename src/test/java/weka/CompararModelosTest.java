/*
 * Runs CompararModelos end to end on small random networks, then checks the option parser on its
 * own.
 */
package weka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CompararModelosTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Errors of both models per network and sample size, and the W/D/L row. */
    @Test
    public void mainWritesErrorsAndWinsDrawsLosses() throws Exception {
        File out = new File(tmp.getRoot(), "out.txt"), table = new File(tmp.getRoot(), "table.tex");
        // Two networks and two sample sizes give four error values per sample line, and one W/D/L
        // cell per sample size.
        CompararModelos.main(new String[] {"-model1", "EMA_NB", "-model2", "EM_TAN", "-net2Sample", "SBNET",
            "-nNetworks", "2", "-nNodes", "4", "-nMaxCardinality", "3", "-nClusters", "2", "-nSamples", "{30,40}",
            "-maxParents", "2", "-p_independentOfC", "0.3", "-fileOut", out.getPath(), "-fileTableOut", table.getPath()});
        List<String> lines = Files.readAllLines(out.toPath());
        assertEquals(7, lines.size());                 // 5 "%%" header lines, then one line per sample size
        for (int iDataset = 5; iDataset < 7; iDataset++) {
            String[] errors = lines.get(iDataset).split(";");
            assertEquals(4, errors.length);            // model1, model2 for each of 2 networks
            // Each error must lie between 0 and 1.
            for (String e : errors)
                assertTrue(Double.parseDouble(e) >= 0 && Double.parseDouble(e) <= 1);
        }
        lines = Files.readAllLines(table.toPath());
        assertEquals(2, lines.size());
        // The table header gives each option as a number, so EMA_NB is 1, EM_TAN is 2 and SBNET is
        // 7.
        assertTrue(lines.get(0).startsWith("%% model1 = 1; model2 = 2; net2Sample = 7;"));
        assertTrue(lines.get(0).contains("maxParents = 2"));
        // There is one cell per sample size, split on " & ", and each cell holds counts separated
        // by slashes.
        String[] cells = lines.get(1).trim().split(" & ");
        assertEquals(2, cells.length);
        for (String cell : cells) {
            int sum = 0;
            for (String n : cell.split("/"))
                sum += Integer.parseInt(n);
            assertEquals(2, sum);                      // one win, draw or loss per network
        }
    }

    /** The optional options keep their values (each is read once, under one name). */
    @Test
    public void readParametersReadsOptionalValues() {
        CompararModelos test = new CompararModelos();
        // The optional values come after -fileOut and in mixed order, so they must be read by name
        // and not by position.
        test.readParameters(new String[] {"-model1", "EM_NB", "-model2", "EMA_TAN", "-net2Sample", "SFAN",
            "-nNetworks", "1", "-nNodes", "3", "-nMaxCardinality", "2", "-nClusters", "2", "-nSamples", "{10}",
            "-fileOut", "o.txt", "-p_independentOfC", "0.25", "-p_ofForest", "0.75", "-fileTableOut", "t.tex"});
        assertEquals(0.25, test.p_independentOfC, 0);
        assertEquals(0.75, test.p_ofForest, 0);
        assertEquals("t.tex", test.fileTableOut);
    }
}
