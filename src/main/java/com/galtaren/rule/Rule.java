/*
 * Declares the contract of a rule: matching a subject, ordering by sort order, holding one
 * condition and a collection of actions, and linking to a parent, child rules and a rule set.
 * Because it extends Comparable, implementations must supply an ordering. Children and actions can
 * be looked up or replaced by name.
 */
package com.galtaren.rule;

import com.galtaren.persistence.NamedEntity;

import java.util.Collection;

/**
 * A rule combines a condition with a collection of actions. Rules can be
 * arranged in a hierarchy of parent and child rules and belong to a rule set.
 */
public interface Rule extends NamedEntity, Comparable
{
  public boolean isMatch(Object subject);
  
  public int getSortOrder();
  
  public void setSortOrder(int sortOrder);
  
  public void setSortOrder(int sortOrder, boolean minorStep);
  
  public void setCondition(RuleCondition condition);
  
  public RuleCondition getCondition();
  
  public void addAction(RuleAction action);
  
  public void addAction(RuleAction action, RuleAction otherAction);
  
  public void setActions(Collection actions);
  
  public Collection getActions();
  
  public void setParentRule(Rule parentRule);
  
  public Rule getParentRule();
  
  public boolean isChild();
  
  public void setChildrenRules(Collection childrenRules);
  
  public Collection getChildrenRules();
  
  public void addChildRule(Rule child);
  
  public void addChildRule(Rule child, Rule otherChild);
  
  public boolean isParent();
  
  public void setRuleSet(RuleSet ruleSet);
  
  public RuleSet getRuleSet();
  
  public Collection getMatchingRules(Object subject);
  
  /**
   * Unlike isMatch, which only returns a boolean, execute can fail with the checked
   * RuleExecutionException, which callers must catch or declare.
   */
  public void execute(Object subject) throws RuleExecutionException;
  
  public Rule getChildRule(String name);
 
  public void setChildRule(String name, Rule child);
 
  public RuleAction getAction(String name);
 
  public void setAction(String name, RuleAction action);
  
}
