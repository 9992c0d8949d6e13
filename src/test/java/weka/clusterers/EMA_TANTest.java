package weka.clusterers;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import weka.core.Instances;
import weka.core.Utils;

public class EMA_TANTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void mainClustersWithMethodsZeroToThree() throws Exception {
        for (int method = 0; method <= 3; method++) {
            File out = new File(tmp.getRoot(), "t" + method + ".csv");
            EMA_TAN.main(new String[] {NaiveBayesMultinomialTest.DATA, out.getPath(), "" + method, "2", "2"});
            NaiveBayesMultinomialTest.checkClusterFile(Files.readAllLines(out.toPath()), 80, 2);
        }
    }

    /**
     * Every attribute has all earlier ones (and the cluster) as parents, so one EM step already
     * fits the data exactly: sum over clusters of P(c, x) is the relative frequency of x. Checked
     * through the clusterer interface, for the default order and for a given order over
     * attributes of different sizes.
     */
    @Test
    public void emFitsTheJointDistributionInAnyAncestralOrder() throws Exception {
        Instances d = new Instances(new StringReader("@relation mix\n@attribute a {p,q}\n"
            + "@attribute b {x,y,z}\n@attribute c {k,l,m,n}\n@data\np,x,k\nq,z,n\np,x,l\nq,y,n\n"
            + "p,x,k\nq,z,m\np,y,k\nq,z,n\np,z,l\nq,x,n\n"));
        for (int[] order : new int[][] {null, {2, 0, 1}}) {
            EMA_TAN tan = new EMA_TAN(2);
            tan.setRandomGenerator(new Random(1));
            if (order != null)
                tan.setAncestralOrder(order);
            tan.buildClusterer(d);
            Map<String, Integer> freq = new HashMap<String, Integer>();
            for (int i = 0; i < d.numInstances(); i++) {
                String k = d.instance(i).toString();
                freq.put(k, freq.containsKey(k) ? freq.get(k) + 1 : 1);
            }
            for (int i = 0; i < d.numInstances(); i++) {
                double[] logJoint = tan.jointLogDistributionForInstance(d.instance(i));
                double px = Math.exp(logJoint[0]) + Math.exp(logJoint[1]);
                assertEquals(freq.get(d.instance(i).toString()) / 10.0, px, 1e-9);
                double[] dist = tan.distributionForInstance(d.instance(i));
                assertEquals(Utils.maxIndex(dist), tan.clusterInstance(d.instance(i)));
            }
        }
    }
}
