/*
 * Checks PopulationInference on diploid data. Through main, it tests the printed BIC, the cluster
 * file, group recovery and the saved model. Directly, it repeats the single-copy EMA averaging
 * example with each locus given twice. The shared helpers after, checkClusterFile, agreement and
 * hardStart come from NaiveBayesMultinomialTest.
 */
package weka.clusterers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.ObjectInputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import weka.core.Instances;

public class PopulationInferenceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** pop.arff: 6 diploid loci (two columns each), loci 0-2 tell the two alternating groups apart. */
    @Test
    public void mainClustersDiploidDataAndSavesModel() throws Exception {
        File out = new File(tmp.getRoot(), "pop.csv");
        File rmi = new File(tmp.getRoot(), "pop.rmi");
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // LogL and BIC are read from captured standard output, which the finally block restores
        // even on failure.
        System.setOut(new PrintStream(buf, true));
        try {
            PopulationInference.main(new String[] {"src/test/resources/pop.arff", out.getPath(), "2", "2", "15",
                rmi.getPath()});
        } finally {
            System.setOut(old);
        }
        // BIC penalty: 1 + 6 loci * 2 clusters * 3 free parameters (the copies share them)
        String s = buf.toString();
        // With 60 cases, the penalty is 0.5 * ln 60 * 37, about 75.7.
        assertEquals(NaiveBayesMultinomialTest.after(s, "LogL \t =") - 0.5 * Math.log(60) * 37,
            NaiveBayesMultinomialTest.after(s, "BIC \t ="), 1e-6);
        List<String> lines = Files.readAllLines(out.toPath());
        NaiveBayesMultinomialTest.checkClusterFile(lines, 60, 2);
        // At least 54 of the 60 rows (90%) must fall in the hidden alternating groups, up to a
        // label swap.
        assertTrue(NaiveBayesMultinomialTest.agreement(lines) >= 54);

        ObjectInputStream in = new ObjectInputStream(new FileInputStream(rmi));
        PopulationInference model = (PopulationInference) in.readObject();
        in.close();
        // one estimator per locus, shared by its two copies
        assertEquals(6, model.distributions().length);
        Instances d = new Instances(new FileReader("src/test/resources/pop.arff"));
        // Row 3's printed probabilities must match the deserialized model's
        // distributionForInstance to within 1e-12.
        String[] f = lines.get(3).split(",");
        assertArrayEquals(new double[] {Double.parseDouble(f[1]), Double.parseDouble(f[2])},
            model.distributionForInstance(d.instance(3)), 1e-12);
    }

    /** NaiveBayesMultinomialTest.emaAveragesByMarginalLikelihood with each locus in two copies. */
    @Test
    public void emaAveragesByMarginalLikelihood() throws Exception {
        PopulationInference pi = new PopulationInference(2, 2) {
            protected void initEstimatorAtRandom(Random r) { NaiveBayesMultinomialTest.hardStart(this); }
            public double logLikelihood() { return 0; }
        };
        // A single start, so the one hard-started EMA step decides the tables.
        pi.setMultiStartIterations(1);
        // The rows are those of the single-copy test, with each column duplicated as a second copy
        // of its locus. The expected 17/28 is the same as in that test.
        pi.buildClusterer(new Instances(new StringReader("@relation r\n@attribute a1 {x,y}\n@attribute a2 {x,y}\n"
            + "@attribute b1 {x,y,z}\n@attribute b2 {x,y,z}\n@data\nx,x,x,x\ny,y,x,x\ny,y,x,x\n")));
        assertEquals(17 / 28.0, pi.distributions()[1][0].getProbability(0), 1e-6);
    }
}
