/*
 * Exercises the NaiveBayesMultinomial clusterer on the two-group data in clusters.arff, both
 * through its command-line main for learning methods 0 to 5 and through direct calls. The direct
 * tests check the relevance test, EM against EMA tables, multi-start model choice, the
 * log-likelihood formula and EMA averaging. Several tests overwrite package-visible fields such as
 * m_Distributions, m_ClassDistribution, m_num_instances and m_theInstances after buildClusterer,
 * so those assignments only take effect once building is done. The static helpers data, agreement,
 * checkClusterFile, after and hardStart are shared with the sibling clusterer test classes.
 */
package weka.clusterers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import weka.core.Instances;
import weka.estimators.DiscreteEstimator;

public class NaiveBayesMultinomialTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A relative path, resolved against the working directory, so the tests must run from the
     * project root.
     */
    static final String DATA = "src/test/resources/clusters.arff";

    /**
     * Each call parses a fresh copy, so a test that edits instances does not affect the others.
     */
    static Instances data() throws Exception {
        return new Instances(new FileReader(DATA));
    }

    /** Rows alternate between the two hidden groups; counts agreement up to a label swap. */
    static int agreement(List<String> lines) {
        // Counts rows whose leading cluster label equals i % 2. For example, if every row is
        // labelled the other way round, ag is 0 and the maximum still returns the full row count.
        int ag = 0;
        for (int i = 0; i < lines.size(); i++)
            if (lines.get(i).startsWith((i % 2) + ","))
                ag++;
        return Math.max(ag, lines.size() - ag);
    }

    /** Checks each line: cluster, then k probabilities summing to 1 with the cluster as argmax. */
    static void checkClusterFile(List<String> lines, int n, int k) {
        assertEquals(n, lines.size());
        for (String l : lines) {
            // Field 0 is the chosen cluster and fields 1 to k are its probabilities, so a row for
            // k = 2 must have exactly 3 fields.
            String[] f = l.split(",");
            assertEquals(k + 1, f.length);
            // max starts below any probability, so the first column always sets arg.
            double sum = 0, max = -1;
            int arg = -1;
            for (int j = 1; j <= k; j++) {
                double p = Double.parseDouble(f[j]);
                sum += p;
                // The strict comparison makes ties resolve to the lowest cluster index, which the
                // printed cluster must then match.
                if (p > max) { max = p; arg = j - 1; }
            }
            assertEquals(1.0, sum, 1e-9);
            assertEquals(arg, Integer.parseInt(f[0]));
        }
    }

    static double after(String out, String key) {
        // Reads from just after the first occurrence of key up to the next newline. If no newline
        // follows the value, substring throws instead of returning a number.
        int i = out.indexOf(key) + key.length();
        return Double.parseDouble(out.substring(i, out.indexOf('\n', i)).trim());
    }

    @Test
    public void mainClustersWithEveryMethod() throws Exception {
        // Runs every learning method 0 to 5 on the same file with the same remaining arguments,
        // each writing its own CSV.
        for (int method = 0; method <= 5; method++) {
            File out = new File(tmp.getRoot(), "out" + method + ".csv");
            PrintStream old = System.out;
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            // main prints the log-likelihood and BIC to standard output, so output is captured
            // here. The finally block restores it even if main throws.
            System.setOut(new PrintStream(buf, true));
            try {
                NaiveBayesMultinomial.main(new String[] {DATA, out.getPath(), "" + method, "2", "3"});
            } finally {
                System.setOut(old);
            }
            String s = buf.toString();
            double logL = after(s, "model logLikelihood:");
            // 80 cases; 1 + 2 * 6 * (3 - 1) = 25 free parameters
            assertTrue(logL < 0 && logL > -600);
            // The BIC must equal logL minus the penalty 0.5 * ln 80 * 25, which is about 54.78.
            assertEquals(logL - 0.5 * Math.log(80) * 25, after(s, "BIC ="), 1e-6);
            List<String> lines = Files.readAllLines(out.toPath());
            checkClusterFile(lines, 80, 2);
            // Only the two EM variants must recover the hidden alternating groups, on at least 72
            // of the 80 rows (90%).
            if (method == NaiveBayesMultinomial.EM || method == NaiveBayesMultinomial.multiStart_EM)
                assertTrue(agreement(lines) >= 72);
        }
    }

    /** 2N*I(X;C) is compared with the upper-tail chi-square quantile at p. */
    @Test
    public void relevanceTestUsesUpperTailThreshold() throws Exception {
        NaiveBayesMultinomial nb = new NaiveBayesMultinomial(2);
        Instances d = data();
        nb.setRandomGenerator(new Random(1));
        nb.buildClusterer(d);
        nb.m_num_instances = 100;
        // Two symbols with equal prior counts give P(c) = 0.5 for each cluster.
        nb.m_ClassDistribution = new DiscreteEstimator(2, 1.0);
        // P(.|c0) = (a, .2, .8 - a), P(.|c1) = (.8 - a, .2, a): 2NI is 1.81 bits for a = .35,
        // 7.29 for a = .5, 73 for a = .7, 0 for a = .4; the 0.05 threshold for 2 df is 5.99.
        double[] a = {0.35, 0.5, 0.7, 0.4, 0.4, 0.4};
        for (int i = 0; i < 6; i++) {
            for (int c = 0; c < 2; c++) {
                // With a zero prior, the three added weights sum to 1 and become the probabilities
                // exactly.
                DiscreteEstimator e = new DiscreteEstimator(3, 0.0);
                double p = c == 0 ? a[i] : 0.8 - a[i];
                e.addValue(0, p);
                e.addValue(1, 0.2);
                e.addValue(2, 0.8 - p);
                nb.m_Distributions[i][c] = e;
            }
        }
        // Only attributes 1 and 2 (2NI of 7.29 and 73) exceed 5.99. Attribute 0 at 1.81 and
        // attributes 3 to 5 at 0 are left out.
        Vector sel = nb.checkIndependencies_I(0.05);
        assertEquals("[1, 2]", sel.toString());
    }

    /** EM gives maximum-likelihood tables; EMA smooths them with the Dirichlet counts. */
    @Test
    public void emKeepsUnseenValuesAtZeroEmaDoesNot() throws Exception {
        // Rewrites every value 1 of attribute 4 as 0, so that state never occurs in the data.
        Instances d = data();
        for (int i = 0; i < d.numInstances(); i++)
            if (d.instance(i).value(4) == 1)
                d.instance(i).setValue(4, 0);
        for (int method = 0; method <= 1; method++) {
            NaiveBayesMultinomial nb = new NaiveBayesMultinomial(2);
            nb.setRandomGenerator(new Random(3));
            nb.setLearningMethod(method);
            nb.buildClusterer(d);
            // The probability of the unseen state 1 of attribute 4 in cluster 0.
            double p = nb.distributions()[4][0].getProbability(1);
            if (method == NaiveBayesMultinomial.EM)
                assertEquals(0.0, p, 0);
            else
                assertTrue(p > 0.01);
        }
    }

    /** Multi-start keeps the best run's own tables: its stored log-likelihood is theirs. */
    @Test
    public void multiStartKeepsTheBestRunsModel() throws Exception {
        Instances d = data();
        for (int method = 2; method <= 3; method++) {
            NaiveBayesMultinomial nb = new NaiveBayesMultinomial(2);
            nb.setRandomGenerator(new Random(5));
            nb.setLearningMethod(method);
            nb.setMultiStartIterations(4);
            nb.buildClusterer(d);
            // logLikelihood() recomputes over m_theInstances, while getLogLikelihood() reports the
            // value stored by the kept run. The two agree only if the kept tables belong to that
            // run.
            nb.m_theInstances = d;
            assertEquals(nb.getLogLikelihood(), nb.logLikelihood(), 1e-9);
        }
    }

    /** The log-likelihood is the sum over cases of log sum_c P(c) P(x | c). */
    @Test
    public void logLikelihoodIsTheLogOfTheMarginal() throws Exception {
        Instances d = data();
        NaiveBayesMultinomial nb = new NaiveBayesMultinomial(2);
        nb.setRandomGenerator(new Random(5));
        nb.setLearningMethod(NaiveBayesMultinomial.EM);
        nb.buildClusterer(d);
        nb.m_theInstances = d;
        double logL = 0;
        for (int i = 0; i < d.numInstances(); i++) {
            double px = 0;
            for (int c = 0; c < 2; c++)
                px += nb.classDistribution().getProbability(c) * nb.calculatePx_givenC(d.instance(i), c);
            logL += Math.log(px);
        }
        assertEquals(logL, nb.logLikelihood(), 1e-6);
    }

    /** Starts EMA from the clusters a = x | a = y. */
    static void hardStart(NaiveBayesMultinomial nb) {
        // initAt(1) gives both clusters equal counts. The two addValue calls then tilt attribute a
        // toward x in cluster 0 and y in cluster 1.
        nb.m_ClassDistribution.initAt(1);
        nb.m_Distributions[0][0].addValue(0, 1);
        nb.m_Distributions[0][1].addValue(1, 1);
    }

    /**
     * One EMA step (logLikelihood 0 stops it) from a = x | a = y on rows (x,x) (y,x) (y,x). The
     * marginal likelihoods of b, lnGamma(3) = ln 2 included, are 1/10 pooled and 1/3 * 1/6 by
     * cluster, so P(b = x | c0) = 18/28 * 4/6 + 10/28 * 2/4 = 17/28.
     */
    @Test
    public void emaAveragesByMarginalLikelihood() throws Exception {
        // Both subclasses replace the random start with hardStart and make logLikelihood return 0.
        // This ends EMA after one step, so the result can be checked by hand.
        NaiveBayesMultinomial[] nbs = {new NaiveBayesMultinomial(2) {
            protected void initEstimatorAtRandom(Random r) { hardStart(this); }
            public double logLikelihood() { return 0; }
        }, new NaiveBayesMultinomial_missing(2) {
            protected void initEstimatorAtRandom(Random r) { hardStart(this); }
            public double logLikelihood() { return 0; }
        }};
        for (NaiveBayesMultinomial nb : nbs) {
            nb.setLearningMethod(NaiveBayesMultinomial.EMA);
            nb.buildClusterer(new Instances(new StringReader(
                "@relation r\n@attribute a {x,y}\n@attribute b {x,y,z}\n@data\nx,x\ny,x\ny,x\n")));
            // Attribute b, cluster 0, state x.
            assertEquals(17 / 28.0, nb.distributions()[1][0].getProbability(0), 1e-6);
        }
    }

    /** A run e^1000 times as likely as the first outweighs it entirely in the average. */
    @Test
    public void averagingKeepsOnlyAFarBetterRun() throws Exception {
        NaiveBayesMultinomial nb = new NaiveBayesMultinomial(2) {
            int run = 0;
            // Each fake run puts all weight on state run, so run 0 favours state 0 and run 1
            // favours state 1.
            public void EMA() {
                for (DiscreteEstimator[] att : m_Distributions)
                    for (DiscreteEstimator e : att) { e.init(); e.addValue(run, 1); }
                // Post-increment gives the runs log-likelihoods of 0 and 1000.
                m_loglikely = 1000 * run++;
            }
        };
        nb.setLearningMethod(NaiveBayesMultinomial.multiStart_EMA_Av);
        nb.setMultiStartIterations(2);
        nb.buildClusterer(data());
        // Run 0's relative weight is e^-1000, far below the 1e-12 tolerance, so state 1 must get
        // probability 1.
        assertEquals(1.0, nb.distributions()[0][0].getProbability(1), 1e-12);
    }
}
