/*
 * Checks Evaluation_Extended on hand-built data: cross-validated accuracy, its standard deviation
 * over the folds, and the threshold variants that pick class 0 or 1 from the probability of class
 * 0. The data builder is shared with other test classes.
 */
package weka.classifiers;

import static org.junit.Assert.*;

import java.util.Random;

import org.junit.Test;

import weka.classifiers.bayes.BayesNet;
import weka.classifiers.bayes.NaiveBayes;
import weka.classifiers.bayes.net.estimate.TMEstimator;
import weka.core.Attribute;
import weka.core.FastVector;
import weka.core.Instance;
import weka.core.Instances;

public class Evaluation_ExtendedTest {

	/** x copies the class except on every fifth row, y is noise */
	public static Instances data(int n) {
		FastVector v = new FastVector();
		v.addElement("0");
		v.addElement("1");
		FastVector atts = new FastVector();
		atts.addElement(new Attribute("x", v));
		atts.addElement(new Attribute("y", v));
		atts.addElement(new Attribute("c", v));
		Instances data = new Instances("d", atts, n);
		// The class alternates 0,1 and x flips it on rows 0, 5, 10 and so on, so for example row 5
		// has class 1 and x 0, and x agrees on 32 of 40 rows; y changes every three rows.
		for (int r = 0; r < n; r++) {
			int c = r % 2;
			data.add(new Instance(1, new double[] { r % 5 == 0 ? 1 - c : c, (r / 3) % 2, c }));
		}
		data.setClassIndex(2);
		return data;
	}

	// As weka.classifiers.bayes.Test runs it: TM naive Bayes, 10-fold cross-validation, accuracy +- deviation
	@Test
	public void tmNaiveBayesCrossValidation() throws Exception {
		Instances data = data(40);
		BayesNet bnet = new BayesNet();
		bnet.setSearchAlgorithm(new weka.classifiers.bayes.net.search.fixed.NaiveBayes());
		bnet.setEstimator(new TMEstimator());
		Evaluation_Extended ev = new Evaluation_Extended(data);
		ev.crossValidateModel(bnet, data, 10, new Random(1));
		assertEquals(80.0, ev.pctCorrect(), 10);
		assertTrue(ev.standardDeviation() > 0);
		double[][] m = ev.confusionMatrix();
		assertEquals(40, m[0][0] + m[0][1] + m[1][0] + m[1][1], 0);
	}

	@Test
	public void standardDeviationIsOverTheFolds() throws Exception {
		Instances data = data(40);
		Evaluation_Extended ev = new Evaluation_Extended(data);
		ev.crossValidateModel(new NaiveBayes(), data, 4, new Random(1));
		// the same folds by hand
		Random random = new Random(1);
		Instances copy = new Instances(data);
		copy.randomize(random);
		copy.stratify(4);
		double[] pct = new double[4];
		double mean = 0, var = 0;
		for (int i = 0; i < 4; i++) {
			Classifier nb = new NaiveBayes();
			nb.buildClassifier(copy.trainCV(4, i, random));
			Instances test = copy.testCV(4, i);
			for (int j = 0; j < test.numInstances(); j++)
				if (nb.classifyInstance(test.instance(j)) == test.instance(j).classValue())
					pct[i] += 100.0 / test.numInstances();
			mean += pct[i] / 4;
		}
		for (int i = 0; i < 4; i++)
			var += (pct[i] - mean) * (pct[i] - mean) / 3;
		assertEquals(Math.sqrt(var), ev.standardDeviation(), 1e-9);
		assertEquals(mean, ev.pctCorrect(), 1e-9);
	}

	@Test
	public void thresholdOnProbabilityOfClass0() throws Exception {
		Instances data = data(40);
		NaiveBayes nb = new NaiveBayes();
		nb.buildClassifier(data);
		Instance one = data.instance(1);
		double p0 = nb.distributionForInstance(one)[0];
		Evaluation_Extended ev = new Evaluation_Extended(data);
		// At a threshold equal to P(class 0) the case is labelled 0, and 1e-9 higher it is
		// labelled 1, so class 0 needs a probability at least the threshold.
		assertEquals(0, ev.evaluateModelOnce_withThreshold(nb, one, p0), 0);
		assertEquals(1, ev.evaluateModelOnce_withThreshold(nb, one, p0 + 1e-9), 0);
		// the case is of class 1: once counted as 0, once as 1
		assertEquals(1, ev.confusionMatrix()[1][0], 0);
		assertEquals(1, ev.confusionMatrix()[1][1], 0);

		ev = new Evaluation_Extended(data);
		// Threshold 0 labels every case 0, putting all 20 class-1 rows at [1][0]; 1.01 exceeds any
		// probability, so all 20 class-0 rows land at [0][1].
		ev.crossValidateModel_withThreshold(nb, data, 5, new Random(1), 0);
		assertEquals(20, ev.confusionMatrix()[1][0], 0);
		ev = new Evaluation_Extended(data);
		ev.crossValidateModel_withThreshold(nb, data, 5, new Random(1), 1.01);
		assertEquals(20, ev.confusionMatrix()[0][1], 0);
	}
}
