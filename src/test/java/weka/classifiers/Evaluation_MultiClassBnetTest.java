package weka.classifiers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.util.Random;

import org.junit.Test;

import weka.classifiers.bayes.BayesNet;
import weka.core.Instances;

public class Evaluation_MultiClassBnetTest {

	@Test
	public void crossValidatesBayesNetOverLabelColumns() throws Exception {
		StringBuilder arff = new StringBuilder("@relation m\n@attribute f {a,b,c}\n@attribute L1 {a,b,c}\n@attribute L2 {a,b,c}\n@data\n");
		for (int i = 0; i < 4; i++)
			arff.append("a,a,b\nb,b,c\nc,c,a\n");
		Instances data = new Instances(new StringReader(arff.toString()));
		data.setClassIndex(1);
		Evaluation_MultiClassBnet eval = new Evaluation_MultiClassBnet(data);
		eval.crossValidateModel(new BayesNet(), data, 3, new Random(1));

		double[] pct = eval.pctCorrect();
		double[][][] cm = eval.confusionMatrix();
		assertEquals(2, cm.length);
		// f fixes L1, so the first label column is always right
		assertArrayEquals(new double[][] {{4, 0, 0}, {0, 4, 0}, {0, 0, 4}}, cm[0]);
		assertEquals(1, pct[1], 0);
		assertEquals(0, eval.standardDeviation()[1], 0);
		double sum = 0, diagonal = 0;
		for (int a = 0; a < 3; a++)
			for (int p = 0; p < 3; p++) {
				sum += cm[1][a][p];
				diagonal += a == p ? cm[1][a][p] : 0;
			}
		assertEquals(12, sum, 0);
		// both columns right exactly where the second one is
		assertEquals(diagonal / 12, pct[2], 1e-12);
	}
}
