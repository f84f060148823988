/*
 * Exception for failures during rule execution that records the context of the failure: rule, rule
 * set, action or condition, and subject. The constructor taking only a cause copies or defaults
 * the severity, logs the cause and snapshots RuleExecutionMonitor's execution stack and property
 * map. Most context constructors chain to it and then replace its one-entry message parameters
 * with five: cause, subject, action or condition, rule, rule set.
 */
package com.galtaren.rule;

import com.galtaren.exception.IdcException;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.util.ArrayList;
import java.util.Map;

public class RuleExecutionException
	extends IdcException
{

	Rule rule;
	RuleAction ruleAction;
	Object subject;
	RuleSet ruleSet;
	RuleCondition ruleCondition;
    ArrayList stack;
    Map propertyMap;
    protected Log log = LogFactory.getLog( getClass());


	public RuleExecutionException()
	{
		super();
	}


	public RuleExecutionException( String name)
	{
		super( name);
	}

	public RuleExecutionException(Exception cause)
	{
		super( cause);
		// An IdcException cause passes on its own severity; any other exception gets severity 3.
		if( cause instanceof IdcException)
		{
			setSeverity( ((IdcException) cause).getSeverity());
		}
		else 
		{
			setSeverity( 3);
		}
        log.error( "RuleExecutionException: exception encountered", cause);
        // The stack is copied into a new list so it keeps the state at the moment of failure; the
        // property map is stored as returned.
        stack = new ArrayList( RuleExecutionMonitor.getExecutionStack());
        propertyMap = RuleExecutionMonitor.getPropertyMap();
        Object params[] = new Object[1];
        params[0] = cause;
        setMessageParameters(params);
	}

	public RuleExecutionException(Exception cause, RuleSet ruleSet, RuleAction action, Object subject)
	{
		this( cause);
		// This constructor never records a rule, so parameter slot 3 is always null.
		this.rule = null;
		this.ruleSet = ruleSet;
		this.ruleAction = action;
		this.subject = subject;
		Object params[] = new Object[5];
		params[0] = cause;
		params[1] = subject;
		params[2] = ruleAction;
		params[3] = rule;
		params[4] = this.ruleSet;
		setMessageParameters(params);
	}

	public RuleExecutionException(Exception cause, Rule rule, RuleAction action, Object subject)
	{
		this( cause);
		this.rule = rule;
		if( rule != null)
		{
			// The rule set is taken from the rule, which may resolve it through its parent chain.
			this.ruleSet = rule.getRuleSet();
		}
		else 
		{
			this.ruleSet = null;
		}
		this.ruleAction = action;
		this.subject = subject;
		Object params[] = new Object[5];
	    params[0] = cause;
	    params[1] = subject;
	    params[2] = ruleAction;
	    params[3] = this.rule;
	    params[4] = this.ruleSet;
		setMessageParameters(params);
	}

	public RuleExecutionException(Exception cause, Rule rule, RuleCondition condition, Object subject)
	{
		this( cause);
		this.rule = rule;
		if( rule != null)
		{
			this.ruleSet = rule.getRuleSet();
		}
		else 
		{
			this.ruleSet = null;
		}
		this.ruleCondition = condition;
		this.subject = subject;
		Object params[] = new Object[5];
	    params[0] = cause;
	    params[1] = subject;
	    params[2] = ruleCondition;
	    params[3] = this.rule;
	    params[4] = this.ruleSet;
		setMessageParameters(params);
	}

	public RuleExecutionException(Exception cause, Rule rule, Object subject)
	{
		// Calls super directly, not this(cause), so this path skips the severity copy, the logging
		// and the stack and property snapshots; parameter slot 2 stays null.
		super( cause);
		this.rule = rule;
		if( rule != null)
		{
			this.ruleSet = rule.getRuleSet();
		}
		else 
		{
			this.ruleSet = null;
		}
		this.subject = subject;
		Object params[] = new Object[5];
		params[0] = cause;
		params[1] = subject;
		params[2] = null;
		params[3] = this.rule;
		params[4] = this.ruleSet;
		setMessageParameters(params);
	}

	public Rule getRule()
	{
		return rule;
	}

	public RuleAction getRuleAction()
	{
		return ruleAction;
	}

	public Object getSubject()
	{
		return subject;
	}

	public RuleCondition getRuleCondition()
	{
		return ruleCondition;
	}
	/**
	 * Returns the rule set.
	 * @return RuleSet
	 */
	public RuleSet getRuleSet()
	{
		return ruleSet;
	}

}
