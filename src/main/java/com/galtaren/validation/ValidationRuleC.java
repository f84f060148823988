package com.galtaren.validation;

import com.galtaren.exception.IdcException;
import com.galtaren.exception.IdcRuntimeException;
import com.galtaren.message.ErrorMessage;
import com.galtaren.message.MessageFactory;
import com.galtaren.message.MessageStatus;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.rule.Rule;
import com.galtaren.rule.RuleAction;
import com.galtaren.rule.RuleC;
import com.galtaren.rule.RuleExecutionException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.beanutils.PropertyUtils;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Concrete implementation of Rule
 */
public class ValidationRuleC extends RuleC implements ValidationRule
{
	/**
	 * ValidationParameters 
	 * Held in an indirection value holder so that they can be lazily loaded.
	 */
	protected ValueHolderInterface validationParameters = new ValueHolder();
	
	/**
	 * property used to pass along to action methods as subject
	 */
	protected String validationProperty;
	
	/**
	 * property used to read back returned errors
	 */
	protected String errorProperty;

	/**
	 * Temporary (merged parameters)
	 */
	private transient ValidationParameters tmpParams;

	/* (non-Javadoc)
	 * @see com.galtaren.rule.RuleC#resetTransients()
	 */
	public void resetTransients() {
		// Clears the merged parameter cache so the next get rebuilds it.
		super.resetTransients();
		tmpParams = null;
		
	}
	
	/**
	 * @return ValidationParameters returns the validationParameters.
	 */
	public ValidationParameters getValidationParameters() {
		// The merged result is cached; later changes to the parent rule are only seen after
		// resetTransients.
		if (tmpParams != null) 
			return tmpParams;
		
		
		tmpParams =  (ValidationParameters) validationParameters.getValue();
		
		if (tmpParams == null) {
			// A rule with no stored parameters still gets an empty set, so callers never receive
			// null.
			tmpParams = new RuleActionValidationParametersC();
		}
		
		// Links to the parent's merged parameters so keys missing here are looked up in ancestors.
		if (this.getParentRule() instanceof ValidationRule) {
			// Merge in parent parameters
			tmpParams.setParentParameters(((ValidationRule)getParentRule()).getValidationParameters());
		}
		
		return tmpParams;
	}

	/**
	 * @param validationParams The validationParameters to set.
	 */
	public void setValidationParameters(ValidationParameters validationParams) {
		// The cached merged parameters are not cleared here, so a value set after the first get is
		// not seen until resetTransients.
		this.validationParameters.setValue(validationParams);
	}
	
	/**
	 * @return String returns the validation property.
	 */
	public String getValidationProperty() {
		return validationProperty;
	}
	
	/**
	 * Sets the property to pass to validation methods as subject.
	 * @param validationProperty The validationProperty to set.
	 */
	public void setValidationProperty(String validationProperty) {
		this.validationProperty = validationProperty;
	}
	
	/**
	 * Returns the property to publish the returned errors to
	 * @return the error property
	 */
	public String getErrorProperty() {
		return errorProperty;
	}
	
	/**
	 * Sets the property to publish returned errors to
	 * @param errorProperty
	 */
	public void setErrorProperty(String errorProperty) {
		this.errorProperty = errorProperty;
	}

    public void execute(Object subject) throws RuleExecutionException {
		Collection errors = new ArrayList();
		
		try {
			// An abort stops further actions and child rules, but the errors gathered so far are
			// kept and still published.
			validate(subject, errors);
		} catch (AbortValidationException ave) {
			// ignore - errors already set.
		}
		
		// Workflow messages take the errors directly and fail on any error; other subjects receive
		// the list through the error property.
		if (subject instanceof WorkflowMessage) {
			if (errors != null) {
				((WorkflowMessage)subject).addErrors(errors);
				if (!errors.isEmpty())
					((WorkflowMessage)subject).setStatus(MessageStatus.FAILURE);
			}
		} else if (this.getErrorProperty() != null) {
			try {
				// Errors are written even when empty, which clears any earlier list on the
				// subject.
				PropertyUtils.setProperty(subject, getErrorProperty(), errors);
			} catch (Exception e) {
				log.error("ValidationRule: Invalid error property: " + getErrorProperty());
			}
		}
	}
	
    public void validate(Object subject, Collection errors) throws AbortValidationException
	{
		if (getValidationProperty() != null) {
			try {
				// On lookup failure the original subject is still validated.
				subject = PropertyUtils.getProperty(subject, this.getValidationProperty());
			} catch (Exception e) {
				log.error("ValidationRule: No validation property found: " + getValidationProperty());
			}
		}

        for (Iterator it = getActions().iterator(); it.hasNext(); ) {
            RuleAction action = (RuleAction)it.next();
            // Only validation actions run; other actions on the rule are skipped.
            if (action instanceof ValidationActionC) {
				try {
                    Collection result = (Collection)((ValidationActionC)action).executeWithReturn(subject);
                    if (result != null) {
						errors.addAll(result);
                        for (Iterator eit = result.iterator(); eit.hasNext(); ) { 
                            ErrorMessage emsg = (ErrorMessage)eit.next();
							// Severity 4 or more aborts the whole chain after all of this result's
							// errors have been added.
							if (emsg.getSeverity() >= 4)
								throw new AbortValidationException();
						}
					}
				} catch (AbortValidationException ave) {
					throw ave;
				} catch (IdcRuntimeException e) {
                    // Thrown exceptions become error messages with the same severity, so they
                    // abort by the same rule as returned errors.
                    ErrorMessage emsg = MessageFactory.newErrorMessage();
					emsg.setException(e);
					emsg.setErrorCode(e.getMessageKey());
					emsg.setSeverity(e.getSeverity());
					errors.add(emsg);
					if (e.getSeverity() >= 4)
						throw new AbortValidationException();
				} catch (IdcException e) {
                    ErrorMessage emsg = MessageFactory.newErrorMessage();
					emsg.setException(e);
					emsg.setErrorCode(e.getMessageKey());
					emsg.setSeverity(e.getSeverity());
					errors.add(emsg);
					if (e.getSeverity() >= 4)
						throw new AbortValidationException();
				}
			}
		}
		
		// Children see the narrowed subject and run only if they match it, sharing the same error
		// list.
		for (Iterator it = getChildrenRules().iterator(); it.hasNext(); ) {
			Rule rule = (Rule)it.next();
			if ((rule instanceof ValidationRule) &&
					rule.isMatch(subject))
				((ValidationRule)rule).validate(subject, errors);
		}
	}
}
