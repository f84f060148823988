package com.galtaren.message.ejb;

import com.galtaren.exception.IdcException;
import com.galtaren.message.Message;
import com.galtaren.session.ejb.IdcSession;

import java.rmi.RemoteException;

/**
 * Remote business interface for message handling; callers obtain it through
 * MessageHandlerRemoteHome and must handle RemoteException on every call.
 */
public interface MessageHandlerRemote extends IdcSession
{
    /**
     * Take the request message, process it and 
     * return the response message.
     * @param theMessage the message to be processed
     * @return Message the resultant message.
     * @exception IdcException possibly thrown with generating either of
     * the messages or processing the request.
     **/
    public Message handle(Message theMessage) 
    throws IdcException, RemoteException;
}
