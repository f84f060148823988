/*
 * Runs a validator as a rule action. The object resolved for the subject is cast to Validator and
 * called with the subject and the owning rule's validation parameters, and its result is returned.
 * Framework exceptions pass through unchanged. Any other exception is logged and wrapped in a
 * RuleExecutionException.
 */
package com.galtaren.validation;

import com.galtaren.exception.IdcException;
import com.galtaren.exception.IdcRuntimeException;
import com.galtaren.rule.MethodActionC;
import com.galtaren.rule.Rule;
import com.galtaren.rule.RuleExecutionException;

/**
 * Simple method action for validation
 */
public class ValidationActionC extends MethodActionC {
	@Override
	public Object executeWithReturn(Object subject) throws IdcException {
		if (log.isDebugEnabled()) {
			StringBuilder msg = new StringBuilder(128);
			msg.append("ValidationActionC.invoke(Object subject)");
			msg.append(NEW_LINE).append("this=").append(this);
			msg.append(NEW_LINE).append("subject=").append(subject);
			log.debug(msg.toString());

		}
		try {
			Validator validator = (Validator) getObject(subject);
			ValidationParameters params =  getValidationParameters();
			
			Object result = validator.validate(subject, params);
			return result;
		} catch (IdcException ie) {
			throw ie;
			
		} catch (IdcRuntimeException ire) {
			throw ire;
			
		} catch (Exception e) {
			// Log an error
			log.error("ValidationAction", e);

			// Translate the exception
			Exception e1 = new RuleExecutionException(e, getRule(), this, subject);

			// Throw the translated exception
			throw (RuleExecutionException)e1;
		}
	}
	
	/**
	 * Returns null when the owning rule is not a ValidationRule, so the validator then receives
	 * null parameters.
	 */
	protected ValidationParameters getValidationParameters() {
        Rule rule = getRule();
        if (rule instanceof ValidationRule)
			return ((ValidationRule)rule).getValidationParameters();
		
		return null;
	}
}
