package com.galtaren.rule;

import java.util.Collection;

/**
 * One action in a rule, iterating over a collection.
 */
public interface RuleActionIterator
        extends RuleAction
{
    public String getPropertyName();

    public void setPropertyName(String aProperty);

    /**
     * The actions run for each element, in sort order.
     */
    public java.util.Collection getActions();

    public void setActions(Collection actions);

    // Enable breaking from iterator if some condition is true
    public RuleCondition getBreakCondition();

    public void setBreakCondition(RuleCondition rc);

}
