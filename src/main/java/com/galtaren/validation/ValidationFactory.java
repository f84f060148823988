package com.galtaren.validation;

import com.galtaren.rule.MethodAction;
import com.galtaren.util.Factory;

/**
 * Validation model objects factory.
 */
public class ValidationFactory extends Factory {
	/**
	 * Factory instance used to create all validation objects.
	 */
	protected static ValidationFactory current = new ValidationFactory();
	
	/**
	 * Create a new instance of default ValidationRule based on the current factory.
     * @return a new ValidationRule initialized to the current defaults
	 *
	 */
	public static ValidationRule newValidationRule() {
		// Static entry points delegate to the current instance so a subclass factory can supply
		// other implementations.
		return current._newValidationRule();
	}

    protected ValidationRule _newValidationRule() {
		return new ValidationRuleC();
	}
	
	
	public static MethodAction newValidationAction() {
		return current._newValidationAction();
	}

    protected MethodAction _newValidationAction() {
		return new ValidationActionC();
	}
	
	
}
