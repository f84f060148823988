/*
 * Declares a condition on one named property with an inversion flag, plus names of special date,
 * time and user properties.
 */
package com.galtaren.rule;

public interface PropertyCondition extends RuleCondition
{
  String DATE = "date";
  String DATETIME = "datetime";
  String TIME = "time";
  String USER = "user";

  String getPropertyName();
  void setPropertyName(String name);
  boolean isInvertCondition();
  void setInvertCondition(boolean invert); 

}
