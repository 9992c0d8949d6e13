/*
 * Stand-in for jBNC's jbnc.dataset.AttributeSpecs (jBNC is served by no Maven registry).
 * Only the members that jbnc/util/FrequencyCalc_EM.java uses.
 */
package jbnc.dataset;

/**
 * Name and state names of one discrete attribute.
 */
public class AttributeSpecs {

	private String name;
	private String[] states;

	/**
	 * Creates the specification of an attribute.
	 *
	 * @param name the attribute's name
	 * @param states the names of its states, in index order
	 */
	public AttributeSpecs(String name, String[] states) {
		this.name = name;
		this.states = states;
	}

	/**
	 * @return the names of the attribute's states, in index order
	 */
	public String[] getStates() {
		return states;
	}
}
