/*
 * Compares a subject's property with two other properties of the same subject by passing all three
 * values to the inherited compare method.
 */
package com.galtaren.rule;

public class PropertyMagnitudeConditionC extends MagnitudeConditionC implements
    PropertyMagnitudeCondition
{
  private String property1;
  private String property2;

  public String getProperty1()
  {
    return property1;
  }

  public void setProperty1(String property)
  {
    property1 = property;

  }

  public String getProperty2()
  {
    return property2;
  }

  public void setProperty2(String property)
  {
    property2 = property;
  }

  protected boolean isPropertyMatch(Object subject)
  {
    // A null main value fails the match, and an unset property name leaves its comparison value
    // null. Each value read must be Comparable or the cast throws ClassCastException.
    Comparable dp = (Comparable)getObjectProperty(subject);
    if (dp == null)
      return false;
    Comparable prop1 = null;
    Comparable prop2 = null;
    if (getProperty1() != null && getProperty1().length() > 0)
      prop1 = (Comparable)getObjectProperty(subject, getProperty1());
    if (getProperty2() != null && getProperty2().length() > 0)
      prop2 = (Comparable)getObjectProperty(subject, getProperty2());
    return compare(dp, prop1, prop2);
  }
}
