package com.galtaren.broker.admin;

import com.galtaren.session.IdcTransaction;

import java.util.Vector;

/**
 * We use {@link TransactionService} as a wrapper around {@link IdcTransaction}.
 *
 */
public interface TransactionService {
	
	/**
	 * Get the current {@link IdcTransaction}
	 * @return {@link IdcTransaction}
	 */
	public IdcTransaction get();
	
	/**
	 * Start a new transaction.
	 * @return A new transaction.
	 */
	public IdcTransaction start();
	
	/**
	 * Start a new transaction with the given coattail classes.
	 * @param coattails The coattail classes.
	 * @return A new transaction.
	 */
	public IdcTransaction start(Vector<Class> coattails);

	/**
	 * Commit the given transaction.
	 * @param transaction The transaction to commit.
	 */
	public void commit(IdcTransaction transaction);
	
	/**
	 * Release the given transaction without committing it.
	 * @param transaction The rejected transaction.
	 */
	public void release(IdcTransaction transaction);
}
