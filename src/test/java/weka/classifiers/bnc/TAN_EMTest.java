/*
 * Samples 200 class-less cases from a two-cluster chain model and trains TAN_EM with five
 * multi-start iterations and learning method 1. It checks that the posteriors sum to 1, that
 * classifyInstance picks their argmax, and that the clustering agrees with the true labels;
 * learning method 2 must be rejected.
 */
package weka.classifiers.bnc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Random;

import org.junit.Test;

import weka.core.Attribute;
import weka.core.FastVector;
import weka.core.Instance;
import weka.core.Instances;
import weka.core.Utils;

public class TAN_EMTest {

    /**
     * Cases sampled from a TAN with two well-separated clusters (chain X0 -> X1 -> ... under the
     * cluster), class-less: the learned clustering agrees with the true one far above chance.
     */
    @Test
    public void recoversWellSeparatedClusters() throws Exception {
        int nCases = 200, nAtts = 5;
        FastVector atts = new FastVector();
        for (int i = 0; i < nAtts; i++) {
            FastVector vals = new FastVector();
            vals.addElement("a");
            vals.addElement("b");
            atts.addElement(new Attribute("X" + i, vals));
        }
        Instances data = new Instances("tan", atts, nCases);
        Random r = new Random(7);
        int[] truth = new int[nCases];
        for (int k = 0; k < nCases; k++) {
            int c = r.nextInt(2);
            double[] v = new double[nAtts];
            for (int i = 0; i < nAtts; i++) {
                // The first attribute, or one whose predecessor equals the cluster, copies the
                // cluster with probability 0.9; after a mismatch that falls to 0.7.
                double p = (i == 0 || v[i - 1] == c) ? 0.9 : 0.7;
                v[i] = r.nextDouble() < p ? c : 1 - c;
            }
            truth[k] = c;
            data.add(new Instance(1, v));
        }

        TAN_EM em = new TAN_EM(2);
        em.setMultiStartIterations(5);
        // A fixed seed makes the restarts, and so the agreement count, repeatable.
        em.setRandomGenerator(new Random(1));
        em.setLearningMethod(1);
        em.buildClassifier(data);

        int agree = 0;
        for (int k = 0; k < nCases; k++) {
            double[] post = em.distributionForInstance(data.instance(k));
            assertEquals(1.0, post[0] + post[1], 1e-9);
            int cluster = (int) em.classifyInstance(data.instance(k));
            assertEquals(Utils.maxIndex(post), cluster);
            if (cluster == truth[k]) agree++;
        }
        // Cluster numbering is arbitrary: chance is 0.5 either way round.
        assertTrue("agreement " + agree, Math.max(agree, nCases - agree) > 0.85 * nCases);

        try {
            // Any exception is accepted; the test fails only if setLearningMethod(2) returns
            // normally.
            em.setLearningMethod(2);
            fail("learning method 2 accepted");
        } catch (Exception expected) {
        }
    }
}
