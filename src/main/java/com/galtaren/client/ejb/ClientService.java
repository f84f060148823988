/*
 * Remote business interface of the client session bean: workflow messages for login, logout and
 * general commands go in and a reply message comes back, queries go through executeQuery, and
 * setMessageHandler stores a handler per web application in the HTTP session.
 */
package com.galtaren.client.ejb;

import com.galtaren.message.MessageHandler;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.message.query.QueryMessage;
import com.galtaren.session.ejb.IdcSession;

import java.rmi.RemoteException;

import javax.servlet.http.HttpSession;

public interface ClientService extends IdcSession {
	public WorkflowMessage login(WorkflowMessage msg)  throws RemoteException;
	public WorkflowMessage logout(WorkflowMessage msg)  throws RemoteException;
	public WorkflowMessage execute(WorkflowMessage msg) throws RemoteException;
	public void setMessageHandler(String webApp, HttpSession session, MessageHandler handler) throws RemoteException;
	public QueryMessage executeQuery(QueryMessage msg) throws RemoteException;
}
