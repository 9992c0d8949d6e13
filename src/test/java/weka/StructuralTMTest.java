package weka;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import weka.classifiers.Evaluation;
import weka.classifiers.bayes.BayesNet;
import weka.classifiers.bayes.net.estimate.TMEstimator;
import weka.classifiers.bayes.net.search.SearchAlgorithm;
import weka.classifiers.bayes.net.search.global.StructuralTMTAN;
import weka.classifiers.bayes.net.search.global.StructuralTMTAN_paralel;
import weka.core.Instances;

/** The discriminative (TM) jobs: testStructuralTM, the StructuralTMTAN searches, TMEstimator. */
public class StructuralTMTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** 150 rows: A depends on the class, B copies A (so naive Bayes counts it twice), N is noise. */
	private File data() throws Exception {
		File f = tmp.newFile("d.arff");
		FileWriter fw = new FileWriter(f);
		fw.write("@relation d\n@attribute A {t,f}\n@attribute B {t,f}\n@attribute N {x,y,z}\n"
				+ "@attribute class {yes,no}\n@data\n");
		Random r = new Random(3);
		for (int i = 0; i < 150; i++) {
			boolean c = r.nextBoolean();
			boolean a = r.nextDouble() < (c ? 0.75 : 0.3);
			boolean b = r.nextDouble() < 0.9 ? a : !a;
			fw.write((a ? "t" : "f") + "," + (b ? "t" : "f") + "," + "xyz".charAt(r.nextInt(3)) + ","
					+ (c ? "yes" : "no") + "\n");
		}
		fw.close();
		return f;
	}

	private static double cll(BayesNet bn, Instances d) throws Exception {
		double cll = 0;
		for (int i = 0; i < d.numInstances(); i++)
			cll += Math.log(bn.distributionForInstance(d.instance(i))[(int) d.instance(i).classValue()]);
		return cll;
	}

	/** The first line of s that starts with start, trimmed. */
	private static String line(String s, String start) {
		for (String l : s.split("\r?\n"))
			if (l.startsWith(start))
				return l.trim();
		return "";
	}

	@Test
	public void testStructuralTMPrintsParentsOfEachNode() throws Exception {
		String file = data().getPath();
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			testStructuralTM.main(new String[] {file});
		} finally {
			System.setOut(old);
		}
		String s = out.toString();
		assertTrue(s.contains("Red obtenida con la base de datos " + file));
		// one line per node; the class (X3) has no parents, A (X0) has the class among its parents
		assertTrue(s.contains("\nX3 ->\n") || s.contains("\nX3 ->\r\n"));
		assertTrue(line(s, "X0 ->").contains("X3,"));
		assertTrue(s.contains("X1 ->") && s.contains("X2 ->"));
	}

	@Test
	public void structuralTMTANSearchesAsBayesNetPlugIns() throws Exception {
		String file = data().getPath();
		String s = Evaluation.evaluateModel(new BayesNet(), new String[] {"-t", file,
				"-Q", "weka.classifiers.bayes.net.search.global.StructuralTMTAN"});
		String p = Evaluation.evaluateModel(new BayesNet(), new String[] {"-t", file,
				"-Q", "weka.classifiers.bayes.net.search.global.StructuralTMTAN_paralel"});
		assertTrue(s.contains("=== Stratified cross-validation ==="));
		assertTrue(p.contains("=== Stratified cross-validation ==="));
		// unpenalised: even the noise N gains the class as parent; penalised: only A does
		assertTrue(line(s, "N(3):").contains("class"));
		assertEquals("A(2): class", line(p, "A(2):"));
		assertEquals("N(3):", line(p, "N(3):"));
	}

	@Test
	public void tmEstimatorRaisesTrainingCLL() throws Exception {
		Instances d = new Instances(new FileReader(data()));
		d.setClassIndex(d.numAttributes() - 1);
		BayesNet simple = new BayesNet();
		simple.setSearchAlgorithm(new weka.classifiers.bayes.net.search.fixed.NaiveBayes());
		simple.buildClassifier(d);
		BayesNet tmNet = new BayesNet();
		tmNet.setSearchAlgorithm(new weka.classifiers.bayes.net.search.fixed.NaiveBayes());
		TMEstimator tm = new TMEstimator();
		tmNet.setEstimator(tm);
		tmNet.buildClassifier(d);
		double cllTM = cll(tmNet, d);
		assertTrue(cllTM + " <= " + cll(simple, d), cllTM > cll(simple, d));
		assertEquals(cllTM, tm.getLogConditionalLikelihood(), 1e-6);
		// (2 - 1) + A (2 - 1) * 2 + B (2 - 1) * 2 + N (3 - 1) * 2
		assertEquals(9, tm.getNOfDiscriminativeParameters());
	}

	/** TM steps keep every count of the tables positive: each training fold here once gave NaN tables. */
	@Test
	public void structuralTMTANLearnsEveryFold() throws Exception {
		Instances d = new Instances(new FileReader("src/test/resources/weka/tm_folds.arff"));
		d.setClassIndex(d.numAttributes() - 1);
		Random random = new Random(1);
		for (int fold = 0; fold < 10; fold++) {
			BayesNet bn = new BayesNet();
			bn.setSearchAlgorithm(new weka.classifiers.bayes.net.search.global.StructuralTMTAN());
			bn.setEstimator(new TMEstimator());
			bn.buildClassifier(d.trainCV(10, fold, random));
			double[] dist = bn.distributionForInstance(d.testCV(10, fold).instance(0));
			assertEquals(1, dist[0] + dist[1], 1e-9);
		}
	}

	/** With the class first, the last attribute (here the "class" column, tied to A) is offered the class arc. */
	@Test
	public void structuralTMTANOffersTheClassArcToTheLastAttribute() throws Exception {
		Instances d = new Instances(new FileReader(data()));
		d.setClassIndex(0);
		BayesNet bn = new BayesNet();
		bn.setSearchAlgorithm(new StructuralTMTAN());
		bn.buildClassifier(d);
		assertTrue(bn.getParentSet(3).contains(0));
	}

	/** X, Y and Z are pairwise tied with a sign that depends on the class: both searches once closed X -> Y -> Z -> X. */
	@Test
	public void structuralTMTANSearchesCloseNoDirectedCycle() throws Exception {
		StringBuilder arff = new StringBuilder("@relation r\n@attribute X {0,1}\n@attribute Y {0,1}\n@attribute Z {0,1}\n"
				+ "@attribute class {0,1}\n@data\n");
		int[][] rows = {{16, 45, 16, 1}, {8, 3, 8, 159}}; // per class and number of ones among X, Y, Z
		for (int c = 0; c < 2; c++)
			for (int s = 0; s < 8; s++)
				for (int k = 0; k < rows[c][Integer.bitCount(s)]; k++)
					arff.append((s & 1) + "," + (s >> 1 & 1) + "," + (s >> 2) + "," + c + "\n");
		Instances d = new Instances(new StringReader(arff.toString()));
		d.setClassIndex(3);
		for (SearchAlgorithm search : new SearchAlgorithm[] {new StructuralTMTAN(), new StructuralTMTAN_paralel()}) {
			BayesNet bn = new BayesNet();
			bn.setSearchAlgorithm(search);
			bn.buildClassifier(d);
			// a node is placed once all its parents are; the nodes of a cycle are never placed
			boolean[] placed = new boolean[4];
			for (int round = 0; round < 4; round++)
				for (int j = 0; j < 4; j++) {
					boolean ready = true;
					for (int k = 0; k < bn.getNrOfParents(j); k++)
						ready &= placed[bn.getParent(j, k)];
					placed[j] |= ready;
				}
			assertArrayEquals(search.getClass().getName(), new boolean[] {true, true, true, true}, placed);
		}
	}
}
