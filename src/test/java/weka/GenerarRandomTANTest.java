package weka;

import static org.junit.Assert.assertEquals;

import java.util.Random;

import org.junit.Test;

import weka.core.Instances;

public class GenerarRandomTANTest {

	/** The main's TAN over {2,3,2,3,2,3,3,3,2} sampled at 100 cases. */
	@Test
	public void mainNetworkSamples100Cases() throws Exception {
		GenerarRandomTAN tan = new GenerarRandomTAN(new int[] {2,3,2,3,2,3,3,3,2}, 3);
		tan.buildClassifier();
		tan.sampleBnet(100, new Random(1));
		Instances inst = tan.m_Instances;
		assertEquals(100, inst.numInstances());
		assertEquals(9, inst.numAttributes());
		assertEquals(8, inst.classIndex());
		assertEquals(2, inst.attribute(8).numValues());
	}

	/** The class (last attribute) is sampled before its children: P(X0 | class) follows the CPT. */
	@Test
	public void samplesFollowTheCPTs() throws Exception {
		GenerarRandomTAN tan = new GenerarRandomTAN(new int[] {2,3,2}, 1);
		tan.buildClassifier();
		tan.sampleBnet(20000, new Random(2));
		Instances inst = tan.m_Instances;
		for (int c = 0; c < 2; c++) {
			int n = 0, k = 0;
			for (int i = 0; i < inst.numInstances(); i++) {
				if (inst.instance(i).value(2) == c) {
					n++;
					if (inst.instance(i).value(0) == 0) k++;
				}
			}
			// within four binomial standard errors (at most sqrt(n)/2): a rare class value has few cases
			assertEquals(n * tan.m_Distributions[0][c].getProbability(0), k, 2 * Math.sqrt(n));
		}
	}
}
