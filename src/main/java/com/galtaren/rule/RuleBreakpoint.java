/*
 * Describes a debugger breakpoint by up to four identifiers: a rule set ID or resource, a rule,
 * and an action. These are resolved to the most specific matching entity, held in breakpoint.
 * reset first clears any registration with RuleExecutionMonitor, then looks up the rule set, the
 * rule within it, and the action within the rule or rule set, each later match overwriting the
 * earlier. add registers with the monitor. setEnabled clears and re-registers so the monitor sees
 * the new flag. Lookup failures yield null rather than throwing.
 */
package com.galtaren.rule;

import com.galtaren.query.QueryFactory;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * Breakpoint object
 */
public class RuleBreakpoint
{
  private String ruleSetId;
  private String ruleSetResource;
  private String ruleId;
  private String ruleActionId;
  private Object breakpoint;
  private boolean enabled;

  public RuleBreakpoint(String aRuleSetId,String aRuleSetResource,
    String aRuleId,String aRuleActionId)
  {
    ruleSetId         = aRuleSetId;
    ruleSetResource   = aRuleSetResource;
    ruleId            = aRuleId;
    ruleActionId      = aRuleActionId;
    enabled           = true;
    // The target is resolved at construction; registration happens only when add is called.
    reset();
  }

  public String getRuleSetId()
  {
    return ruleSetId;
  }
  public String getRuleId()
  {
    return ruleId;
  }
  public String getRuleActionId()
  {
    return ruleActionId;
  }
  public Object getBreakpoint()
  {
    return breakpoint;
  }
  public String getRuleSetResource()
  {
    return ruleSetResource;
  }

  /**
   * Find the breakpoint entity - if any
   */
  public void reset()
  {
    // Delete if set
    RuleExecutionMonitor.clearBreakpoint(this);
    breakpoint = null;
    Rule rule = null;
    RuleSet ruleSet = null;
    RuleAction ruleAction = null;
    // A rule set ID takes precedence over a rule set resource.
    if (ruleSetId != null)
    {
      ruleSet = findRuleSet(ruleSetId);
      breakpoint = ruleSet;
    }
    else if (ruleSetResource != null)
    {
      ruleSet = RuleFactory.getRuleSetResource(ruleSetResource);
      breakpoint = ruleSet;
    }

    if ((ruleId != null))
    {
      // A given rule ID replaces the rule-set target even when its lookup fails, leaving
      // breakpoint null in that case.
      rule = findRule(ruleSet,ruleId);
      breakpoint = rule;
    }

    if (ruleActionId != null)
    {
      ruleAction = findRuleAction(ruleSet,rule,ruleActionId);
      breakpoint = ruleAction;
    }
  }

  public void add()
  {
    RuleExecutionMonitor.setBreakpoint(this);
  }

  public void setEnabled(boolean flag)
  {
    RuleExecutionMonitor.clearBreakpoint(this);
    enabled = flag;
    RuleExecutionMonitor.setBreakpoint(this);
  }
  public boolean isEnabled()
  {
    return enabled;
  }
  // ==========================================================
  // Entity finding
  // ==========================================================
  protected RuleSet findRuleSet(String aName)
  {
    // Only number is ID
    long id = 0;
    try
    {
      // A numeric name such as "42" is looked up by ID. A non-numeric name, or a number that is
      // zero or negative, leaves id at 0 and is looked up by name.
      id = Long.parseLong(aName);
    }
    catch(Exception e){}

    try
    {
      RuleSet rs = null;
      if (id > 0)
      {
        rs = (RuleSet)QueryFactory.getQueryService().find(RuleSet.class,id);
      }
      else
      {
        rs = (RuleSet)QueryFactory.getQueryService().find(RuleSet.class,aName);
      }
      return rs;
    }
    catch(Exception e)
    {
      return null;
    }
  }

  protected Rule findRule(RuleSet rs,String aName)
  {
    try
    {
      if (rs != null)
      {
        // Try collection
        Rule r = rs.getRule(aName);
        // The rule set's own rule collection is tried first, then a bean property of that name on
        // the rule set.
        if (r == null)
          r = (Rule)PropertyUtils.getProperty(rs,aName);
        return r;
      }
      // If not set then try by ID or name
      else
      {
        // Only number is ID
        long id = 0;
        try
        {
          id = Long.parseLong(aName);
        }
        catch(Exception e){}

        Rule r = null;
        if (id > 0)
        {
          r = (Rule)QueryFactory.getQueryService().find(Rule.class,id);
        }
        else
        {
          r = (Rule)QueryFactory.getQueryService().find(Rule.class,aName);
        }
        return r;

      }
    }
    catch(Exception e)
    {
      return null;
    }
  }

  protected RuleAction findRuleAction(RuleSet rs,Rule r,String aName)
  {
    RuleAction action = null;
    try
    {
      if (r != null)
      {
        // Try collection
        action = r.getAction(aName);
        if (action == null)
          action = (RuleAction)PropertyUtils.getProperty(r,aName);
        return action;
      }
      else
      if (rs != null)
      {
        // "default" selects the rule set's default action; any other name is read as a property of
        // the rule set.
        if (aName.equals("default"))
        return rs.getDefaultAction();
        // Property of rule set
        action = (RuleAction)PropertyUtils.getProperty(rs,aName);
        return action;
      }
      else
      {
        // Only number is ID
        long id = 0;
        try
        {
          id = Long.parseLong(aName);
        }
        catch(Exception e){}

        // With neither a rule nor a rule set, only a positive numeric ID is looked up; any other
        // name returns null.
        if (id > 0)
        {
          action = (RuleAction)QueryFactory.getQueryService().find(RuleAction.class,id);
        }

        return action;
      }
    }
    catch(Exception e)
    {
      return null;
    }
  }

  public String toString()
  {
    StringBuilder s = new StringBuilder(256);
    // hashCode is not overridden here, so it tells instances with the same identifiers apart.
    s.append("RuleBreakpoint (").append(hashCode());
    if (ruleSetId != null)
      s.append(",RuleSet=").append(ruleSetId);
    if (ruleSetResource != null)
      s.append(",RuleSetResource=").append(ruleSetResource);
    if (ruleId != null)
      s.append(",Rule=").append(ruleId);
    if (ruleActionId != null)
      s.append(",RuleAction=").append(ruleActionId);
    s.append(')');
    if (breakpoint != null)
    {
      s.append(" = ").append(breakpoint);
    }
    return s.toString();
  }

}
