/*
 * Base for conditions on one named property of a subject. isMatch applies the inversion flag by
 * exclusive-or to the subclass's isPropertyMatch. Subclasses read values through
 * getObjectProperty, which reads a bean property path with PropertyUtils. A name starting with '$'
 * instead gets a special value from getSpecialProperty: the current date, time or date-time, the
 * session user, the current rule or rule set, or a RuleExecutionMonitor property.
 */
package com.galtaren.rule;

import com.galtaren.session.IdcSessionManager;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.time.IdcDateTime;

import java.sql.Time;
import java.util.TimeZone;

import org.apache.commons.beanutils.PropertyUtils;

public abstract class PropertyConditionC extends RuleConditionC implements PropertyCondition
{
  private String propertyName;
  private boolean invertCondition = false;
  
  public String getPropertyName()
  {
    return propertyName;
  }

  public void setPropertyName(String name)
  {
    propertyName = name;
  }

  public boolean isMatch(Object subject)
  {
    // The property match is always evaluated; the inversion is applied
    // by exclusive-or on the result.
    return isInvertCondition() ^ isPropertyMatch(subject);
  }
  
  public Object getObjectProperty(Object object)
  {
    return getObjectProperty(object, getPropertyName());
  }
  
  public boolean isInvertCondition()
  {
    return invertCondition;
  }

  public void setInvertCondition(boolean invert)
  {
    invertCondition = invert;
  }
  
  protected abstract boolean isPropertyMatch(Object subject);
  
  /**
   * A null or empty name returns the subject itself, and so does a failed bean lookup, which is
   * only logged at debug level. A '$' name returns the special value, which may be null.
   */
  protected Object getObjectProperty(Object object, String propName)
  {
    Object prop = object;
    if (propName != null && propName.length() > 0)
    {
      if (propName.charAt(0) == '$')
      {
        prop = getSpecialProperty(propName.substring(1));
        return prop;
      }
      else
        try
        {
          prop = PropertyUtils.getProperty(object, propName);
          if (isDebug())
            logDebug("ObjectProperty {0} of {1} is {2}", new Object[]{propName, object, prop});
        }
        catch (Exception e)
        {
          log.debug("PropertyCondition, property not found: " + propName, e);
        }
    }
    return prop;
  }
  
  @Override
  public Object getIndexProperty(String propertyName)
  {
    // Currently the default is not to index the property
    return WILDCARD;
  }
  
  protected Object getSpecialProperty(String propertyName)
  {
    Object obj = null;
    if (log.isDebugEnabled())
      logDebug("Evaluate special property {0}", new Object[]{propertyName});
    String subProperty = null;
    // Splits at the first period, so "date.UTC" gives name "date" and sub-property "UTC", and
    // "user.name" gives "user" and "name".
    int indexOfPeriod = propertyName.indexOf('.');
    if (indexOfPeriod >= 0)
    {
      subProperty = propertyName.substring(indexOfPeriod+1);
      propertyName = propertyName.substring(0, indexOfPeriod);
    }
    // Names match case-insensitively, so "$dateTime" finds DATETIME. The date-time value ignores
    // any sub-property.
    if (propertyName.equalsIgnoreCase(DATETIME))
    {
      IdcDateTime dt = DateTimeFactory.newDateTime();
      if (log.isDebugEnabled())
        logDebug("Special property dateTime is {0}", new Object[]{dt});
      return dt;
    }
    else if (propertyName.equalsIgnoreCase(DATE))
    {
      IdcDate date;
      if (subProperty != null)
      {
        // For date and time, the sub-property is a time-zone ID passed to TimeZone.getTimeZone,
        // which falls back to GMT for an unknown ID.
        TimeZone tz = TimeZone.getTimeZone(subProperty);
        if (log.isDebugEnabled())
          logDebug("Special property timezone is {0}", new Object[]{tz});
        date = DateTimeFactory.newDate(tz);
      }
      else
        date = DateTimeFactory.newDate();
      if (log.isDebugEnabled())
        logDebug("Special property date is {0}", new Object[]{date});
      return date;
    }
    else if (propertyName.equalsIgnoreCase(TIME))
    {
      Time time;
      if (subProperty != null)
      {
        TimeZone tz = TimeZone.getTimeZone(subProperty);
        IdcDateTime dt = DateTimeFactory.newDateTime(tz);
        time = dt.getTime();
      }
      else
      {
        IdcDateTime dt = DateTimeFactory.newDateTime();
        time = dt.getTime();
      }
      if (log.isDebugEnabled())
        logDebug("Special property time is {0}", new Object[]{time});
      return time;
    }
    else if (propertyName.equalsIgnoreCase(USER))
    {
      obj = IdcSessionManager.getInstance().getSessionContext().getUser();
    }
    else if (propertyName.equalsIgnoreCase(RuleAction.CONTEXT_VARIABLE_RULE))
    {
      obj = RuleExecutionMonitor.getCurrentRule();
    }
    else if (propertyName.equalsIgnoreCase(RuleAction.CONTEXT_VARIABLE_RULESET))
    {
      obj = RuleExecutionMonitor.getCurrentRuleSet();
    }
    else
    {
      obj = RuleExecutionMonitor.getProperty(propertyName);
    }
    // Only user, rule, rule set and monitor properties reach this point. Their sub-property is
    // read as a bean path, and a lookup error is logged and gives null.
    if (obj != null)
    {
      if (subProperty != null)
      {
        try
        {
          return PropertyUtils.getProperty(obj, subProperty);
        }
        catch (Exception e)
        {
          log.error("Exception: ",e);
          return null;
        }
      }
      else
        return obj;
    }
    else 
      return null;
  }

}
