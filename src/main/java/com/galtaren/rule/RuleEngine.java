package com.galtaren.rule;

import com.galtaren.exception.IdcException;

/**
 * This interface is implemented by rule engines.
 * 
 */
public interface RuleEngine
{
	/**
	 * Top level method for calling the rule engine.
	 * 
	 * @param ruleSetName
	 *                  Name of a rule set to executed.
	 * @param subject
	 *                  Object against which rule set is executed.
	 * @throws IdcException
	 */
	public void execute( String ruleSetName, Object subject)
		throws IdcException;

	/**
	 * Top level method for calling the rule engine.
	 * 
	 * @param ruleSet
	 *                  A rule set to executed.
	 * @param subject
	 *                  Object against which rule set is executed.
	 * @throws IdcException
	 */
	public void execute( RuleSet ruleSet, Object subject)
		throws IdcException;
	/**
	 * Top level method for calling the rule engine.
	 * 
	 * @param ruleSetAction
	 *                  An interface, a RuleSet Action, to be executed.
	 * @param subject
	 *                  Object against which rule set is executed.
	 * @throws IdcException
	 */
	public void execute( RuleSetAction ruleSetAction, Object subject)
		throws IdcException;

}
