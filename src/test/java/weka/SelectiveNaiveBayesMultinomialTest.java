package weka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.FileReader;
import java.util.Random;

import org.junit.Test;

import weka.core.Instances;

public class SelectiveNaiveBayesMultinomialTest {

    /**
     * clusters.arff: a0-a3 follow two alternating groups, a4 and a5 are noise. Only a0-a3 get
     * one table per cluster; a4 and a5 share one table, which EM fills with plain frequencies.
     */
    @Test
    public void multiStartEmFindsTheGroupsWithSharedNoiseTables() throws Exception {
        Instances d = new Instances(new FileReader("src/test/resources/clusters.arff"));
        SelectiveNaiveBayesMultinomial nb = new SelectiveNaiveBayesMultinomial(2, new int[] {1, 1, 1, 1, 0, 0});
        nb.setRandomGenerator(new Random(2));
        nb.setLearningMethod(SelectiveNaiveBayesMultinomial.multiStart_EM);
        nb.setMultiStartIterations(3);
        nb.buildClusterer(d);
        int ag = 0;
        for (int i = 0; i < d.numInstances(); i++)
            if (nb.clusterInstance(d.instance(i)) == i % 2)
                ag++;
        assertTrue(Math.max(ag, 80 - ag) >= 72);
        assertEquals(1, nb.m_Distributions[4].length);
        assertEquals(2, nb.m_Distributions[0].length);
        int n = 0;
        for (int i = 0; i < d.numInstances(); i++)
            if (d.instance(i).value(4) == 1)
                n++;
        assertEquals(n / 80.0, nb.m_Distributions[4][0].getProbability(1), 1e-12);
    }

    /** Class set, a4 missing in every fourth case: a4's shared table holds the frequencies of the values present. */
    @Test
    public void buildsWithClassSetAndSkipsMissingValues() throws Exception {
        Instances d = new Instances(new FileReader("src/test/resources/clusters.arff"));
        d.setClassIndex(5);
        int n = 0, present = 0;
        for (int i = 0; i < d.numInstances(); i++) {
            if (i % 4 == 0) d.instance(i).setMissing(4);
            else { present++; if (d.instance(i).value(4) == 1) n++; }
        }
        SelectiveNaiveBayesMultinomial nb = new SelectiveNaiveBayesMultinomial(2, new int[] {1, 1, 1, 1, 0, 0});
        nb.setRandomGenerator(new Random(2));
        nb.buildClusterer(d);
        assertEquals((double) n / present, nb.m_Distributions[4][0].getProbability(1), 1e-12);
    }
}
