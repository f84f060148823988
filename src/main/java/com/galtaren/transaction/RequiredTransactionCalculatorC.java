package com.galtaren.transaction;

import com.galtaren.exception.IdcException;
import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.session.IdcTransaction;

/**
 * Transaction Calculator 
 * Support a current transaction. 
 * If a transaction is in progress, the method will be within the current transaction.
 * If there is no transaction, then one will be created.
 */
public class RequiredTransactionCalculatorC extends TransactionCalculatorC {

/**
 * Begins a transaction.
 * @see com.galtaren.transaction.TransactionCalculator#beginTransaction()
 */
public IdcTransaction beginTransaction() throws IdcNoSuchObjectException {
	IdcTransaction tx = getTransaction();
	if (tx == null) {
		tx = newTransaction();
		// Only a transaction created here is flagged new, so endTransaction knows it owns the
		// commit or release.
		tx.setAttribute(IS_NEW, Boolean.TRUE);
	} else {
		tx.setAttribute(IS_NEW, Boolean.FALSE);
	}
	return tx;
}

/**
 * Ends a transaction.  A transaction created here is released on rollback
 * and committed otherwise.
 * @param tx IdcTransaction
 */
public void endTransaction(IdcTransaction tx, boolean isRollback, Boolean isNew) throws IdcException {
	// isNew is a Boolean and is unboxed here, so a null value throws NullPointerException. When
	// false, the joined transaction is left to whoever began it.
	if ((isNew && isRollback)) {
		// some exception occurred.
		releaseTransaction(tx);
	} else if ((isNew && (!isRollback))) {
		// no exception occurred, commit.
		commitTransaction(tx);
	}
}
}
