package com.galtaren.rule;

import com.galtaren.finance.calculator.Calculator;

/**
 * Represents a method that returns a boolean value. The
 * method's implementation typically evaluates the given
 * condition and returns the true, false values depending
 * on the condition. For example this can be used to 
 * return whether a trade is internal or external by
 * evaluating a condition and returning the appropriate 
 * boolean.
 */
public interface ConditionCalculator extends Calculator, RuleCondition {
    /**
     * A null condition makes the calculator never match, yet index as WILDCARD.
     */
    public RuleCondition getCondition();
    public void setCondition(RuleCondition c);
}
