package weka;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.util.Random;

import org.junit.Test;

import weka.core.Instances;
import weka.estimators.DiscreteEstimator;

public class logMarginalLTest {

    static Instances data() throws Exception {
        return new Instances(new StringReader("@relation t\n@attribute a {p,q}\n@attribute b {x,y}\n@data\n"
            + "p,x\np,y\nq,x\nq,x\nq,y\np,y\n"));
    }

    /**
     * a has C as parent, b none; clusters {0,0,0,1,1,1}. a counts (2,1) and (1,2) give
     * ln(1!2!1!/4!) = ln(1/12) each; b (3,3) and C (3,3) give ln(3!3!/7!) = ln(1/140) each.
     */
    @Test
    public void heckermanScoreOfAnAssignment() throws Exception {
        logMarginalL lm = new logMarginalL(data(), 2, new int[] {1, 0});
        lm.c = new double[] {0, 0, 0, 1, 1, 1};
        assertEquals(-2 * Math.log(1680), lm.heckerman95(), 1e-6);
    }

    /**
     * With no variable depending on C the sampled assignments do not matter: the estimate is
     * sum log P(x) = 6 ln(1/4) minus ln of the product over a and b of Dir(1/2, 1/2; 4, 4) = 140/64,
     * which is the exact log marginal likelihood 2 ln(3!3!/7!) = -2 ln 140.
     */
    @Test
    public void monteCarloEstimateWithoutClusterParents() throws Exception {
        logMarginalL lm = new logMarginalL(data(), 2, new int[] {0, 0});
        lm.rand = new Random(1);
        assertEquals(-2 * Math.log(140), lm.monteCarloStandar(), 1e-6);
    }

    /**
     * Two groups with every third value flipped, every variable with C as parent, so the best
     * configuration leaves states unseen in a cluster: the estimate is near the exact log P(D|m),
     * the log of the sum of exp(heckerman95) over all 2^10 assignments.
     */
    @Test
    public void monteCarloEstimateIsNearTheExactMarginal() throws Exception {
        StringBuilder s = new StringBuilder("@relation g\n@attribute a {p,q}\n@attribute b {p,q}\n@attribute c {p,q}\n@data\n");
        for (int i = 0; i < 10; i++)
            for (int j = 0; j < 3; j++) s.append((i % 2 == 0) != ((i + j) % 3 == 0) ? 'p' : 'q').append(j < 2 ? ',' : '\n');
        logMarginalL lm = new logMarginalL(new Instances(new StringReader(s.toString())), 2, new int[] {1, 1, 1});
        double sum = 0;
        for (int m = 0; m < 1024; m++) {
            for (int i = 0; i < 10; i++) lm.c[i] = (m >> i) & 1;
            sum += Math.exp(lm.heckerman95());
        }
        lm.rand = new Random(1);
        assertEquals(Math.log(sum), lm.monteCarloStandar(), 1);
    }

    /** Two clean groups, every variable with C as parent: sampling by each move's score ends with one group per cluster. */
    @Test
    public void samplingSeparatesTwoCleanGroups() throws Exception {
        StringBuilder s = new StringBuilder("@relation g\n@attribute a {p,q}\n@attribute b {p,q}\n@attribute c {p,q}\n@attribute d {p,q}\n@data\n");
        for (int i = 0; i < 12; i++) s.append(i % 2 == 0 ? "p,p,p,p\n" : "q,q,q,q\n");
        logMarginalL lm = new logMarginalL(new Instances(new StringReader(s.toString())), 2, new int[] {1, 1, 1, 1});
        lm.c = new double[12];
        lm.rand = new Random(1);
        lm.monteCarloStandar();
        for (int i = 0; i < 12; i++)
            assertEquals(i % 2 == 0, lm.c[i] == lm.c[0]);
    }

    /** Alpha 1, counts (3, 0), at theta (1, 0): Gamma(5)/(Gamma(4)Gamma(1)) * 1^3 * 0^0 = 4. */
    @Test
    public void dirichletAtZeroThetaWithZeroCount() throws Exception {
        DiscreteEstimator n = new DiscreteEstimator(2, false);
        n.addValue(0, 3);
        logMarginalL lm = new logMarginalL(data(), 2, new int[] {0, 0});
        assertEquals(4, lm.dir_ij(new DiscreteEstimator[] {n}, new DiscreteEstimator[] {n}, 0, 0, 1), 1e-6);
    }
}
