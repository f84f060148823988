package com.galtaren.rule;

import com.galtaren.persistence.Entity;

/**
 * Represents an action to be performed if a Rule
 * is matched.
 * 
 */
public interface RuleAction extends Entity
{
  // Context Variables
  public final static String CONTEXT_VARIABLE_RULE = "rule";
  /**
   * Context variable names that conditions can reach with a "$" prefix, e.g. "$rule" gives the
   * rule being executed.
   */
  public final static String CONTEXT_VARIABLE_RULESET = "ruleSet";
  /**
   * Lookup of special properties ignores case, so "dateTime" and "$datetime" name the same value.
   */
  public final static String CONTEXT_VARIABLE_ACTION = "action";
  public final static String CONTEXT_VARIABLE_EXCEPTION = "exception";
  public final static String CONTEXT_VARIABLE_TIME = "time";
  public final static String CONTEXT_VARIABLE_DATE = "date";
  public final static String CONTEXT_VARIABLE_DATETIME = "dateTime";
  public final static String CONTEXT_VARIABLE_LOCAL = "local";
  public final static String CONTEXT_VARIABLE_INDEX = "index";
  public final static String CONTEXT_VARIABLE_USER = "user";
  public final static String CONTEXT_VARIABLE_MESSAGE = "message";

  /**
   * Execute the action on the subject object.
   * 
   * @param subject - Object
   * @throws Exception
   */
  public void execute(Object subject) throws Exception;

  public void setRule(Rule rule);

  public Rule getRule();

  /**
   * Actions are ordered by this value within their rule.
   */
  public int getSortOrder();

  public void setSortOrder(int sortOrder);

  public String getName();

  public void setName(String name);

  /**
   * Descriptive comments for rule action.
   * 
   * @return comments - String
   */
  public String getComment();

  public void setComment(String comment);

}
