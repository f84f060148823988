/*
 * Adds two property names to a magnitude condition, used as comparison values.
 */
package com.galtaren.rule;

public interface PropertyMagnitudeCondition extends MagnitudeCondition
{
  String getProperty1();
  void setProperty1(String property);
  String getProperty2();
  void setProperty2(String property);
}
