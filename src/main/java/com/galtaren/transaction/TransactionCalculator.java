package com.galtaren.transaction;

import com.galtaren.exception.IdcException;
import com.galtaren.finance.calculator.Calculator;
import com.galtaren.session.IdcTransaction;

/**
 * Interface implemented by calculators which begin and end transactions
 * around the execution of actions.  All calculators extend from
 * the <code>Calculator</code> interface.
 */
public interface TransactionCalculator extends Calculator {
	/**
	 * Transaction attribute key holding whether the calculator created it; callers pass its value
	 * back as isNew.
	 */
	String IS_NEW = "com.galtaren.transaction.IS_NEW";
	/**
	 * Exception message used when a commit fails on an optimistic lock.
	 */
	String OPTIMISTIC_LOCK_EXCEPTION = "OptimisticLockException";
	/**
	 * Exception message used when a commit fails with a database error.
	 */
	String DATABASE_EXCEPTION = "DatabaseException";

	/**
	 * Begins a transaction.
	 * 
	 * @return IdcTransaction
	 * @throws IdcException wraps underlying persistence failure
	 */
	IdcTransaction beginTransaction() throws IdcException;

	/**
	 * Ends a transaction.  The nature of the closing depends on the type of transaction
	 * and whether the calculator is responsible for closure.
	 * 
	 * @param tx IdcTransaction
	 * @param isRollback false if calculator processing is successful; otherwise, true.
	 * @param isNew whether the calculator created the transaction.
	 * @throws IdcException if ending the transaction fails
	 */
	void endTransaction(IdcTransaction tx, boolean isRollback, Boolean isNew) throws IdcException;
	
        /**
	 * The entity which is being processed by the action using this calculator.
	 */
     	Object getOwningEntity();
	
	/**
	 * The entity which is being processed by the action using this calculator.
	 */
    	void setOwningEntity(Object anEntity);
	
	/**
	 * The owning entity's name
	 */
	String getOwningEntityName();
}
