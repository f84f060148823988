package com.galtaren.validation;

import java.util.Map;

/**
 * Validation parameters to apply to methods.
 */
public interface ValidationParameters
{
	/**
	 * Get parameter for given key.
	 * @param key lookup key
	 * @param params object whose properties '$'-prefixed values refer to
	 * @return resolved parameter.
	 */
	Object getParameter(String key, Object params);

	/**
	 * Add parameter.
	 * @param key
	 * @param object
	 */
	void add(String key, Object object);

	/**
	 * Remove a key from the parameters;
	 * @param key key for parameter to remove
	 */
	void remove(String key);

	/**
	 * Add all values of map to these parameters.
	 * @param params
	 */
	void addAll(Map params);
	
	/**
	 * Clear parameter values
	 */
	void clear();

	/**
	 * Set the parent parameter collection.
	 * @param params
	 */
	void setParentParameters(ValidationParameters params);
}
