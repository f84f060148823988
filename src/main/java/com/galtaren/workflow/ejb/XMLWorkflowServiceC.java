package com.galtaren.workflow.ejb;

import com.galtaren.message.WorkflowMessage;
import com.galtaren.rule.ejb.RuleBasedWorkflowServiceC;

/**
 * This bean does very little but act as a starting point for a workflow
 * event process chain.  All it does is pass messages on to a destination
 * based on the rules provided to it.
 *
 */
public class XMLWorkflowServiceC extends RuleBasedWorkflowServiceC {
	/**
	 * Always returns null, so callers get no converted message.
	 */
	public WorkflowMessage convert(String tExString, WorkflowMessage wfMsg) {
		// TBD: implement!
		return null;
	}
}
