/*
 * Builds a BayesNet with the WrapperSelectiveNaiveBayes search on the shared x/y/class data while
 * capturing its log. It checks that only x survives, with the class as its parent, that the log
 * reports the choice, and that a copy of the network keeps the reduced attributes.
 */
package weka.classifiers.bayes.net.search.local;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import weka.classifiers.Classifier;
import weka.classifiers.bayes.BayesNet;
import weka.core.Instances;

public class WrapperSelectiveNaiveBayesTest {

	@Test
	public void keepsOnlyTheAttributesThatImproveAccuracy() throws Exception {
		// x copies the class except on every fifth row, y is noise
		Instances data = weka.classifiers.Evaluation_ExtendedTest.data(40);
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		BayesNet bnet = new BayesNet();
		bnet.setSearchAlgorithm(new WrapperSelectiveNaiveBayes(5, new PrintStream(log, true)));
		bnet.buildClassifier(data);
		assertEquals(2, bnet.m_Instances.numAttributes());
		assertEquals("x", bnet.m_Instances.attribute(0).name());
		assertEquals(1, bnet.m_Instances.classIndex());
		assertEquals(1, bnet.getParentSet(0).getNrOfParents());
		// 80.0 follows from x being wrong on 8 of the 40 rows.
		assertTrue(log.toString(), log.toString().contains("Added x, accuracy: 80.0"));
		assertTrue(log.toString().endsWith("Selected attributes: x\n"));
		// the network serializes with its search and log
		assertEquals(bnet.m_Instances.numAttributes(), ((BayesNet) Classifier.makeCopy(bnet)).m_Instances.numAttributes());
	}
}
