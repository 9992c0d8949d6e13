/*
 * Declares a public class in the weka package with no fields or methods.
 */
package weka;

public class TestEMAvsBF {}
