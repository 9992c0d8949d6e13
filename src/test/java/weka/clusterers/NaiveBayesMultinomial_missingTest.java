/*
 * Runs the NaiveBayesMultinomial_missing command line on the clusters data, with and without
 * blanked values, and checks the cluster file it writes. With a sixth argument, it also reloads
 * the serialized model that main saves and checks it against that file. The file and row checks
 * reuse NaiveBayesMultinomialTest's data, DATA and checkClusterFile helpers.
 */
package weka.clusterers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import weka.core.Instances;

public class NaiveBayesMultinomial_missingTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void mainClustersDataWithMissingValuesAndSavesModel() throws Exception {
        Instances d = NaiveBayesMultinomialTest.data();
        // Row i loses attribute i % 6, so every row misses exactly one value. Over 80 rows,
        // attributes 0 and 1 are missing 14 times and the others 13 times.
        for (int i = 0; i < d.numInstances(); i++)
            d.instance(i).setMissing(i % 6);
        // main reads its input from a path, so the edited instances are written to a temporary
        // ARFF first.
        File in = tmp.newFile("m.arff");
        FileWriter w = new FileWriter(in);
        w.write(d.toString());
        w.close();
        for (int method : new int[] {1, 3, 4, 5}) {
            File out = new File(tmp.getRoot(), "m" + method + ".csv");
            // The sixth argument is where main serializes the fitted model.
            File rmi = new File(tmp.getRoot(), "m" + method + ".rmi");
            NaiveBayesMultinomial_missing.main(new String[] {in.getPath(), out.getPath(), "" + method,
                "2", "3", rmi.getPath()});
            List<String> lines = Files.readAllLines(out.toPath());
            NaiveBayesMultinomialTest.checkClusterFile(lines, 80, 2);
            ObjectInputStream ois = new ObjectInputStream(new FileInputStream(rmi));
            NaiveBayesMultinomial_missing model = (NaiveBayesMultinomial_missing) ois.readObject();
            ois.close();
            assertTrue(model.getLogLikelihood() < 0);
            // Row 7, which misses attribute 1, must get the same probabilities from the reloaded
            // model as were printed, to within 1e-12.
            String[] f = lines.get(7).split(",");
            double[] p = model.distributionForInstance(d.instance(7));
            assertArrayEquals(new double[] {Double.parseDouble(f[1]), Double.parseDouble(f[2])}, p, 1e-12);
        }
    }

    /** EMA (method 1) needs no restarts argument. */
    @Test
    public void mainRunsEmaWithFourArguments() throws Exception {
        File out = new File(tmp.getRoot(), "four.csv");
        // Without the fifth argument main must still run and write a well-formed file.
        NaiveBayesMultinomial_missing.main(new String[] {NaiveBayesMultinomialTest.DATA, out.getPath(), "1", "2"});
        NaiveBayesMultinomialTest.checkClusterFile(Files.readAllLines(out.toPath()), 80, 2);
    }
}
