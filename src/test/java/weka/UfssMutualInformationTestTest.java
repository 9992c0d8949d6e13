/*
 * Runs PopulationInference.main to write an .rmi file for pop.arff, then feeds that file to
 * UfssMutualInformationTest.main. It checks the ARFF that main writes: all 60 rows remain, and
 * only the two columns of one locus among L0 to L2 are kept, in _1 then _2 order.
 */
package weka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import weka.clusterers.PopulationInference;
import weka.core.Instances;

public class UfssMutualInformationTestTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void mainKeepsBothCopiesOfOneRelevantLocus() throws Exception {
        String data = "src/test/resources/pop.arff";
        File rmi = new File(tmp.getRoot(), "pop.rmi");
        File sel = new File(tmp.getRoot(), "sel.arff");
        PopulationInference.main(new String[] {data, new File(tmp.getRoot(), "pop.csv").getPath(), "2", "2", "15",
            rmi.getPath()});
        UfssMutualInformationTest.main(new String[] {rmi.getPath(), data, "2", "0.01", "0.01", sel.getPath()});
        Instances out = new Instances(new FileReader(sel));
        // loci 0-2 carry the groups and depend on each other through them, so one of them is kept
        assertEquals(60, out.numInstances());
        assertEquals(2, out.numAttributes());
        // The first two characters of the first kept name give the locus prefix that both columns
        // must share.
        String locus = out.attribute(0).name().substring(0, 2);
        assertTrue(locus.matches("L[012]"));
        assertEquals(locus + "_1", out.attribute(0).name());
        assertEquals(locus + "_2", out.attribute(1).name());
    }
}
