package com.galtaren.finance.creditLimit;

import com.galtaren.exception.IdcException;
import com.galtaren.rule.RuleSetActionC;

/**
 * Rule set action that exposes its own rule on the credit workflow message for the duration of the
 * parent execution.
 */
public class CreditLimitActionC extends RuleSetActionC implements CreditLimitAction {
	
	/**
	 * Sets this action's rule on the credit workflow message while the action executes.
	 * @throws IdcException 
	*/
	public void execute(Object msg) throws IdcException {
		// The message must be a CreditWorkflowMessage; any other type throws ClassCastException
		// before anything runs.
		CreditWorkflowMessage cwm = (CreditWorkflowMessage)msg;

		cwm.setCreditLimitRule((CreditLimitRule)getRule());

		// If the parent execution throws, the rule is not cleared and stays set on the message.
		super.execute(msg);
		cwm.setCreditLimitRule(null);
	}
}
