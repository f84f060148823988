/*
 * Declares what a workflow rule action exposes: its TransactionCalculator, its workflow methods,
 * an int exception severity, and two class collections, read-only and non-read-only.
 */
package com.galtaren.workflow;

import com.galtaren.rule.RuleAction;
import com.galtaren.transaction.TransactionCalculator;

public interface WorkflowAction extends RuleAction
{

	//TransactionCalculator
	public void setTransactionCalculator(TransactionCalculator newTxCalculator);
	public TransactionCalculator getTransactionCalculator();

	//WorkflowMethod
	public void addWorkflowMethod(WorkflowMethod newWorkflowMethod);
	public void setWorkflowMethods(java.util.Collection newWorkflowMethods);
	public java.util.Collection getWorkflowMethods();

	//severity
	public void setExceptionSeverity(int exceptionSeverity);
	public int getExceptionSeverity();
	
	//read only classes
	java.util.Collection getReadOnlyClasses();
	void setReadOnlyClasses(java.util.Collection c);
	
	//non read only classes
	java.util.Collection getNonReadOnlyClasses();
	void setNonReadOnlyClasses(java.util.Collection c);
	
	/**
	 * Looks up a named parameter for the given subject; WorkflowActionC passes the call unchanged
	 * to its superclass.
	 */
	public Object getParameter(Object subject, String name);
}
