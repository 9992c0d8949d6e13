/*
 * Checks the DiscreteEstimator reset methods (init, initAtRandom and initAt). It also checks that
 * Weka's NaiveBayes, which builds its tables with this class, still yields Laplace-corrected
 * posteriors.
 */
package weka.estimators;

import static org.junit.Assert.assertEquals;

import java.util.Random;

import org.junit.Test;

import weka.classifiers.bayes.NaiveBayes;
import weka.core.Attribute;
import weka.core.FastVector;
import weka.core.Instance;
import weka.core.Instances;

public class DiscreteEstimatorTest {

    /** init, initAtRandom and initAt as the EM and EMA clusterers use them between iterations. */
    @Test
    public void resetsCountsAndSumTogether() {
        DiscreteEstimator e = new DiscreteEstimator(3, true);
        e.addValue(1, 2.5);
        // init clears both the counts and the sum. Because a single later weight of 0.4 gives
        // probability 1, no Laplace count is restored.
        e.init();
        assertEquals(0, e.getSumOfCounts(), 0);
        e.addValue(2, 0.4);
        assertEquals(1.0, e.getProbability(2), 1e-12);

        // Random counts must each lie in [0, 1), and their total must equal getSumOfCounts so that
        // probabilities stay normalised.
        e.initAtRandom(new Random(1));
        double sum = 0;
        for (int i = 0; i < 3; i++) {
            double c = e.getCount(i);
            sum += c;
            assertEquals(c / e.getSumOfCounts(), e.getProbability(i), 1e-12);
            assertEquals(true, c >= 0 && c < 1);
        }
        assertEquals(sum, e.getSumOfCounts(), 1e-12);

        // initAt(0) zeroes all counts, so weights 3 and 1 give 3 / 4 = 0.75.
        e.initAt(0);
        e.addValue(0, 3);
        e.addValue(1, 1);
        assertEquals(0.75, e.getProbability(0), 1e-12);
        // initAt(2) discards the earlier counts and sets all three to 2: a total of 6 and a
        // probability of 1/3 each.
        e.initAt(2);
        assertEquals(6, e.getSumOfCounts(), 0);
        assertEquals(1.0 / 3, e.getProbability(1), 1e-12);
    }

    /** Weka's own NaiveBayes builds its Laplace-corrected tables with this class. */
    @Test
    public void wekaNaiveBayesStillWorks() throws Exception {
        FastVector xy = new FastVector();
        xy.addElement("x");
        xy.addElement("y");
        FastVector atts = new FastVector();
        atts.addElement(new Attribute("a", xy));
        atts.addElement(new Attribute("c", xy));
        Instances data = new Instances("t", atts, 4);
        // Column 0 is attribute a and column 1 the class, both as value indices.
        double[][] rows = {{0, 0}, {0, 0}, {1, 0}, {1, 1}};
        for (double[] r : rows)
            data.add(new Instance(1, r));
        data.setClassIndex(1);
        NaiveBayes nb = new NaiveBayes();
        nb.buildClassifier(data);
        // P(c=x) = 4/6, P(a=x|c=x) = 3/5; P(c=y) = 2/6, P(a=x|c=y) = 1/3
        double px = 4.0 / 6 * 3 / 5, py = 2.0 / 6 / 3;
        double[] d = nb.distributionForInstance(data.instance(0));
        // px = 0.4 and py ≈ 0.111, so P(c = x | a = x) ≈ 0.7826.
        assertEquals(px / (px + py), d[0], 1e-9);
    }
}
