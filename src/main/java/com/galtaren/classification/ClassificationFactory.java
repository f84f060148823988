/*
 * Builds classification custom fields through one shared static instance: each public static
 * method forwards to a protected instance method that a subclass could override.
 */
package com.galtaren.classification;

import com.galtaren.persistence.CustomField;
import com.galtaren.util.Factory;

public class ClassificationFactory extends Factory {

	// Factory instance
	protected static ClassificationFactory current = new ClassificationFactory();

	// Factory methods
	protected CustomField _newClassificationCustomField() {
		return new ClassificationCustomFieldC();
	}

	public static CustomField newClassificationCustomField() {
		return current._newClassificationCustomField();
	}

	protected CustomField _newClassificationCustomField(String aKey, Object aValue) {
		return new ClassificationCustomFieldC(aKey, aValue);
	}

	/**
	 * Used by ClassificationC.newCustomField for each key/value field it creates.
	 */
	public static CustomField newClassificationCustomField(String aKey, Object aValue) {
		return current._newClassificationCustomField(aKey, aValue);
	}
}
