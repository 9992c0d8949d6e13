package weka;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import weka.classifiers.bayes.BayesNet;
import weka.classifiers.bayes.net.estimate.OptimizedSimpleEstimator;
import weka.classifiers.bayes.net.estimate.SimpleEstimator;
import weka.classifiers.bayes.net.search.fixed.StructureFromLinksMatrix;
import weka.core.Attribute;
import weka.core.FastVector;
import weka.core.Instance;
import weka.core.Instances;

public class BoostrapBnetTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** nFeat ternary features (f1 copies f0 mostly) and nLabels 0/1 labels; class = last attribute. */
	static Instances data(int nFeat, int nLabels, int n) {
		FastVector atts = new FastVector();
		FastVector abc = new FastVector(); abc.addElement("a"); abc.addElement("b"); abc.addElement("c");
		FastVector bin = new FastVector(); bin.addElement("0"); bin.addElement("1");
		for (int i = 0; i < nFeat; i++) atts.addElement(new Attribute("f" + i, abc));
		for (int i = 0; i < nLabels; i++) atts.addElement(new Attribute("L" + i, bin));
		Instances inst = new Instances("multi", atts, n);
		Random r = new Random(3);
		for (int k = 0; k < n; k++) {
			double[] v = new double[nFeat + nLabels];
			for (int i = 0; i < nFeat; i++) v[i] = r.nextInt(3);
			if (r.nextDouble() < .9) v[1] = v[0];
			for (int i = 0; i < nLabels; i++) v[nFeat + i] = r.nextDouble() < (v[i % nFeat] == 0 ? .85 : .15) ? 1 : 0;
			inst.add(new Instance(1, v));
		}
		inst.setClassIndex(inst.numAttributes() - 1);
		return inst;
	}

	/** Main: bootstrap models to BIF files, consensus network, evaluation score. */
	@Test
	public void bootstrapModelFilesConsensusAndScore() throws Exception {
		Instances inst = data(2, 23, 120);
		String dir = tmp.getRoot().getPath() + File.separator;
		BoostrapBnet bb = new BoostrapBnet(4, dir, 0.5);
		BayesNet bn = bb.ObtainBoostrapModel(inst);
		for (int i = 0; i < 4; i++) {
			assertTrue(new File(dir + "boostrapModel_iteration" + i + ".biff").length() > 0);
		}
		// f0 -> f1 is in every model, so it passes the threshold of 2 models
		assertTrue(bn.getParentSet(1).contains(0));
		// one CPT row per parent configuration, and rows are distributions
		for (int iNode = 0; iNode < bn.getNrOfNodes(); iNode++) {
			assertEquals(bn.getParentSet(iNode).getCardinalityOfParents(), bn.m_Distributions[iNode].length);
		}
		assertEquals(1.0, bn.m_Distributions[1][0].getProbability(0) + bn.m_Distributions[1][0].getProbability(1)
				+ bn.m_Distributions[1][0].getProbability(2), 1e-9);
		assertTrue(bn.m_Distributions[1][2].getProbability(2) > .7);
		double score = bb.evaluate(bn, inst);
		assertTrue(score > 0 && score <= inst.numInstances() - 1);
	}

	/** The consensus network rebuilt from the BIF files equals the one learnt. */
	@Test
	public void consensusFromFilesEqualsLearnt() throws Exception {
		Instances inst = data(3, 4, 60);
		String dir = tmp.getRoot().getPath() + File.separator;
		BoostrapBnet bb = new BoostrapBnet(5, dir, 0.6);
		BayesNet learnt = bb.ObtainBoostrapModel(inst);
		BayesNet fromFiles = bb.ObtainBoostrapModel_fromFiles(inst, dir, 5);
		assertEquals(learnt.toXMLBIF03(), fromFiles.toXMLBIF03());
		assertTrue(fromFiles.getNrOfParents(1) >= 1);
	}

	/** Arcs in decreasing count order, an arc closing a cycle or under the threshold is left out; CPTs as SimpleEstimator's. */
	@Test
	public void linksMatrixBreaksCyclesAndKeepsSimpleEstimatorCPTs() throws Exception {
		Instances inst = data(3, 1, 30);
		int[][] links = new int[4][4];
		links[0][1] = 5; links[1][2] = 4; links[2][0] = 3; // 2->0 would close a cycle
		links[3][2] = 3; links[0][3] = 1;                  // 0->3 is under the threshold
		BayesNet bn = new BayesNet();
		bn.setSearchAlgorithm(new StructureFromLinksMatrix(links, 3));
		bn.setEstimator(new OptimizedSimpleEstimator());
		bn.buildClassifier(inst);
		assertEquals(0, bn.getNrOfParents(0));
		assertEquals(1, bn.getNrOfParents(1));
		assertEquals(2, bn.getNrOfParents(2));
		assertEquals(0, bn.getNrOfParents(3));
		BayesNet simple = new BayesNet();
		simple.setSearchAlgorithm(new StructureFromLinksMatrix(links, 3));
		simple.setEstimator(new SimpleEstimator());
		simple.buildClassifier(inst);
		assertEquals(simple.toXMLBIF03(), bn.toXMLBIF03());
		assertEquals(3, bn.m_Distributions[1].length);
		assertEquals(1, bn.m_Distributions[0].length);
	}

	/** Per-label score: the sum, over the labels that are 1, of that label's model on the features and the label. */
	@Test
	public void perLabelScoreSumsThePositiveLabelsModels() throws Exception {
		Instances inst = data(2, 23, 60);
		BayesNet[] m = new BayesNet[23];
		Instances[] one = new Instances[23];
		for (int i = 0; i < 23; i++) {
			one[i] = new Instances(inst);
			one[i].setClassIndex(-1);
			for (int j = 24; j > 1; j--) if (j != 2 + i) one[i].deleteAttributeAt(j);
			one[i].setClassIndex(2);
			m[i] = new BayesNet();
			m[i].buildClassifier(one[i]);
		}
		BoostrapBnet bb = new BoostrapBnet(1, "", 0.5);
		double sum = 0;
		for (int i = 0; i < 23; i++) if (inst.instance(0).value(2 + i) == 1) sum += bb.LogLikelihood(m[i], one[i].instance(0));
		assertTrue(sum < 0);
		assertEquals(sum, bb.LogLikelihood(m, inst.instance(0)), 1e-9);
	}
}
