/*
 * Builds a 300-row nominal data set in which three attributes follow a hidden three-valued cluster
 * and three are noise. It fits a three-cluster multi-start EM model to it. It then checks that
 * EMA_AttributeSelectorCFS.selectAttributes keeps exactly the three cluster-driven attributes, in
 * order, with rows and values unchanged. It also checks what removeAttributes leaves for an index
 * list.
 */
package weka;

import static org.junit.Assert.*;

import java.util.Random;

import org.junit.Test;

import weka.clusterers.NaiveBayesMultinomial;
import weka.core.Attribute;
import weka.core.FastVector;
import weka.core.Instance;
import weka.core.Instances;

public class EMA_AttributeSelectorCFSTest {

	/** i0..i2 follow a hidden cluster of three, n0..n2 are independent noise. */
	static Instances data() {
		FastVector atts = new FastVector();
		FastVector vals = new FastVector(); vals.addElement("a"); vals.addElement("b"); vals.addElement("c");
		for (int i = 0; i < 3; i++) atts.addElement(new Attribute("i" + i, vals));
		for (int i = 0; i < 3; i++) atts.addElement(new Attribute("n" + i, vals));
		Instances data = new Instances("clusters", atts, 300);
		// The fixed seed makes the sample repeatable, and so the attributes that get selected.
		Random r = new Random(7);
		for (int k = 0; k < 300; k++) {
			int c = r.nextInt(3);
			double[] v = new double[6];
			// Each informative attribute copies c with probability 0.85, and the other draws hit c
			// one time in three, so it agrees with c about 0.85 + 0.15 / 3 = 90% of the time.
			for (int i = 0; i < 3; i++) v[i] = r.nextDouble() < .85 ? c : r.nextInt(3);
			for (int i = 3; i < 6; i++) v[i] = r.nextInt(3);
			data.add(new Instance(1, v));
		}
		return data;
	}

	@Test
	public void selectsTheAttributesThatFollowTheClusters() throws Exception {
		Instances data = data();
		NaiveBayesMultinomial model = new NaiveBayesMultinomial(3);
		model.setRandomGenerator(new Random(1));
		model.setLearningMethod(NaiveBayesMultinomial.multiStart_EM);
		model.setMultiStartIterations(5);
		model.buildClusterer(data);

		Instances reduced = EMA_AttributeSelectorCFS.selectAttributes(model, data);
		assertEquals(3, reduced.numAttributes());
		for (int i = 0; i < 3; i++) assertEquals("i" + i, reduced.attribute(i).name());
		assertEquals(data.numInstances(), reduced.numInstances());
		assertEquals(data.instance(5).value(2), reduced.instance(5).value(2), 0);

		// Removing indices 0 and 4 (i0 and n1) leaves i1, i2, n0, n2 in that order, and the
		// asserts check both ends of it.
		Instances removed = EMA_AttributeSelectorCFS.removeAttributes(data, new int[] {0, 4}, false);
		assertEquals(4, removed.numAttributes());
		assertEquals("i1", removed.attribute(0).name());
		assertEquals("n2", removed.attribute(3).name());
	}
}
