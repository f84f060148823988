package com.galtaren.transaction;

import com.galtaren.session.IdcTransaction;

/**
 * Transaction Calculator
 * Support a current transaction.
 * If a transaction is in progress, the method will be within the current transaction.
 * If there is no transaction, then none will be created.
 */
public class SupportsTransactionCalculatorC extends TransactionCalculatorC {
	
	/**
	 * Begins a transaction.
	 * @see com.galtaren.transaction.TransactionCalculator#beginTransaction()
	 */
	public IdcTransaction beginTransaction() {
		// Returns null when none is in progress, so callers must handle a null transaction.
		IdcTransaction tx = getTransaction();
		if (tx != null) {
			// The joined transaction stays owned by its creator.
			tx.setAttribute(IS_NEW, Boolean.FALSE);
		}
		return tx;
	}

	/**
	 * Ends a transaction.  Does nothing; the existing transaction is left to its owner.
	 * @param tx IdcTransaction
	 */
	public void endTransaction(IdcTransaction tx, boolean isRollback, Boolean isNew) {}
}
