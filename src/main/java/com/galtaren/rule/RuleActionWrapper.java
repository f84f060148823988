package com.galtaren.rule;

/**
 * Wrapper action for another action;
 * gets the value from the property and passes it as the action argument.
 */
public interface RuleActionWrapper extends RuleAction
{
    /**
     * The inner action receives the property value instead of the subject.
     */
    public RuleAction getAction();

    public void setAction(RuleAction aValue);

    public String getPropertyName();

    public void setPropertyName(String property);
}
