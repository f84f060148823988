/*
 * Declares what a workflow rule action can be configured with. This covers its transaction
 * calculator, its ordered child actions and its exception-severity threshold. It also covers
 * read-only and writable class names, commit and break conditions, actions chosen by exception
 * name, and retry count and interval. WorkflowActionC implements it.
 */
package com.galtaren.rule;

import com.galtaren.transaction.TransactionCalculator;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public interface WorkflowAction extends RuleAction {
    public void setTransactionCalculator(TransactionCalculator newTxCalculator);

    public TransactionCalculator getTransactionCalculator();

    public void setActions(Collection newActions);

    public Collection getActions();

    /**
     * In WorkflowActionC, a child exception whose severity is at or above this value rolls the
     * transaction back.
     */
    public void setExceptionSeverity(int severity);

    public int getExceptionSeverity();

    public Collection getReadOnlyClasses();
    public void setReadOnlyClasses(Collection c);

    public Collection getNonReadOnlyClasses();
    public void setNonReadOnlyClasses(Collection c);

    public RuleCondition getCommitCondition();
    public void setCommitCondition(RuleCondition rc);

    public RuleCondition getBreakCondition();
    public void setBreakCondition(RuleCondition rc);

    public Map getExceptionActions();
    /**
     * Looks up the handler registered under exactly this key.
     */
    public RuleAction getExceptionAction(String exceptionName);
    public Set getExceptionActionEntrySet();

    /**
     * In WorkflowActionC, this is the number of extra attempts after an optimistic lock failure at
     * commit. The interval is in seconds, and zero gives a random pause of under a second.
     */
    public int getRetryAttempts();
    public void setRetryAttempts(int intValue);

    public int getRetryInterval();
    public void setRetryInterval(int intValue);
}
