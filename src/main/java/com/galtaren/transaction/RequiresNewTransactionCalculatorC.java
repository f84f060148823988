package com.galtaren.transaction;

import com.galtaren.exception.IdcException;
import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.session.IdcTransaction;

/**
 * Transaction Calculator 
 * Requires that the business method is within a new transaction.
 * If a transaction is in progress, it is suspended and restored 
 * 	when the new transaction ends.
 * If there is no transaction, then one will be created.
 */
public class RequiresNewTransactionCalculatorC extends TransactionCalculatorC {

/**
 * Begins a transaction.
 * @see com.galtaren.transaction.TransactionCalculator#beginTransaction()
 */
public IdcTransaction beginTransaction() throws IdcNoSuchObjectException {
	// Suspends any current transaction on this thread's stack; commit or release restores it
	// afterwards.
	saveTransaction();
	IdcTransaction tx = newTransaction();
	tx.setAttribute(IS_NEW, Boolean.TRUE);
	return tx;
}

/**
 * Ends a transaction.  Released on rollback, committed otherwise.
 * @param tx IdcTransaction
 */
public void endTransaction(IdcTransaction tx, boolean isRollback, Boolean isNew) throws IdcException {
	// isNew is not consulted, since beginTransaction always creates the transaction.
	if (isRollback) {
		// some exception occurred.
		releaseTransaction(tx);
	} else {
		// no exception occurred, commit.
		commitTransaction(tx);
	}
}

}
