/*
 * Supplies the shared mechanics for transaction calculators: reading and creating the current
 * transaction through the session manager, suspending it on a per-thread stack, and ending a
 * transaction by release or commit. A calculator that needs a separate transaction calls
 * saveTransaction before newTransaction. releaseTransaction and commitTransaction call
 * restoreTransaction on both success and failure, which pops the suspended transaction back or
 * clears the current one. Commit failures are turned into the package's exception types, and an
 * optimistic lock failure also refreshes the conflicting entity. The owning entity supplies the
 * name given to new transactions.
 */
package com.galtaren.transaction;

import com.galtaren.exception.IdcDatabaseException;
import com.galtaren.exception.IdcException;
import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.exception.IdcOptimisticLockException;
import com.galtaren.exception.IdcRuntimeException;
import com.galtaren.finance.calculator.CalculatorC;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.rule.Rule;
import com.galtaren.rule.RuleAction;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.session.IdcTransaction;
import com.galtaren.util.StopWatchC;

import org.apache.commons.collections.ArrayStack;
import org.eclipse.persistence.exceptions.DatabaseException;
import org.eclipse.persistence.exceptions.OptimisticLockException;

/**
 * Base implementation of TransactionCalculator.
 */
public abstract class TransactionCalculatorC extends CalculatorC implements TransactionCalculator {

    //Stacks of suspended transactions... one stack for each thread.
    private static ThreadLocal txStack = new ThreadLocal();

