/*
 * Declares a property condition that tests a subject's property against an argument taken from a
 * constant or another property, optionally through a named method, and holds class names for
 * object and argument.
 */
package com.galtaren.rule;

public interface ObjectCondition extends PropertyCondition
{
  String getMethodName();
  void setMethodName(String method);
  boolean isInvokeOnArg();
  void setInvokeOnArg(boolean flag);
  AttributeConstant getConstantArg();
  void setConstantArg(AttributeConstant arg);
  String getPropertyArg();
  void setPropertyArg(String arg);
  Object getArgument(Object subject);
  boolean isArgument();
  String getObjectClassName();
  void setObjectClassName(String className);
  Class getObjectClass();
  Class getArgumentClass();
  String getArgumentClassName();
  void setArgumentClassName(String className);
}
