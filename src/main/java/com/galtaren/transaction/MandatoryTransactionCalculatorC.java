package com.galtaren.transaction;

import com.galtaren.session.IdcTransaction;

/**
 * Transaction Calculator
 * Requires that the business method be always within a transaction.
 */
public class MandatoryTransactionCalculatorC extends TransactionCalculatorC {

	/**
	 * Begins a transaction.
	 * @see com.galtaren.transaction.TransactionCalculator#beginTransaction()
	 */
	public IdcTransaction beginTransaction() throws IdcTransactionRequiredException {
		// Only joins a transaction already bound to the session; it never creates one.
		IdcTransaction tx = getTransaction();
		if (tx == null)
			throw new IdcTransactionRequiredException();
		else
			tx.setAttribute(IS_NEW, Boolean.FALSE);
		return tx;
	}

	/**
	 * Ends a transaction.  Does nothing; the existing transaction is left to its owner.
	 * @param tx IdcTransaction
	 */
	public void endTransaction(IdcTransaction tx, boolean isRollback, Boolean isNew) {}
}
