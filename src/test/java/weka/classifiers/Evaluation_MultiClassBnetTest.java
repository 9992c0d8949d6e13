/*
 * Cross-validates a BayesNet with the MutualInformation search through Evaluation_MultiClassBnet
 * on generated data, where the class index marks the first label and the attributes after it are
 * further labels. It checks the per-label confusion matrices and accuracies, and that rows missing
 * a later label are left out of the count.
 */
package weka.classifiers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.util.Random;

import org.junit.Test;

import weka.classifiers.bayes.BayesNet;
import weka.classifiers.bayes.net.search.local.MutualInformation;
import weka.core.Instances;

public class Evaluation_MultiClassBnetTest {

	@Test
	public void crossValidatesEachLabelColumnWithItsOwnPrediction() throws Exception {
		StringBuilder arff = new StringBuilder("@relation m\n");
		for (int f = 0; f < 4; f++)
			arff.append("@attribute F" + f + " {0,1}\n");
		for (int l = 0; l < 3; l++)
			arff.append("@attribute L" + l + " {yes,no}\n");
		arff.append("@data\n");
		Random r = new Random(7);
		for (int i = 0; i < 90; i++) {
			int[] f = {r.nextInt(2), r.nextInt(2), r.nextInt(2), r.nextInt(2)};
			// L0 follows F0, L1 the opposite of F1, L2 follows F2
			arff.append(f[0] + "," + f[1] + "," + f[2] + "," + f[3] + "," + (f[0] == 1 ? "yes" : "no") + ","
					+ (f[1] == 0 ? "yes" : "no") + "," + (f[2] == 1 ? "yes" : "no") + "\n");
		}
		Instances data = new Instances(new StringReader(arff.toString()));
		// Index 4 is L0, the first label after the four features F0 to F3.
		data.setClassIndex(4);
		BayesNet net = new BayesNet();
		net.setSearchAlgorithm(new MutualInformation());
		Evaluation_MultiClassBnet eval = new Evaluation_MultiClassBnet(data);
		eval.crossValidateModel(net, data, 3, new Random(1));

		double[][][] cm = eval.confusionMatrix();
		assertEquals(3, cm.length);
		for (int l = 0; l < 3; l++)
			assertEquals("label " + l, 90, cm[l][0][0] + cm[l][1][1], 0);
		// The array holds four entries for three labels, all 1, so the accuracies are fractions
		// rather than percentages.
		assertArrayEquals(new double[] {1, 1, 1, 1}, eval.pctCorrect(), 0);
		assertEquals(0, eval.standardDeviation()[3], 0);
	}

	/** F0 and L1 have k values and L1 copies F0; L0 copies F1; the first rows miss L1. */
	private static Instances labels(int k, int missing) throws Exception {
		String v = k == 3 ? " {0,1,2}\n" : " {0,1}\n";
		StringBuilder arff = new StringBuilder("@relation m\n@attribute F0" + v + "@attribute F1 {0,1}\n"
				+ "@attribute L0 {yes,no}\n@attribute L1" + v + "@data\n");
		for (int i = 0; i < 60; i++)
			arff.append(i % k + "," + i / k % 2 + "," + (i / k % 2 == 1 ? "yes" : "no") + "," + (i < missing ? "?" : "" + i % k) + "\n");
		Instances data = new Instances(new StringReader(arff.toString()));
		data.setClassIndex(2);
		return data;
	}

	private static Evaluation_MultiClassBnet crossValidate(Instances data) throws Exception {
		BayesNet net = new BayesNet();
		net.setSearchAlgorithm(new MutualInformation());
		Evaluation_MultiClassBnet eval = new Evaluation_MultiClassBnet(data);
		eval.crossValidateModel(net, data, 3, new Random(1));
		return eval;
	}

	@Test
	public void laterLabelWithMoreValuesThanTheFirstIsPredictedOverAllItsValues() throws Exception {
		Evaluation_MultiClassBnet eval = crossValidate(labels(3, 0));
		assertArrayEquals(new double[] {1, 1, 1}, eval.pctCorrect(), 0);
		// L1 is 2 on 20 of the 60 rows, so 20 hits at [1][2][2] show a value the first label lacks
		// is still predicted.
		assertEquals(20, eval.confusionMatrix()[1][2][2], 0);
	}

	@Test
	public void rowsMissingALaterLabelAreNotCounted() throws Exception {
		// With k=2 and missing=6 the first six rows lack L1, leaving 54 of the 60 counted.
		assertEquals(54, crossValidate(labels(2, 6)).numInstances(), 0);
	}
}
