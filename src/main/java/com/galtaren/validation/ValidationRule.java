package com.galtaren.validation;

import com.galtaren.rule.Rule;

import java.util.Collection;

/**
 * Model of validation rule.
 */
public interface ValidationRule extends Rule
{
	/**
	 * @return String returns the validation property.
	 */
	public String getValidationProperty();

	/**
	 * Sets the property to pass to validation methods as subject.
	 * @param validationProperty The validationProperty to set.
	 */
	public void setValidationProperty(String validationProperty);

	/**
	 * Returns the property to publish the returned errors to
	 * @return the error property
	 */
	public String getErrorProperty();

	/**
	 * Sets the property to publish returned errors to
	 * @param errorProperty
	 */
	public void setErrorProperty(String errorProperty);

	/**
	 * Returns the parameters to the validation
	 * @return the validation parameters
	 */
	public ValidationParameters getValidationParameters();

	/**
	 * Set the validation parameters to pass on to validation test methods
	 * @param validationParameters The validationParameters to set.
	 */
	public void setValidationParameters(ValidationParameters validationParameters);

	/**
	 * Perform validation.
	 * @param subject Subject to validation
	 * @param errors Returned errors place here
	 * @throws AbortValidationException Thrown to abort validation chain.
	 */
	public void validate(Object subject, Collection errors) throws AbortValidationException;
}
