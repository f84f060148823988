package com.galtaren.finance.dealing.ejb;

import com.galtaren.message.MessageHandler;
import com.galtaren.message.WorkflowMessage;

import java.rmi.RemoteException;

/**
 * The order service session interface.
 */
public interface OrderService extends DealingService {
	/**
	 * Activate Quote
	 * @param state
	 * @return        			WorkflowMessage
	 */
	public WorkflowMessage activateQuote(WorkflowMessage state) throws RemoteException;

	/**
	 * Suspend Quote
	 * @param state
	 * @return        			WorkflowMessage
	 */
	public WorkflowMessage suspendQuote(WorkflowMessage state) throws RemoteException;	

	/**
	 * Take Back Quote
	 * @param state
	 * @return        			WorkflowMessage
	 */
	public WorkflowMessage takeBackQuote(WorkflowMessage state) throws RemoteException;

	/**
	 * Pass Quote
	 * @param state
	 * @return        			WorkflowMessage
	 */
	public WorkflowMessage passQuote(WorkflowMessage state) throws RemoteException;

	/**
	 * Retrieve order dynamic data
	 */
	public void getOrderDynamicData(MessageHandler handler) throws RemoteException;
	
	/**
	 * Perform a search on quote/order fields
	 * @param handler
	 */
	public void onSearch(MessageHandler handler) throws RemoteException;
}
