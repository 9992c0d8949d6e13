/*
 * Declares one call that returns a class distribution for an instance.
 */
package weka;

import weka.core.Instance;

public interface Classifies {

	
	public double [] distributionForInstance(Instance instance)
    throws Exception;

	
}
