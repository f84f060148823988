package com.galtaren.finance.dealing;

import com.galtaren.exception.IdcException;
import com.galtaren.message.MessageHandler;
import com.galtaren.message.WorkflowMessage;

/**
 * An <code>OrderService</code> extends <code>DealingService</code> and defines an
 * interface for trading orders.
 * @stereotype network	                  
 *
 */

public interface OrderService extends DealingService{
    /**
	 * Re-queues quote from suspended queue to either pending
	 * or firm depending on request type.
	 * @param inputMessage WorkflowMessage
	 * @return WorkflowMessage
	 * @throws IdcException
	 */
	public WorkflowMessage activateQuote(WorkflowMessage inputMessage) throws IdcException;
	
	/**
	 * Suspends the quote. It removes the quote from the current
	 * queue and moves it to suspended queue.
	 * @param inputMessage WorkflowMessage
	 * @return WorkflowMessage
	 * @throws IdcException
	 */
	public WorkflowMessage suspendQuote(WorkflowMessage inputMessage) throws IdcException;
	
	/**
	 * Moves the quote to background - if an immediate quote, then this means that
	 * it is removed from the current queue and placed on the background queue
	 * until such time as it is pushed to the sales trader
	 * @param inputMessage WorkflowMessage
	 * @return WorkflowMessage
	 * @throws IdcException
	 */
	public WorkflowMessage takeBackQuote(WorkflowMessage inputMessage) throws IdcException;
	
	/**
	 * Passes quote to another user as specified by the workgroup
	 * @param inputMessage WorkflowMessage
	 * @return WorkflowMessage
	 * @throws IdcException
	 */
	
	public WorkflowMessage passQuote(WorkflowMessage inputMessage) throws IdcException;
	
	/**
	 * Get order summary
	 * @param handler MessageHandler
	 */
	public void getOrderDynamicData(MessageHandler handler);
	
	/**
	 * Search order information
	 * @param handler
	 */
	public void onSearch(MessageHandler handler);
	
	/**
	 * Sets maximum retry in case of persistence exceptions
	 * @param maximumRetry
	 */
	public void setMaximumRetry(int maximumRetry);
	
	/**
	 * Sets batch size for processing batch of quotes
	 * @param batchSize int
	 */
	public void setBatchSize(int batchSize);
}
