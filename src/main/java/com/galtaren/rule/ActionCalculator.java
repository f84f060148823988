package com.galtaren.rule;

import com.galtaren.exception.IdcException;
import com.galtaren.finance.calculator.Calculator;

/**
 * The basic component for creating a rule based calculation. These are
 * configured in the rules engine based on the execution action. Note that this
 * interface is a specialization of the Calculator interface that does not
 * return a value (a non function).
 * 
 * @see com.galtaren.finance.calculator.Calculator
 * 
 * @stereotype component
 */
public interface ActionCalculator extends Calculator {
    
    /**
     * The subject object is the object to which the calculation will be applied,
     * typically the parameter of the setter method. 
     * @param subject
     * @throws IdcException
     */
	void execute(Object subject) throws IdcException;
}
