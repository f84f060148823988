package com.galtaren.transaction;

import com.galtaren.session.IdcTransaction;

/**
 * Transaction Calculator.
 * No transaction will be started and no existing transaction should be used.
 */
public class NeverTransactionCalculatorC
	extends TransactionCalculatorC {

	/**
	 * Begins a transaction.
	 * @return IdcTransaction
	 */
	public IdcTransaction beginTransaction() throws IdcInvalidTransactionException {
		// A transaction already bound to the session is an error here, not something to ignore.
		IdcTransaction tx = getTransaction();
		if (tx != null) {
			log.warn("NTC.beginTransaction : unexpected transaction="+tx);
			throw new IdcInvalidTransactionException();
		}
		// Always null at this point.
		return tx;
	}

	/**
	 * Ends a transaction.  Fails if a transaction is given.
	 * @param tx IdcTransaction
	 */
	public void endTransaction(IdcTransaction tx, boolean isRollback, Boolean isNew)
        throws IdcInvalidTransactionException {
		// Rejects a non-null transaction handed back at end, matching the begin check.
		if (tx != null) {
			throw new IdcInvalidTransactionException();
		}
	}
}
