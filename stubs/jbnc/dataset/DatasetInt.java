/*
 * Stand-in for jBNC's jbnc.dataset.DatasetInt (jBNC is served by no Maven registry).
 * Only the members that jbnc/util/FrequencyCalc_EM.java uses.
 */
package jbnc.dataset;

/**
 * A data set whose cases are int[] rows of state indices.
 */
public class DatasetInt extends Dataset {
}
