/*
 * Checks two jbnc utilities: FrequencyCalc_EM, which turns integer cases plus per-case cluster
 * weights into weighted frequency tables with the cluster added as a third attribute, and Timer,
 * whose reading stops changing once stop is called.
 */
package jbnc.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import jbnc.dataset.AttributeSpecs;
import jbnc.dataset.DatasetInt;

import org.junit.Test;

public class FrequencyCalc_EMTest {

	@Test
	public void expectedCountsFromDataAndClusterWeights() {
		DatasetInt s = new DatasetInt();
		s.names = new AttributeSpecs[] {new AttributeSpecs("X", new String[] {"x0", "x1"}),
				new AttributeSpecs("Y", new String[] {"y0", "y1", "y2"})};
		s.cases.add(new int[] {0, 2});
		s.cases.add(new int[] {1, 0});
		s.cases.add(new int[] {0, 2});
		// Each row gives one case's weight per cluster, so the cluster totals are 0.25+1+0.5=1.75
		// and 0.75+0+0.5=1.25.
		double[][] z = {{0.25, 0.75}, {1, 0}, {0.5, 0.5}};
		FrequencyCalc_EM f = new FrequencyCalc_EM(s, z);

		assertEquals(3, f.nbCases);
		assertArrayEquals(new String[] {"c0", "c1"}, f.names[2].getStates());
		assertArrayEquals(new double[] {2, 1}, f.freqX[0], 0);
		assertArrayEquals(new double[] {1, 0, 2}, f.freqX[1], 0);
		assertArrayEquals(new double[] {1.75, 1.25}, f.freqX[2], 1e-12);
		assertEquals(2, f.freqXY[0][1][0][2], 0);
		assertEquals(2, f.freqXY[1][0][2][0], 0);
		// Cases 0 and 2 have X=x0, so their cluster weights add to 0.25+0.5=0.75 and
		// 0.75+0.5=1.25.
		assertArrayEquals(new double[] {0.75, 1.25}, f.freqXY[0][2][0], 1e-12);
		assertArrayEquals(new double[] {1, 0}, f.freqXY[0][2][1], 1e-12);
		assertEquals(1.25, f.freqXY[2][0][1][0], 1e-12);
		// Index 2 is the cluster, so pairing it with itself gives its own total.
		assertEquals(1.75, f.freqXY[2][2][0][0], 1e-12);
		assertArrayEquals(new double[] {0.75, 1.25}, f.freqXYZ[0][1][0][2], 1e-12);
		assertArrayEquals(new double[] {0.75, 1.25}, f.freqXYZ[1][0][2][0], 1e-12);
		assertArrayEquals(new double[] {1, 0}, f.freqXYZ[0][1][1][0], 1e-12);
		assertArrayEquals(new double[] {0.75, 1.25}, f.freqXYZ[0][0][0][0], 1e-12);
	}

	@Test
	public void timerMeasuresAndPrintsElapsedTime() throws Exception {
		Timer t = new Timer();
		Thread.sleep(30);
		t.stop();
		long ms = t.getTimeMillis();
		assertTrue(ms >= 30);
		Thread.sleep(10);
		// A second reading after more sleep must match the first.
		assertEquals(ms, t.getTimeMillis());

		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			t.println("took ");
		} finally {
			System.setOut(old);
		}
		// The expected text assumes the run took under a second, so the leading time fields are
		// zero.
		assertEquals("took " + ms + "ms. [0:0:0." + ms + "]", buf.toString().trim());
	}
}
