package weka.clusterers;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import weka.core.Instances;
import weka.core.Utils;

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

	/** Job 5: main with methods 4 and 5 writes, per case, the winning cluster and its probabilities. */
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
}
