package com.galtaren.rule;

import com.galtaren.persistence.Entity;

/**
 * One action in a rule.
 * <p/>
 * The action supports the context elements $rule, $ruleSet, $action, time,
 * $dateTime, $date, $user
 */
public interface RuleActionCalculator
        extends Entity, RuleAction
{
    /**
     * Holds the calculator that execute delegates to.
     */
    public ActionCalculator getCalculator();

    public void setCalculator(ActionCalculator aCalculator);
}
