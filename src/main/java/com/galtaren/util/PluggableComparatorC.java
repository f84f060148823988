package com.galtaren.util;

import java.util.Comparator;

/**
 * This class pretends to be a comparator.
 * But in effect it uses an implementation of Function object which returns a comparable to perform the comparison.<br>
 * This class takes the help of parameterizable <code>ArbitraryFunction</code> and an underlying <code>Comparator</code>
 *to achieve its goals of pluggable <code>Comparator</code>s.
 *
 */
public class PluggableComparatorC implements Comparator {
	private ArbitraryFunction arbitraryFunction;
	private Comparator comparator; //this is the plugged in comparator

	public PluggableComparatorC(ArbitraryFunction arbitraryFunction, Comparator comparator) {
		this.arbitraryFunction = arbitraryFunction;
		this.comparator = comparator;

	}

	/**
	 * Both objects are first mapped through the function, and only those mapped values reach the
	 * plugged comparator.
	 */
	public int compare(Object o1, Object o2) {
		return comparator.compare(arbitraryFunction.value(o1), arbitraryFunction.value(o2));
	}

}
