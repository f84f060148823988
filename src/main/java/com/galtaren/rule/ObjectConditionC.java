/*
 * Evaluates one property of a subject against an argument, either by plain equality or by calling
 * a named method whose result must be a Boolean. getArgument supplies the argument from another
 * subject property or from a constant, and isPropertyMatch picks the comparison path. The
 * inherited isMatch then applies inversion to that result. getIndexProperty and getIndexMethod
 * tell an indexer which property value could match, and the class-name fields resolve to classes
 * on demand.
 */
package com.galtaren.rule;

import com.galtaren.util.MethodUtilC;

import org.apache.commons.beanutils.PropertyUtils;

public class ObjectConditionC extends PropertyConditionC implements ObjectCondition
{
  private String methodName = null;
  private AttributeConstant constantArg = null;
  private String propertyArg = null;
  private boolean invokeOnArg = false;
  private String objectClassName;
  private String argumentClassName;

  @Override
  public void resetTransients()
  {
    super.resetTransients();
    // Nothing to reset
  }

  public String getMethodName()
  {
    return methodName;
  }

  public void setMethodName(String method)
  {
    methodName = method;
  }

  public boolean isInvokeOnArg()
  {
    return invokeOnArg;
  }

  public void setInvokeOnArg(boolean flag)
  {
    invokeOnArg = flag;
  }

  public AttributeConstant getConstantArg()
  {
    return constantArg;
  }

  public void setConstantArg(AttributeConstant arg)
  {
    constantArg = arg;
  }

  public String getPropertyArg()
  {
    return propertyArg;
  }

  public void setPropertyArg(String arg)
  {
    propertyArg = arg;
  }

  /**
   * A property argument wins over a constant when both are set. A failed property lookup is logged
   * at debug level and yields null, as does having neither.
   */
  public Object getArgument(Object subject)
  {
    if (propertyArg != null)
    {
      try
      {
        Object arg = PropertyUtils.getProperty(subject, propertyArg);
        if (isDebug())
          logDebug("Argument property {0} of {1} is {2}", new Object[]{propertyArg, subject, arg});
        return arg;
      }
      catch (Exception e)
      {
        logDebug("Exception {0}", new Object[]{e});
        return null;
      }
    }
    else if (constantArg != null)
    {
      Object arg = constantArg.getObject();
      if (isDebug())
        logDebug("Argument is {0}", new Object[]{arg});
      return arg;
    }
    return null;
  }

  public boolean isArgument()
  {
    return (propertyArg != null || constantArg != null);
  }

  /**
   * A null, empty or 'equals' method name (any case) means null-safe equality: both null gives
   * true, one null gives false, otherwise property.equals(arg), so property "abc" and constant
   * "abc" match. Any other name goes to MethodUtilC.invoke. With invokeOnArg set and an argument
   * configured, the call is on the argument with the property. Otherwise it is on the property,
   * with the argument or with no arguments, and a null property gives false.
   */
  protected boolean isPropertyMatch(Object subject)
  {
    boolean result = false;
    Object arg = getArgument(subject);
    try
    {
      Object property = getObjectProperty(subject);
      if (getMethodName() == null || getMethodName().length() == 0 || getMethodName().equalsIgnoreCase("equals"))
      {
        if (property == null && arg == null)
          result = true;
        else if (property != null && arg != null)
        {
          result = property.equals(arg);
        }
        else
          result = false;
      }
      else if (isInvokeOnArg() && isArgument())
      {
        if (isDebug())
          logDebug("Invoke {0} on {1} with {2}", new Object[]{getMethodName(), arg, property});
        // Any exception, including a ClassCastException when the call returns something other than
        // a Boolean, is caught below and becomes false.
        result = ((Boolean)MethodUtilC.invoke(arg, getMethodName(), property)).booleanValue();
      }
      else if (property != null)
      {
        if (isArgument())
        {
          if (isDebug())
            logDebug("Invoke {0} on {1} with {2}", new Object[]{getMethodName(), property, arg});
          result = ((Boolean)MethodUtilC.invoke(property, getMethodName(), arg)).booleanValue();
        }
        else
        {
          if (isDebug())
            logDebug("Invoke {0} on {1}", new Object[]{getMethodName(), property});
          Object[] args = {};
          result = ((Boolean)MethodUtilC.invoke(property, getMethodName(), args)).booleanValue();
        }
      }
    }
    catch (Exception e)
    {
      return false;
    }
    return result;
  }


  public boolean evaluate(Object subject)
  {
    return isMatch(subject);
  }

  @Override
  public Object getIndexProperty(String key)
  {
    // Only a null method name counts here, while isPropertyMatch also treats an empty name as
    // equality. Keys other than the condition's own property are reported as NONE.
    if (key.equals(getPropertyName()))
    {
      // A specific set of values for the property can not be determined,
      // unless it the constant value.
      if (getMethodName() == null && !isInvertCondition() && getConstantArg() != null)
        return getConstantArg().getValue();
      else
        return WILDCARD;
    }
    else
      return NONE;
  }

  @Override
  public String getIndexMethod(String key)
  {
    if (key.equals(getPropertyName()))
      return "AND";
    else
      return null;
  }

  /**
   * Resolves the stored name through RuleExecutionMonitor.classForName. A null or empty name gives
   * null, and a failed lookup is logged as an error and also gives null. getArgumentClass works
   * the same way for the argument class name.
   */
  public Class getObjectClass()
  {
    if (objectClassName != null && objectClassName.length() > 0)
      try
      {
        return RuleExecutionMonitor.classForName(objectClassName);
      }
      catch (Exception e)
      {
        log.error("Class not found: " + objectClassName, e);
        return null;
      }
    else
      return null;
  }

  public String getObjectClassName()
  {
    return objectClassName;
  }

  public void setObjectClassName(String className)
  {
    objectClassName = className;
  }

  public Class getArgumentClass()
  {
    if (argumentClassName != null && argumentClassName.length() > 0)
      try
      {
        return RuleExecutionMonitor.classForName(argumentClassName);
      }
      catch (Exception e)
      {
        log.error("Class not found: " + argumentClassName, e);
        return null;
      }
    else
      return null;
  }

  public String getArgumentClassName()
  {
    return argumentClassName;
  }

  public void setArgumentClassName(String className)
  {
    argumentClassName = className;
  }

}
