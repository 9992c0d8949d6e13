package weka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import weka.core.Instances;

/** clusters.arff: a0-a3 follow two alternating groups, a4 and a5 are noise. */
public class EMA_AttributeSelectionTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static final String DATA = "src/test/resources/clusters.arff";

    static String names(Instances d) {
        String s = "";
        for (int i = 0; i < d.numAttributes(); i++)
            s += d.attribute(i).name() + " ";
        return s.trim();
    }

    /** With a sixth argument the last attribute (here a5) is set aside and put back. */
    @Test
    public void mainKeepsRelevantAttributesAndTheSetAsideOne() throws Exception {
        File out = new File(tmp.getRoot(), "sel.arff");
        EMA_AttributeSelection.main(new String[] {DATA, out.getPath(), "2", "0.01", "30", "c"});
        Instances d = new Instances(new FileReader(out));
        assertEquals("a0 a1 a2 a3 a5", names(d));
        assertEquals(80, d.numInstances());
    }

    /** The relevant attributes depend on each other through the groups: only one is kept. */
    @Test
    public void clusteringMainWritesClustersAndOneRelevantAttribute() throws Exception {
        File out = new File(tmp.getRoot(), "sel.arff");
        File clusters = new File(tmp.getRoot(), "clusters.csv");
        EMA_AttributeSelection_Clustering.main(new String[] {DATA, out.getPath(), "2", "0.01", "0.01", "30",
            clusters.getPath()});
        List<String> lines = Files.readAllLines(clusters.toPath());
        assertEquals(80, lines.size());
        assertEquals(3, lines.get(0).split(",").length);
        Instances d = new Instances(new FileReader(out));
        assertTrue(names(d).matches("a[0-3]"));
        assertEquals(80, d.numInstances());
    }
}
