/*
 * Contract for a one-property rule index: a rule set offers rules through addRule, asks for AND
 * and OR candidates per parameter, and calls reset to clear.
 */
package com.galtaren.rule;

import com.galtaren.persistence.Entity;

import java.util.Collection;

public interface RuleSetIndex extends Entity {

    public RuleSet getRuleSet();

    public void setRuleSet(RuleSet rs);

    public String getPropertyName();

    public void setPropertyName(String name);

    public void reset();

    public boolean addRule(Rule rule);

    public Collection getMatchingAndRules(Object param);

    public Collection getMatchingOrRules(Object param);
}
