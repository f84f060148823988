/*
 * Declares the remote operations of a request-side dealing service. They cover creating and
 * subscribing to a Request, and moving requests and their quotes through pricing, acceptance,
 * decline, expiry and withdrawal. Generic processing of a WorkflowMessage is also offered. Each
 * step answers with a WorkflowMessage, every method may throw RemoteException, and
 * RequestServiceHome.create() supplies instances.
 */
package com.galtaren.finance.dealing.ejb;

import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.Request;
import com.galtaren.message.MessageHandler;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.message.dealing.AcceptedQuoteReference;
import com.galtaren.persistence.ExternalSystem;
import com.galtaren.session.ServiceSubscription;
import com.galtaren.user.Organization;

import java.rmi.RemoteException;

/**
 * Interface for handling the processing of request messages.
 *
 */
public interface RequestService extends DealingService
{

   public Organization getOrganization() throws RemoteException;

   /**
    * Returns the ExternalSystem associated with the service, next to the Organization above.
    */
   public ExternalSystem getChannel() throws RemoteException;

   public WorkflowMessage createRequest(Request request, MessageHandler handler) throws RemoteException;
   
   /**
    * Returns a ServiceSubscription for the request together with the caller's handler.
    */
   public ServiceSubscription subscribe(Request request, MessageHandler handler) throws RemoteException;
 
   public WorkflowMessage withdrawRequest(Request request) throws RemoteException;
   
   public WorkflowMessage priceRequest(Request request, Organization toOrg) throws RemoteException;
   
   public WorkflowMessage acceptQuote(Request request) throws RemoteException;
   
   /**
    * Accepts by reference instead of by Request.
    */
   public WorkflowMessage acceptQuote(AcceptedQuoteReference acceptedQuote) throws RemoteException;
   
   public WorkflowMessage expireRequest(Request request) throws RemoteException;
   
   public WorkflowMessage declineQuote(Request request, String reason) throws RemoteException;
   
   public WorkflowMessage createQuote(Quote quote) throws RemoteException;
   
   public WorkflowMessage priceQuote(Quote quote) throws RemoteException;
   
   public WorkflowMessage expireQuote(Quote quote) throws RemoteException;
   
   public WorkflowMessage withdrawQuote(Quote quote) throws RemoteException;
   
   public WorkflowMessage executeQuote(Quote quote) throws RemoteException;
   
   public WorkflowMessage process(WorkflowMessage msg) throws RemoteException;
   
   /**
    * Overload of process that also carries a MessageHandler.
    */
   public WorkflowMessage process(WorkflowMessage msg, MessageHandler msgHandler) throws RemoteException;
}
