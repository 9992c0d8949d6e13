package weka.classifiers.bayes.net.search.local;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import weka.classifiers.Evaluation;
import weka.classifiers.bayes.BayesNet;

public class MutualInformationTest {

    /**
     * labels.arff: features fs, fw, f2 and labels l1, l2 (class index = first label). fs follows
     * l1 and f2 follows l2; fw is only weakly tied to l1 (2N*MI = 1.73 bits, 0.19 with l2), below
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
}
