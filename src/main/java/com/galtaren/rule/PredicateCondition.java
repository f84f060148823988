/*
 * Declares a composite condition that joins owned conditions and condition calculators with an AND
 * or OR method, may invert the outcome, and lets members be found or replaced by name.
 */
package com.galtaren.rule;

import java.util.Collection;

public interface PredicateCondition extends RuleCondition
{
  String getMethod();
  void setMethod(String method);
  Collection getConditionCalculators();
  void setConditionCalculators(Collection conditions);
  void setOwnedConditions(Collection conditions);
  Collection getOwnedConditions();
  Collection getAllConditions();
  RuleCondition getOwnedCondition(String name); 
  void setOwnedCondition(String name, RuleCondition condition);
  ConditionCalculator getConditionCalculator(String name); 
  void setConditionCalculator(String name, ConditionCalculator calculator);
  boolean isInvertCondition();
  void setInvertCondition(boolean invert);
}
