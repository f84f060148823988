package com.galtaren.client;

import com.galtaren.message.MessageHandler;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.message.query.QueryMessage;

import javax.servlet.http.HttpSession;

/**
 * Interface for the client calls into the back-end system.
 */
public interface ClientService
{
	/**
	 * Logs in by executing the given message.
	 */
	public WorkflowMessage login(WorkflowMessage msg);
    
	/**
	 * Logs out by executing the given message.
	 */
    public WorkflowMessage logout(WorkflowMessage msg);

	/**
	 * Executes the message.
	 * If any error occurred, it will add the error to the returned message
	 *
	 * @param msg 
	 * @return WorkflowMessage
	 */
	public WorkflowMessage execute(WorkflowMessage msg);

	/**
	 * Sets the MessageHandler in the HttpSession, with a key derived from the web application.
	 *
	 * @param messageHandler
	 */
	 public void setMessageHandler(String webapp, HttpSession session, MessageHandler messageHandler);

	/**
	 * Executes a QueryMessage and returns the result.
	 *
	 * @param msg 
	 * @return QueryMessage with result
	 */
	public QueryMessage executeQuery(QueryMessage msg);
}
