package weka.clusterers;

import static org.apache.commons.math3.special.Gamma.logGamma;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import weka.core.Instance;
import weka.core.Instances;
import weka.core.Utils;
import weka.estimators.DiscreteEstimator;

public class EMA_TANTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File data() throws Exception {
		File f = tmp.newFile("data.arff");
		PrintWriter p = new PrintWriter(f);
		p.println("@relation d\n@attribute A {a,b}\n@attribute B {a,b}\n@attribute C {a,b}\n@data");
		for (int i = 0; i < 40; i++)
			p.println((i % 2 == 0 ? "a" : "b") + "," + (i % 3 == 0 ? "a" : "b") + "," + (i % 5 < 3 ? "a" : "b"));
		p.close();
		return f;
	}

	/** main with methods 4 and 5 writes, per case, the winning cluster and its probabilities. */
	@Test
	public void mainWithMethods4And5() throws Exception {
		File data = data();
		for (String method : new String[] {"4", "5"}) {
			File out = new File(tmp.getRoot(), "out" + method + ".csv");
			EMA_TAN.main(new String[] {data.getPath(), out.getPath(), method, "2", "3"});
			List<String> lines = Files.readAllLines(out.toPath());
			assertEquals(40, lines.size());
			for (String line : lines) {
				String[] v = line.split(",");
				assertEquals(3, v.length);
				double[] probs = {Double.parseDouble(v[1]), Double.parseDouble(v[2])};
				assertEquals(1.0, probs[0] + probs[1], 1e-9);
				assertEquals(Utils.maxIndex(probs), Integer.parseInt(v[0]));
			}
		}
	}

	/** Methods 4 and 5 average the EMA restarts: uniformly, or weighted by exp(logL). */
	@Test
	public void averagesOfTwoRestarts() throws Exception {
		Instances data = new Instances(new FileReader(data()));
		Random random = new Random(7);
		EMA_TAN[] runs = {new EMA_TAN(2), new EMA_TAN(2)};
		double[] logL = new double[2];
		for (int r = 0; r < 2; r++) {
			runs[r].setRandomGenerator(random);
			runs[r].setLearningMethod(EMA_TAN.EMA);
			runs[r].buildClusterer(data);
			for (int i = 0; i < data.numInstances(); i++) {
				double[] joint = runs[r].jointLogDistributionForInstance(data.instance(i));
				logL[r] += Math.log(Math.exp(joint[0]) + Math.exp(joint[1]));
			}
		}
		double w = Math.exp(logL[1] - logL[0]);
		for (int method = 4; method <= 5; method++) {
			EMA_TAN av = new EMA_TAN(2);
			av.setRandomGenerator(new Random(7));
			av.setMultiStartIterations(2);
			av.setLearningMethod(method);
			av.buildClusterer(data);
			double w1 = method == 4 ? w : 1;
			double expected = (runs[0].classDistribution().getProbability(0)
				+ w1 * runs[1].classDistribution().getProbability(0)) / (1 + w1);
			assertEquals(expected, av.classDistribution().getProbability(0), 1e-9);
			expected = (runs[0].distributions()[2][3].getProbability(1)
				+ w1 * runs[1].distributions()[2][3].getProbability(1)) / (1 + w1);
			assertEquals(expected, av.distributions()[2][3].getProbability(1), 1e-9);
		}
	}

	/** likelihoodForInstance is P(c, x) for the instance's class value c, as the joint distribution gives it. */
	@Test
	public void likelihoodIsTheJointOfTheClassValue() throws Exception {
		Instances data = new Instances(new FileReader(data()));
		EMA_TAN ema = new EMA_TAN(2);
		ema.setRandomGenerator(new Random(3));
		ema.setLearningMethod(EMA_TAN.EMA);
		ema.buildClusterer(data);
		data.insertAttributeAt(new weka.core.Attribute("class", new weka.core.FastVector() {{ addElement("c0"); addElement("c1"); }}), 3);
		data.setClassIndex(3);
		for (int c = 0; c < 2; c++) {
			data.instance(0).setClassValue(c);
			double[] joint = ema.jointLogDistributionForInstance(data.instance(0));
			assertEquals(Math.exp(joint[c]), ema.likelihoodForInstance(data.instance(0)), 1e-12);
		}
	}

	@Test
	public void mainClustersWithMethodsZeroToThree() throws Exception {
		for (int method = 0; method <= 3; method++) {
			File out = new File(tmp.getRoot(), "t" + method + ".csv");
			EMA_TAN.main(new String[] {NaiveBayesMultinomialTest.DATA, out.getPath(), "" + method, "2", "2"});
			NaiveBayesMultinomialTest.checkClusterFile(Files.readAllLines(out.toPath()), 80, 2);
		}
	}

	/**
	 * Every attribute has all earlier ones (and the cluster) as parents, so one EM step already
	 * fits the data exactly: sum over clusters of P(c, x) is the relative frequency of x. Checked
	 * through the clusterer interface, for the default order and for a given order over
	 * attributes of different sizes.
	 */
	@Test
	public void emFitsTheJointDistributionInAnyAncestralOrder() throws Exception {
		Instances d = new Instances(new StringReader("@relation mix\n@attribute a {p,q}\n"
			+ "@attribute b {x,y,z}\n@attribute c {k,l,m,n}\n@data\np,x,k\nq,z,n\np,x,l\nq,y,n\n"
			+ "p,x,k\nq,z,m\np,y,k\nq,z,n\np,z,l\nq,x,n\n"));
		for (int[] order : new int[][] {null, {2, 0, 1}}) {
			EMA_TAN tan = new EMA_TAN(2);
			tan.setRandomGenerator(new Random(1));
			if (order != null)
				tan.setAncestralOrder(order);
			tan.buildClusterer(d);
			Map<String, Integer> freq = new HashMap<String, Integer>();
			for (int i = 0; i < d.numInstances(); i++) {
				String k = d.instance(i).toString();
				freq.put(k, freq.containsKey(k) ? freq.get(k) + 1 : 1);
			}
			for (int i = 0; i < d.numInstances(); i++) {
				double[] logJoint = tan.jointLogDistributionForInstance(d.instance(i));
				double px = Math.exp(logJoint[0]) + Math.exp(logJoint[1]);
				assertEquals(freq.get(d.instance(i).toString()) / 10.0, px, 1e-9);
				double[] dist = tan.distributionForInstance(d.instance(i));
				assertEquals(Utils.maxIndex(dist), tan.clusterInstance(d.instance(i)));
			}
		}
	}

	/** An EMA run that keeps the parameters and the cluster weights its last step started from. */
	static class Recorder extends EMA_TAN {
		final int n;
		int calls;
		List<Double> before;
		double[][] z;

		Recorder(Instances data, int seed) throws Exception {
			super(2);
			n = data.numInstances();
			z = new double[n][];
			setRandomGenerator(new Random(seed));
			setLearningMethod(EMA);
			buildClusterer(data);
		}

		public double[] distributionForInstance(Instance inst) throws Exception {
			if (calls % n == 0)
				before = parameters(this);
			return z[calls++ % n] = super.distributionForInstance(inst);
		}

		static List<Double> parameters(EMA_TAN m) {
			List<Double> p = new ArrayList<Double>();
			for (DiscreteEstimator[] cpt : m.distributions())
				for (DiscreteEstimator row : cpt)
					for (int k = 0; k < row.getNumSymbols(); k++)
						p.add(row.getProbability(k));
			for (int k = 0; k < 2; k++)
				p.add(m.classDistribution().getProbability(k));
			return p;
		}
	}

	/** EMA stops only once every parameter has settled, not when the last one has. */
	@Test
	public void emaStopsWhenEveryParameterHasSettled() throws Exception {
		for (int seed = 0; seed < 2; seed++) {
			Recorder ema = new Recorder(NaiveBayesMultinomialTest.data(), seed);
			List<Double> after = Recorder.parameters(ema);
			for (int i = 0; i < after.size(); i++)
				assertEquals(ema.before.get(i), after.get(i), 0.03);
		}
	}

	/**
	 * One attribute a: an EMA step gives P(a | c) as the average of the smoothed frequencies of a
	 * and of a within cluster c, weighted by the evidence of a without and with the cluster parent.
	 */
	@Test
	public void emaStepAveragesTheRowFrequencies() throws Exception {
		Instances d = new Instances(new StringReader("@relation one\n@attribute a {x,y}\n@data\nx\nx\ny\ny\nx\n"));
		Recorder ema = new Recorder(d, 1);
		double[] na = new double[2], nc = new double[2];
		double[][] nca = new double[2][2];
		for (int i = 0; i < 5; i++) {
			int v = (int) d.instance(i).value(0);
			na[v]++;
			for (int c = 0; c < 2; c++) {
				nc[c] += ema.z[i][c];
				nca[c][v] += ema.z[i][c];
			}
		}
		double lnNoC = logGamma(na[0] + 1) + logGamma(na[1] + 1) - logGamma(7), lnC = 0;
		for (int c = 0; c < 2; c++)
			lnC += logGamma(nca[c][0] + 1) + logGamma(nca[c][1] + 1) - logGamma(nc[c] + 2);
		double w = 1 / (1 + Math.exp(lnNoC - lnC));
		for (int c = 0; c < 2; c++)
			assertEquals((1 - w) * (na[0] + 1) / 7 + w * (nca[c][0] + 1) / (nc[c] + 2),
				ema.distributions()[0][c].getProbability(0), 1e-6);
	}
}
