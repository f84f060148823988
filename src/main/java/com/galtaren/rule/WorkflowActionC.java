/*
 * Runs an ordered set of child rule actions inside a transaction supplied by a transaction
 * calculator. execute calls beginTransaction, then doExecute, then tests the optional commit
 * condition, then calls endTransaction to commit or roll back. Child exceptions whose severity
 * reaches the threshold force a rollback, unless a matching exception action handles them. An
 * optimistic lock failure at commit repeats the whole cycle up to the retry count. Persistent
 * references are held in EclipseLink value holders. Exception actions are found by message key,
 * then by exception class name, then by the key "default".
 */
package com.galtaren.rule;

import com.galtaren.exception.IdcDatabaseException;
import com.galtaren.exception.IdcException;
import com.galtaren.exception.IdcOptimisticLockException;
import com.galtaren.exception.IdcRuntimeException;
import com.galtaren.exception.IdcThrowable;
import com.galtaren.persistence.OwnedEntityCollectionC;
import com.galtaren.session.IdcTransaction;
import com.galtaren.transaction.TransactionCalculator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class WorkflowActionC extends RuleActionC implements WorkflowAction {
    /**
     * Used only to break lines in the debug dump that doExecute builds.
     */
    public static final String NEW_LINE = System.getProperty("line.separator");

    /**
     * Default rollback threshold; unchecked exceptions from child actions are also given severity
     * 3, or the threshold if that is higher.
     */
    protected int exceptionSeverity = 3;
    /**
     * Declared as the holder interface so that the persistence layer can supply its own holders.
     * The constructor installs plain ValueHolders, with empty collections where a collection is
     * expected.
     */
    protected ValueHolderInterface transactionCalculator = null;
    protected ValueHolderInterface actions = null;
    protected ValueHolderInterface readOnlyClasses,
        nonReadOnlyClasses,
        commitCondition, breakCondition,
        exceptionActions;
    /**
     * Number of extra attempts after the first one. The loop in execute runs at most retryAttempts
     * + 1 times.
     */
    protected int retryAttempts = 0;
    /**
     * In seconds. execute multiplies it by 1000 before sleeping.
     */
    protected int retryInterval = 0;

    /**
     * Lazily built owning view over the actions holder. It is cleared by resetTransients and
     * rebuilt on the next getActions call.
     */
    private transient OwnedEntityCollectionC oActions;

    public WorkflowActionC() {
        transactionCalculator = new ValueHolder();
        // The TreeSet keeps child actions in its own ordering. getFirstAction and getLastAction
        // rely on it being a TreeSet.
        actions = new ValueHolder(new TreeSet());
        readOnlyClasses = new ValueHolder(new ArrayList());
        nonReadOnlyClasses = new ValueHolder(new ArrayList());
        commitCondition = new ValueHolder();
        breakCondition = new ValueHolder();
        // Maps a message key, a class name or "default" to the RuleAction that handles it.
        exceptionActions = new ValueHolder(new TreeMap());
    }

    public void resetTransients() {
        super.resetTransients();
        // Drops the cached wrapper so that getActions wraps the current holder again.
        oActions = null;
    }

    public Map getExceptionActions() {
        return (Map) exceptionActions.getValue();
    }

    public Set getExceptionActionEntrySet() {
        // Built from the map's values only, not from its keys.
        return RuleActionMapEntryC.getEntrySet(getExceptionActions().values());
    }

    public RuleAction getExceptionAction(String exceptionName) {
        return (RuleAction) getExceptionActions().get(exceptionName);
    }

    /**
     * Searches in this order. First it tries the throwable's message key. Next it tries the class
     * name of the exception and then of each superclass up to Object. For a RuleExecutionException
     * with a nested exception, it uses the nested one instead. Last it tries "default". For
     * example, an IdcDatabaseException with no entry for its own key or class is matched by an
     * entry keyed on the fully qualified name of a superclass. It returns null if nothing matches.
     */
    protected RuleAction getExceptionAction(IdcThrowable ie) {
        if (log.isDebugEnabled()) {
            log.debug("WorkflowAction: finding exception for " + ie.getMessageKey());
        }
        RuleAction result = (RuleAction) getExceptionActions().get(ie.getMessageKey());
        if (null != result) {
            if (log.isDebugEnabled()) {
                logDebug("WorkflowAction: found exception for {0}, {1}",
                    new Object[] {ie.getMessageKey(), result});
            }
            return result;
        }
        Exception e = (Exception) ie;
        if (ie instanceof RuleExecutionException && null != ie.getNestedException()) {
            e = ie.getNestedException();
            if (log.isDebugEnabled()) {
                logDebug("WorkflowAction: find action for nested exception {0}", new Object[] {e});
            }
        }
        Class eClass = e.getClass();
        // The walk ends after Object, whose superclass is null.
        while (null == result && null != eClass) {
            result = (RuleAction) getExceptionActions().get(eClass.getName());
            if (null == result) {
                eClass = eClass.getSuperclass();
            }
        }
            if (null != result && log.isDebugEnabled()) {
                logDebug("WorkflowAction: found action exception for {0}, {1}", new Object[] {eClass, result});
            }
        if (null == result) {
            log.debug("WorkflowAction: find default exception action");
            // The fallback for any exception not matched by key or class.
            result = (RuleAction) getExceptionActions().get("default");
            if (null != result) {
                log.debug("WorkflowAction: found default action for exception");
            } else {
                log.debug("WorkflowAction: no default action for exception");
            }
        }

        return result;
    }



    /**
     * A later entry with the same key replaces the earlier one.
     */
    public void addExceptionAction(RuleActionMapEntryC entry) {
        getExceptionActions().put(entry.getKey(), entry.getValue());
    }

    /**
     * Keyed by the action's name, so two actions with the same name replace each other.
     */
    public void addExceptionAction(RuleAction action) {
        getExceptionActions().put(action.getName(), action);
    }

    public int getRetryAttempts() {
        return retryAttempts;
    }

    public void setRetryAttempts(int intValue) {
        retryAttempts = intValue;
    }

    public int getRetryInterval() {
        return retryInterval;
    }

    public void setRetryInterval(int intValue) {
        retryInterval = intValue;
    }

    public RuleCondition getCommitCondition() {
        return (RuleCondition) commitCondition.getValue();
    }

    public void setCommitCondition(RuleCondition rc) {
        commitCondition.setValue(rc);
    }

    /**
     * Returns null when no condition is set. It returns the holder itself when it is a plain
     * ValueHolder, and otherwise a new holder around the same value.
     */
    public ValueHolder getCommitConditionValueHolder() {
        if (commitCondition.getValue() == null) return null;
        if (commitCondition instanceof ValueHolder) return (ValueHolder) commitCondition;
        return new ValueHolder(commitCondition.getValue());
    }

    /**
     * vh must not be null; only its value is kept.
     */
    public void setCommitConditionValue(ValueHolder vh) {
        setCommitCondition((RuleCondition)vh.getValue());
    }

    public RuleCondition getBreakCondition() {
        return (RuleCondition) breakCondition.getValue();
    }

    public void setBreakCondition(RuleCondition rc) {
        breakCondition.setValue(rc);
    }

    public ValueHolder getBreakConditionValueHolder() {
        if (breakCondition.getValue() == null) return null;
        if (breakCondition instanceof ValueHolder) return (ValueHolder) breakCondition;
        return new ValueHolder(breakCondition.getValue());
    }

    public void setBreakConditionValue(ValueHolder vh) {
        setBreakCondition((RuleCondition)vh.getValue());
    }

    public Collection getReadOnlyClasses() {
        return (Collection) readOnlyClasses.getValue();
    }

    /**
     * Replaces the contents in place, so the holder keeps the same collection instance. A null
     * argument just empties it.
     */
    public void setReadOnlyClasses(Collection c) {
        getReadOnlyClasses().clear();
        if (c != null) getReadOnlyClasses().addAll(c);
    }

    /**
     * Null and empty names are ignored. Duplicates are kept, because the backing collection is a
     * list.
     */
    public void addReadOnlyClass(String className) {
        if (className != null && className.length() > 0)
        getReadOnlyClasses().add(className);
    }

    public Collection getNonReadOnlyClasses() {
        return (Collection) nonReadOnlyClasses.getValue();
    }

    public void setNonReadOnlyClasses(Collection c) {
        getNonReadOnlyClasses().clear();
        if (c != null) getNonReadOnlyClasses().addAll(c);
    }

    public void addNonReadOnlyClass(String className) {
        if (className != null && className.length() > 0)
            getNonReadOnlyClasses().add(className);
    }

    /**
     * Set the TransactionCalculator for this workflow.
     */
    public void setTransactionCalculator(TransactionCalculator newTxCalculator) {
        // The calculator is also told that this action owns it, for any non-null calculator.
        transactionCalculator.setValue(newTxCalculator);
        if (null != newTxCalculator) {
            newTxCalculator.setOwningEntity(this);
        }
    }

    public TransactionCalculator getTransactionCalculator() {
        return (TransactionCalculator) transactionCalculator.getValue();
    }

    public void setActions(Collection newActions) {
        // Clears and refills through the owning view rather than swapping the underlying set.
        getActions().clear();
        if (newActions != null) getActions().addAll(newActions);
    }

    public Collection getActions() {
        if (oActions == null) oActions = new OwnedEntityCollectionC(this, actions);
        return oActions;
    }

    public void addRuleAction(RuleAction newAction) {
        addAction(newAction);
    }

    protected RuleAction getFirstAction() {
        if (getActions().isEmpty()) return null;
        // Reads the underlying TreeSet directly. The emptiness check above goes through the
        // wrapper.
        return (RuleAction) ((TreeSet) actions.getValue()).first();
    }

    protected RuleAction getLastAction() {
        if (getActions().isEmpty()) return null;
        return (RuleAction) ((TreeSet) actions.getValue()).last();
    }

    /**
     * A sort order of zero counts as unassigned and is placed 10 after the current last action.
     * For example, if the last action has order 30, a new action with 0 gets 40. When the set is
     * empty, the new action keeps 0.
     */
    public void addAction(RuleAction newAction) {
        if ((newAction.getSortOrder() == 0)
            && (getLastAction() != null))
            newAction.setSortOrder(getLastAction().getSortOrder() + 10);
        getActions().add(newAction);
    }

    public void setExceptionSeverity(int severity) {
        exceptionSeverity = severity;
    }

    public int getExceptionSeverity() {
        return exceptionSeverity;
    }

    /**
     * attempts is incremented inside the body, so the first pass is attempt 1. Only an optimistic
     * lock failure during endTransaction reaches continue; every other path ends at the break. For
     * example, with retryAttempts = 2, failures on attempts 1 and 2 are retried. A failure on
     * attempt 3 fails the check 3 <= 2 and runs the exception action instead.
     */
    public void execute(Object subject) throws IdcException {
        if (log.isDebugEnabled()) {
            logDebug("WorkflowAction: execute action [{0}] using [{1}]",
                new Object[] {this, subject});
        }
        for (int attempts = 0; attempts <= getRetryAttempts(); ) {
            Boolean isNew = null;
            // A new transaction is begun on every attempt. A null transaction leaves isNew null,
            // and both values are passed on to endTransaction.
            IdcTransaction transaction = beginTransaction();
            boolean isTransactionSuccessful = true;
            ++attempts;
            if (log.isDebugEnabled()) {
                log.debug("WorkflowAction: execution attempt #" + attempts);
            }
            if (null != transaction) {
                isNew = (Boolean) transaction.getAttribute("com.galtaren.transaction.IS_NEW");
            }
            try {
                isTransactionSuccessful = doExecute(transaction, isNew, subject);
            } catch (IdcException e) {
                // BreakRuleExecutionException is logged only at debug level. Its severity is still
                // compared below.
                if (e instanceof BreakRuleExecutionException) {
                    log.debug("WorkflowAction: action error " + this, e);
                } else {
                    log.error("WorkflowAction: action error " + this, e);
                }
                // An exception below the threshold is only logged, and the transaction goes on to
                // the commit test.
                if (e.getSeverity() >= getExceptionSeverity()) {
                    log.error("WorkflowAction: action exception, rollback tx " + this);
                    isTransactionSuccessful = false;
                }
            }
            // The commit condition is tested only when nothing has already forced a rollback. A
            // false result turns the commit into a rollback.
            if (isTransactionSuccessful && getCommitCondition() != null) {
                log.debug("WorkflowAction: test commit condition");
                if (!getCommitCondition().isMatch(subject)) {
                    log.debug("WorkflowAction: commit condition is false, rollback tx " + this);
                    isTransactionSuccessful = false;
                } else {
                    log.debug("WorkflowAction: test commit is true, commit tx");
                }
            }
            try {
                if (isTransactionSuccessful) {
                    log.debug("WorkflowAction: commit tx " + this);
                    // The second argument is isRollback, so false here means commit.
                    endTransaction(transaction, false, isNew);
                } else {
                    log.debug("WorkflowAction: release tx " + this);
                    endTransaction(transaction, true, isNew);
                }
            } catch (IdcOptimisticLockException ope) {
                log.warn("WorkflowActionC.execute.WARN : Optimistic lock exception in workflow action " + this + " attempt : " + attempts);
                if (attempts <= getRetryAttempts()) {
                    // For example, an interval of 2 gives 2000 ms. An interval of 0 gives a random
                    // pause between 0 and 999 ms.
                    long sleep = getRetryInterval() * 1000L;
                    if (sleep == 0) {
                        sleep = (long) (Math.random() * 1000.0D);
                    }
                    try {
                        if (log.isDebugEnabled()) {
                            log.debug("WorkflowAction: sleep for " + sleep);
                        }
                        // A failed or interrupted sleep is only logged, and the retry still goes
                        // ahead.
                        Thread.sleep(sleep);
                    } catch (Exception e) {
                        log.error("WorkflowAction: thread sleep exception " + this, e);
                    }
                    log.debug("WorkflowAction: retry transaction");
                    // Skips the break below and starts a fresh transaction for the next attempt.
                    continue;
                } else {
                    log.warn("WorkflowActionC.execute.WARN : Optimistic lock retry attempts exceeded. " + this + " retries : " + getRetryAttempts());
                    // With the retries used up, the lock exception goes to its exception action if
                    // one exists, and it is not rethrown.
                    RuleAction eAction = getExceptionAction(ope);
                    if (null != eAction) {
                        RuleExecutionMonitor.setProperty("exception", ope);
                        if (log.isDebugEnabled()) {
                            log.debug("WorkflowAction: execute action [ " + eAction + "] for exception [" + ope + ']');
                        }
                        RuleExecutionMonitor.executeAction(eAction, subject);
                    }
                }
            } catch (IdcDatabaseException dbe) {
                log.error("WorkflowAction: database exception " + this, dbe);
                // Database failures at commit are not retried. They are passed to an exception
                // action if one matches, and otherwise dropped.
                RuleAction eAction = getExceptionAction(dbe);
                if (null != eAction) {
                    RuleExecutionMonitor.setProperty("exception", dbe);
                    if (log.isDebugEnabled()) {
                        log.debug("WorkflowAction: execute action [ " + eAction + "] for exception [" + dbe + ']');
                    }
                    RuleExecutionMonitor.executeAction(eAction, subject);
                }
            } catch (IdcException e) {
                log.error("WorkflowAction: error on end transaction " + this, e);
                // Any other failure while ending the transaction propagates to the caller.
                throw e;
            }
            // Every path except the optimistic-lock retry ends the loop after one attempt.
            break;
        }
    }
    /**
     * Runs the child actions in set order through RuleExecutionMonitor, and tests the break
     * condition after each one. An IdcException with a matching exception action counts as
     * handled, and the loop goes on. Unhandled ones are gathered into one RuleExecutionException.
     * The loop stops on the first one at or above the threshold, or on any other exception. The
     * gathered exception is thrown only when the loop stopped for a rollback. Otherwise the method
     * returns true, and lower-severity exceptions are not thrown.
     */
    protected boolean doExecute(IdcTransaction tx, Boolean isNew, Object subject) throws IdcException {
        boolean isTransactionRollback = false;
        IdcException actionException = null;
        // This local variable shadows the actions field and holds the owning view.
        Collection actions = getActions();
        if (null != actions) {
            Iterator actionIterator = actions.iterator();
            while (actionIterator.hasNext()) {
                RuleAction action = (RuleAction) actionIterator.next();
                try {
                    if (log.isDebugEnabled()) {
                        log.debug("WorkflowAction: execute action" + action);
                    }
                    RuleExecutionMonitor.executeAction(action, subject);
                    if (getBreakCondition() != null && getBreakCondition().isMatch(subject)) {
                        log.debug("WorkflowAction: break condition is true");
                        break;
                    }
                } catch (IdcException methodException) {
                    if (log.isDebugEnabled()) {
                        StringBuilder eMsg = new StringBuilder(256);
                        eMsg.append("WorkflowActionC: execute(Object subject)");
                        eMsg.append(NEW_LINE).append("action=").append(this);
                        eMsg.append(NEW_LINE).append("IdcException severity=").append(methodException.getSeverity());
                        eMsg.append(NEW_LINE).append("allowed severity=").append(getExceptionSeverity());
                        eMsg.append(NEW_LINE).append("isTransactionRollback=").append(isTransactionRollback);
                        eMsg.append(NEW_LINE).append("exception=").append(methodException);
                        log.debug(eMsg.toString());
                    }
                    // When a RuleExecutionException wraps an IdcException, the inner one is used
                    // to look up the handler and is stored as the "exception" property.
                    IdcException target = methodException;
                    if ((methodException instanceof RuleExecutionException)
                        && (methodException.getNestedException() instanceof IdcException)) {
                        target = (IdcException) methodException.getNestedException();
                    }

                    RuleAction eAction = getExceptionAction(target);
                    if (null != eAction) {
                        RuleExecutionMonitor.setProperty("exception", target);
                        if (log.isDebugEnabled()) {
                            log.debug("WorkflowAction: execute action [ "
                                + eAction + "] for exception [" + target + ']');
                        }
                        // A handled exception adds nothing to actionException and cannot cause a
                        // rollback.
                        RuleExecutionMonitor.executeAction(eAction, subject);
                    } else {
                        if (actionException == null) {
                            // The first unhandled exception is wrapped together with the current
                            // rule, this action and the subject.
                            actionException = new RuleExecutionException(methodException,
                                getCurrentRule(), this, subject);
                        } else {
                            actionException.addNestedException(methodException);
                            // Later exceptions are added as nested exceptions, and the combined
                            // severity is the highest seen. For example, severities 1 and then 2
                            // with a threshold of 3 give severity 2, and the loop goes on without
                            // a rollback.
                            actionException.setSeverity(Math.max(methodException.getSeverity(), actionException.getSeverity()));
                        }
                        // The test uses this exception's own severity, not the combined one.
                        if (methodException.getSeverity() >= getExceptionSeverity()) {
                            isTransactionRollback = true;
                            break;
                        }
                    }

                    // The break condition is also tested after an exception that was handled or
                    // below the threshold.
                    if (getBreakCondition() != null && getBreakCondition().isMatch(subject)) {
                        log.debug("WorkflowAction: break condition is true");
                        break;
                    }
                } catch (Exception e) {
                    // treat other exceptions as severity 3, or the threshold if higher
                    if (actionException == null) {
                        actionException = new RuleExecutionException(e, getCurrentRule(), this, subject);
                        // Raising the severity to at least the threshold makes execute roll back
                        // when it catches the rethrown wrapper. For example, with a threshold of 5
                        // the severity is set to 5, and with a threshold of 2 it is set to 3.
                        actionException.setSeverity(Math.max(3, getExceptionSeverity()));
                    } else {
                        actionException.addNestedException(e);
                        actionException.setSeverity(Math.max(3, getExceptionSeverity()));
                    }
                    RuleExecutionMonitor.pop();
                    isTransactionRollback = true;
                    break;
                }
            }
        }
        // Both flags are set together on every rollback path, so a rollback always ends in a
        // throw.
        if (isTransactionRollback && (null != actionException)) {
            throw actionException;
        }
        return !isTransactionRollback;
    }

    protected IdcTransaction beginTransaction() throws IdcException {
        // Asks the calculator for a transaction. If it gives none, the class lists are skipped and
        // execute runs without one.
        IdcTransaction transaction = getTransactionCalculator().beginTransaction();
        if (null == transaction) {
            return null;
        }
        Boolean isNew = (Boolean) transaction.getAttribute("com.galtaren.transaction.IS_NEW");
        // The class lists are applied only when the IS_NEW attribute marks a new transaction.
        if (isNew) {
            String className = null;
            // Read-only classes are added first and writable ones removed afterwards. A class
            // named in both lists therefore ends up writable.
            Iterator it = getReadOnlyClasses().iterator();
            while (it.hasNext()) {
                className = (String) it.next();
                try {
                    Class clazz = RuleExecutionMonitor.classForName(className);
                    transaction.getUOW().addReadOnlyClass(clazz);
                } catch (ClassNotFoundException cnfe) {
                    log.error("WorkflowAction: class not found: " + className, cnfe);
                    // A name that cannot be resolved aborts before any child action runs, as an
                    // unchecked exception.
                    throw new IdcRuntimeException(cnfe);
                } catch (Exception e) {
                    log.error("WorkflowActionC.beginTransaction.ERROR : Error while adding read-only class. workflowAction=" + this + ",className=" + className, e);
                    throw new IdcRuntimeException(e);
                }
            }
            it = getNonReadOnlyClasses().iterator();
            while (it.hasNext()) {
                className = (String) it.next();
                try {
                    Class clazz = RuleExecutionMonitor.classForName(className);
                    transaction.getUOW().removeReadOnlyClass(clazz);
                } catch (ClassNotFoundException cnfe) {
                    log.error("WorkflowAction: class not found: " + className, cnfe);
                    throw new IdcRuntimeException(cnfe);
                } catch (Exception e) {
                    log.error("WorkflowActionC.beginTransaction.ERROR : Error while adding writeable classes. workflowAction=" + this + ",className=" + className, e);
                    throw new IdcRuntimeException(e);
                }
            }
        }
        return transaction;
    }

    protected void endTransaction(IdcTransaction tx, boolean isRollback, Boolean isNew)
        throws IdcException {
        if (log.isDebugEnabled()) {
            StringBuilder msg = new StringBuilder(128);
            msg.append("WorkflowActionC: endTransaction");
            msg.append(", action=").append(this);
            msg.append(", transaction=").append(tx);
            msg.append(", isRollback=").append(isRollback);
            msg.append(", isNew=").append(isNew);
            log.debug(msg.toString());
        }
        if (tx != null) {
            // Labels the transaction with this action's string form before the calculator ends it.
            // A null transaction is passed through without a label.
            tx.setAttribute("TxContext", "TX:" + toString());
        }
        getTransactionCalculator().endTransaction(tx, isRollback, isNew);
    }

}
