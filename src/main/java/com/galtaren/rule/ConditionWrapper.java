package com.galtaren.rule;

/**
 * Simple wrapper to use NamedCondition as RuleCondition.
 */

public interface ConditionWrapper extends PropertyCondition {
    /**
     * The wrapped condition is a NamedCondition, not a RuleCondition.
     */
    public NamedCondition getCondition();

    public void setCondition(NamedCondition condition);
}
