/*
 * Stores validation parameters as custom fields inherited from the properties action and resolves
 * them on lookup. A key missing locally is looked up in the parent parameters, if one was set, so
 * nested rules inherit their parent's values. A string value that begins with '$' is read as a
 * bean property path on the object passed to getParameter.
 */
package com.galtaren.validation;

import com.galtaren.persistence.CustomField;
import com.galtaren.rule.SetPropertiesActionC;

import java.util.Iterator;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;

public class RuleActionValidationParametersC extends SetPropertiesActionC implements
		ValidationParameters {

	/**
	 * Parent containing validation parameters (presumably of parent rule).
	 */
	protected transient ValidationParameters parentParams;
	
	/* (non-Javadoc)
	 * @see com.galtaren.validation.ValidationParameters#getParameter(java.lang.String, java.lang.Object)
	 */
	public Object getParameter(String key, Object params) {

		// A missing key defers to the parent chain, or gives null when no parent is set.
		CustomField cf = getCustomField(key);
		if (cf == null) {
			if ((parentParams != null))
				return parentParams.getParameter(key, params);

			return null;
		}
		
		Object value = cf.getValue();
		String prop;

		// A value starting with '$' names a property of the given object
		if (value instanceof String && ((String) value).startsWith("$")) {
			prop = ((String) value).substring(1);
			try {
				// For example, a stored value "$amount" returns params.getAmount(); any failure is
				// logged at debug level and yields null.
				value = PropertyUtils.getProperty(params, prop);
			} catch (Exception e) {
				if (log.isDebugEnabled())
					log.debug("RuleActionValidationParametersC: validation property not found: "
							+ prop);
				value = null;
			}
		}

		return value;
	}

	/* (non-Javadoc)
	 * @see com.galtaren.validation.ValidationParameters#clear()
	 */
	public void clear() {
		clearCustomFields();
	}

	/* (non-Javadoc)
	 * @see com.galtaren.validation.ValidationParameters#add(java.lang.String, java.lang.Object)
	 */
	public void add(String key, Object object) {
		// add overwrites the value of an existing field rather than creating a second field for
		// the same key.
		CustomField cf = getCustomField(key);
		if (cf == null) {
			addCustomField(newCustomField(key, object));
		} else {
			cf.setValue(object);
		}

	}

	/* (non-Javadoc)
	 * @see com.galtaren.validation.ValidationParameters#remove(java.lang.String)
	 */
	public void remove(String key) {
		CustomField cf = getCustomField(key);
		if (cf == null) {
			return;
		}

		removeCustomField(key);

	}

	/* (non-Javadoc)
	 * @see com.galtaren.validation.ValidationParameters#addAll(java.util.Map)
	 */
	public void addAll(Map params) {
		// Each key must be a String, or the cast throws ClassCastException.
		for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
			Map.Entry item = (Map.Entry)it.next();
			add((String)item.getKey(), item.getValue());
		}
		
	}

	/* (non-Javadoc)
	 * @see com.galtaren.validation.ValidationParameters#setParentParameters(com.galtaren.validation.ValidationParameters)
	 */
	public void setParentParameters(ValidationParameters params) {
		// The parent field is transient, so Java serialization does not keep it and it must be set
		// again afterwards.
		parentParams = params;
	}

}
