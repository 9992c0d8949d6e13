/*
 * Stand-in for jBNC's jbnc.dataset.Dataset (jBNC is served by no Maven registry).
 * Only the members that jbnc/util/FrequencyCalc_EM.java uses.
 */
package jbnc.dataset;

import java.util.Vector;

/**
 * A data set of discrete cases.
 */
public class Dataset {

	/**
	 * The cases, one int[] of state indices per row, in the order of names.
	 */
	public Vector cases = new Vector();

	/**
	 * The specifications of the attributes, one per column.
	 */
	public AttributeSpecs[] names;
}
