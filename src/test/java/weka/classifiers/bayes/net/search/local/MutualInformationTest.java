package weka.classifiers.bayes.net.search.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;

import org.junit.Test;

import weka.classifiers.Evaluation;
import weka.classifiers.bayes.BayesNet;
import weka.core.Instances;
import weka.core.Utils;

public class MutualInformationTest {

    /**
     * labels.arff: features fs, fw, f2 and labels l1, l2 (class index = first label). fs follows
     * l1 and f2 follows l2; fw is only weakly tied to l1 (2N*MI = 1.20 in nats, 0.13 with l2), below
     * the upper 5% chi-square point 3.84 for 1 df, so it gets no parent.
     */
    @Test
    public void bayesNetStartLinksFeaturesToTheirLabels() throws Exception {
        String out = Evaluation.evaluateModel(new BayesNet(), new String[] {"-t",
            "src/test/resources/labels.arff", "-c", "4", "-Q", MutualInformation.class.getName()});
        assertTrue(out, out.contains("fs(2): l1 \nfw(2): \nf2(2): l2 \nl1(2): \nl2(2): \n"));
        assertTrue(out.contains("Correctly Classified Instances         108"));
        assertTrue(out.contains("=== Stratified cross-validation ==="));
    }

    /** A one-valued feature has 0 degrees of freedom: threshold 0, statistic 0, no parent. */
    @Test
    public void oneValuedFeatureGetsNoParent() throws Exception {
        StringBuilder arff = new StringBuilder("@relation k\n@attribute k {k}\n@attribute f {a,b}\n@attribute l {a,b}\n@data\n");
        for (int i = 0; i < 20; i++)
            arff.append(i % 2 == 0 ? "k,a,a\n" : "k,b,b\n");
        Instances data = new Instances(new StringReader(arff.toString()));
        data.setClassIndex(2);
        BayesNet net = new BayesNet();
        net.setSearchAlgorithm(new MutualInformation());
        net.buildClassifier(data);
        assertEquals(0, net.getParentSet(0).getNrOfParents());
        assertEquals(1, net.getParentSet(1).getNrOfParents());
    }

    /** 2N*MI is 2.89 in nats (4.17 if MI were taken in bits), below 3.84: no parent. */
    @Test
    public void statisticInNatsBelowTheChiSquarePointAddsNoParent() throws Exception {
        StringBuilder arff = new StringBuilder("@relation w\n@attribute f {a,b}\n@attribute l {a,b}\n@data\n");
        for (int i = 0; i < 200; i++)
            arff.append((i % 100 < 56) == (i < 100) ? "a," : "b,").append(i < 100 ? "a\n" : "b\n");
        Instances data = new Instances(new StringReader(arff.toString()));
        data.setClassIndex(1);
        BayesNet net = new BayesNet();
        net.setSearchAlgorithm(new MutualInformation());
        net.buildClassifier(data);
        assertEquals(0, net.getParentSet(0).getNrOfParents());
    }

    @Test
    public void getOptionsKeepsTheSettingsGivenToSetOptions() throws Exception {
        MutualInformation search = new MutualInformation();
        search.setOptions(new String[] {"-mbc", "-S", "MDL"});
        String options = Utils.joinOptions(search.getOptions());
        assertTrue(options, options.contains("-mbc") && options.contains("-S MDL"));
    }
}
