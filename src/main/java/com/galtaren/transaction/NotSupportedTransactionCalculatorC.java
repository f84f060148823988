package com.galtaren.transaction;

import com.galtaren.session.IdcTransaction;

/**
 * Transaction Calculator
 * Transactions are not supported.  Therefore, no transaction will ever be associated
 * with a business method utilizing this calculator.
 */
public class NotSupportedTransactionCalculatorC extends TransactionCalculatorC {
	/**
	 * Begins a transaction.
	 * @see com.galtaren.transaction.TransactionCalculator#beginTransaction()
	 */
	public IdcTransaction beginTransaction() {
		// Null even when a transaction is in progress; that transaction is neither used nor
		// suspended.
		return null;
	}

	/**
	 * Ends a transaction.  Does nothing.
	 * @param tx IdcTransaction
	 */
	public void endTransaction(IdcTransaction tx, boolean isRollback, Boolean isNew) {}
}
