/*
 * Clones CloneInterface objects; any failure, including an argument of the wrong type, gives null.
 */
package com.galtaren.collections;

import org.apache.commons.collections.Transformer;

public class CloneC implements Transformer {
	
	public Object transform(Object object) {
		try {
			return ((CloneInterface) object).clone();
		} catch (Exception e) {
			return null;
		}
	}
}
