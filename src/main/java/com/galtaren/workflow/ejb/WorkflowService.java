package com.galtaren.workflow.ejb;

import com.galtaren.message.WorkflowMessage;
import com.galtaren.session.ejb.IdcSession;

import java.rmi.RemoteException;

/**
 * A generic ejb workflow service which takes the WorkflowMessage
 * and processes it in the ejb tier.
 * 
 *
 */
public interface WorkflowService
	extends IdcSession {

	/**
	 * Processes the input WorkflowMessage to this workflow service.
	 * @param wfMsg		The WorkflowMessage to process.
	 */
	public void process(WorkflowMessage wfMsg) 
		throws RemoteException;	

}