    //The object who owns this calculator
    private Object owningEntity;
    
/**
 * Returns the current transaction.
 * @return IdcTransaction
 */
protected IdcTransaction getTransaction() {
	return IdcSessionManager.getInstance().getTransaction();
}

/**
 * Starts a new transaction.
 * @return com.galtaren.session.IdcTransaction
 */
protected IdcTransaction newTransaction() throws IdcNoSuchObjectException {
	// The name comes from getOwningEntityName and is null when the owner is not a RuleAction.
	return IdcSessionManager.getInstance().newIdcTransaction(getOwningEntityName());
}
 
protected ArrayStack getTransactionStack () {
	// The stack is created lazily, once per thread, and is kept for the thread's lifetime.
	if (TransactionCalculatorC.txStack.get() == null)
		txStack.set(new ArrayStack());
	return ((ArrayStack) txStack.get());
}

protected void saveTransaction() {
	if (getTransaction() != null) {
		getTransactionStack().push(getTransaction());
		// Clearing the current transaction lets the following newTransaction start apart from the
		// suspended one; restoreTransaction later undoes this.
		IdcSessionManager.getInstance().setTransaction(null);
	}
}

protected void restoreTransaction() {
	ArrayStack stack = getTransactionStack();
	// With nothing suspended, as when RequiredTransactionCalculatorC created the only transaction,
	// the current transaction is simply cleared.
	if (!stack.empty()) {
		IdcTransaction tx = (IdcTransaction) stack.pop();
		IdcSessionManager.getInstance().setTransaction(tx);
	} else
		IdcSessionManager.getInstance().setTransaction(null);
}

/**
 * releaseTransaction 
 * 
 * Releases the given transaction and restores the previously suspended one.
 * @param tx IdcTransaction
 */
protected void releaseTransaction(IdcTransaction tx) throws IdcException {
	try {
		tx.release();
		restoreTransaction();
	} catch (Exception e) {
		// Restoring before rethrowing resets the thread's current transaction even when release
		// fails; other exception types are wrapped with their class name as the message.
		restoreTransaction();
		if (!(e instanceof IdcException))
			throw new IdcException(e.getClass().getName(), e);
		else
			throw (IdcException) e;
	}
}

/**
 * commitTransaction
 * 
 * Commits the given transaction and restores the previously suspended one.
 * On an optimistic lock failure the affected entity is refreshed.
 * @param tx IdcTransaction
 */
protected void commitTransaction(IdcTransaction tx) throws IdcException {
	StopWatchC commitTimer = null;
	if (LogFactory.isTimingEnabled(this.getClass())) {
		commitTimer = LogFactory.getStopWatch(this.getClass());
	}
	
	try {
		// At debug level the unit of work's registered objects are printed at log level 3 and
		// validated, then the previous level is put back.
		if (log.isDebugEnabled()) {
		  log.debug("TransactionCalculator commit:  UOW START registered objects");
		  int oldLogLevel = tx.getUOW().getLogLevel();
		  tx.getUOW().setLogLevel(3);
		  tx.getUOW().printRegisteredObjects();
		  tx.getUOW().validateObjectSpace();
		  tx.getUOW().setLogLevel(oldLogLevel);
		  log.debug("TransactionCalculator commit:  UOW END   registered objects");
		  log.debug("TransactionCalculator commit:  UOW START read-only classes");
		}		  
		
		if (commitTimer != null) {
			commitTimer.start("TransactionCalculator: DB commit : "+tx.getAttribute("TxContext"));
		}
	    tx.commit();
		// Restoring only after commit keeps the committed transaction current while it is written.
		restoreTransaction();
		if (commitTimer != null) {
			commitTimer.stopAndLog();
		}
	} catch (OptimisticLockException ope) {
		restoreTransaction();
		if (commitTimer != null) {
			commitTimer.stopAndLog();
		}
		log.warn(new StringBuilder(200)
			.append("TransactionCalculatorC.commitTransaction.INFO : Optimistic Lock exception happened. Refreshing entity=")
			.append(ope.getObject())
			.toString());
		// Refreshing loads the stored version of the conflicting entity so a retry does not repeat
		// the stale update.
		refreshObject(ope.getObject());
		throw new IdcOptimisticLockException(OPTIMISTIC_LOCK_EXCEPTION, ope);	
	} catch (DatabaseException dbe) {
		restoreTransaction();
		if (commitTimer != null) {
			commitTimer.stopAndLog();
		}
		throw new IdcDatabaseException(DATABASE_EXCEPTION, dbe);
	} catch (Exception e) {
		restoreTransaction();
		if (commitTimer != null) {
			commitTimer.stopAndLog();
		}
		// IdcException passes through unchanged, IdcRuntimeException is rethrown after any
		// refresh, and anything else is logged and wrapped.
		if (e instanceof IdcException) {
			throw (IdcException) e;
		} else if (e instanceof IdcRuntimeException) {
		    //Optimistic lock failures may arrive wrapped in IdcOptimisticLockException; refresh the entity before rethrowing
			if (e instanceof IdcOptimisticLockException) {
				IdcOptimisticLockException ole = (IdcOptimisticLockException) e;
				Exception nestedException = ole.getNestedException();
				// Only a nested OptimisticLockException carries the object to refresh.
				if (nestedException != null && nestedException instanceof OptimisticLockException) {
					OptimisticLockException toplinkOle = (OptimisticLockException) nestedException;
					log.warn("TransactionCalculator.commitTransaction.WARN : Optimistic lock exception on object : "+toplinkOle.getObject()+" exception : "+toplinkOle);
					log.warn(new StringBuilder(200)
						.append("TransactionCalculatorC.commitTransaction.INFO : Optimistic Lock exception happened. Refreshing entity=")
						.append(toplinkOle.getObject())
						.toString());
					refreshObject(toplinkOle.getObject());
				}
			}
			throw (IdcRuntimeException) e;
		} else {
			log.error("TransactionCalculator.commitTransaction.ERROR : Exception.", e);
			throw new IdcException(e.getClass().getName(), e);
		}
	}
}

/**
 * Failures are only logged, so a failed refresh never replaces the commit exception being thrown.
 */
private void refreshObject(Object entity) {
	try {
		if (null==entity) {
			log.warn("TransactionCalculatorC.refreshObject.WARN : FAILED refreshing the Entity, entity is null");
		} else {
			PersistenceFactory.newSession().refreshObject(entity);
		}
	} catch (Exception e) {
		log.error("TransactionCalculatorC.refreshObject.ERROR : Error refreshing the entity=" + entity, e);
	}
}

/**
 * The entity which is being processed by the action using this calculator.
 */
public Object getOwningEntity() {
	return owningEntity;
}

/**
 * The entity which is being processed by the action using this calculator.
 */
public void setOwningEntity(Object anEntity) {
	owningEntity = anEntity;
}

/**
 * The owning entity's name
 */
public String getOwningEntityName() {    
	// For example an action named "Send" whose rule has short name "R1" gives "Send_R1"; with only
	// one of the two present, that one alone is returned.
	String name = null;
	if (owningEntity instanceof RuleAction) {            
		RuleAction ra = (RuleAction) owningEntity;
		if (ra.getName() != null) {
			name = ra.getName();
		}
		Rule rule = ((RuleAction) owningEntity).getRule();
		if (rule != null) {
			if (name != null) {
				name += "_" + rule.getShortName();
			} else {
				name = rule.getShortName();
			}
		}
	}
	return name;
}

}
