package com.galtaren.transaction;

import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.session.IdcTransaction;

/**
 * Transaction Calculator
 * Always begins a new transaction, which is released without commit when it ends.
 *
 * @see RequiresNewTransactionCalculatorC
 */
public class TransientTransactionCalculatorC extends TransactionCalculatorC {

/**
 * Begins a transaction.
 * @see com.galtaren.transaction.TransactionCalculator#beginTransaction()
 */
public IdcTransaction beginTransaction() throws IdcNoSuchObjectException {
	// Unlike RequiresNew, any current transaction is not saved on the stack.
	IdcTransaction tx = newTransaction();
	tx.setAttribute(IS_NEW, Boolean.TRUE);
	return tx;
}

/**
 * Ends a transaction.  The transaction is always released.
 * @param tx IdcTransaction
 */
public void endTransaction(IdcTransaction tx, boolean isRollback, Boolean isNew) {
		// Released even when isRollback is false, so no work is ever committed; the
		// suspended-transaction stack is not touched.
		tx.release();
}

}
