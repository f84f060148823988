/*
 * Each public static creator forwards to a protected instance method on the shared current
 * instance, which builds a business center, a classification or a custom field. Assigning a
 * subclass instance to current therefore changes the concrete class returned by every static
 * method.
 */
package com.galtaren.businessCenter;

import com.galtaren.persistence.CustomField;
import com.galtaren.util.Factory;

/**
 * Factory for the BusinessCenter.
 */
public class BusinessCenterFactory extends Factory {
	/**
	 * Created once when the class loads; every static creator delegates to this instance.
	 */
	protected static BusinessCenterFactory current = new BusinessCenterFactory();

	/**
	 * Create a new BusinessCenter
	 * 
	 * @return BusinessCenterC
	 */
	protected BusinessCenter _newBusinessCenter() {
		return new BusinessCenterC();
	}

	/**
	 * Create a new BusinessCenterClassification
	 * 
	 * @return BusinessCenterClassificationC
	 */
	protected BusinessCenterClassification _newBusinessCenterClassification() {
		return new BusinessCenterClassificationC();
	}

	/**
	 * Create a new BusinessCenter
	 * 
	 * @return BusinessCenterC
	 */
	public static BusinessCenter newBusinessCenter() {
		return current._newBusinessCenter();
	}

	/**
	 * Create a new BusinessCenterClassification
	 * 
	 * @return BusinessCenterClassificationC
	 */
	public static BusinessCenterClassification newBusinessCenterClassification() {
		return current._newBusinessCenterClassification();
	}

	public static CustomField newBusinessCenterCustomField() {
		return current._newBusinessCenterCustomField();
	}

	protected CustomField _newBusinessCenterCustomField() {
		return new BusinessCenterCustomFieldC();
	}

	/**
	 * BusinessCenterC.newCustomField calls this to build a field holding the given key and value.
	 */
	public static CustomField newBusinessCenterCustomField(String aKey,
			Object aValue) {
		return current._newBusinessCenterCustomField(aKey, aValue);
	}

	protected CustomField _newBusinessCenterCustomField(String aKey,
			Object aValue) {
		return new BusinessCenterCustomFieldC(aKey, aValue);
	}

}
