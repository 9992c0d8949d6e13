/*
 * Stand-in for jBNC's jbnc.util.FrequencyCalc (jBNC is served by no Maven registry).
 * Only the members that jbnc/util/FrequencyCalc_EM.java uses.
 */
package jbnc.util;

import jbnc.dataset.AttributeSpecs;
import jbnc.dataset.Dataset;

/**
 * Frequency tables of a data set: freqX[x][vx], freqXY[x][y][vx][vy] and
 * freqXYZ[x][y][vx][vy][vz].
 */
public class FrequencyCalc {

	public int nbCases;
	public Dataset dataset;
	public AttributeSpecs[] names;
	public double[][] freqX;
	public double[][][][] freqXY;
	public double[][][][][] freqXYZ;
}
