/*
 * Declares the remote operations of a quote-side dealing service. Each call moves a Quote or
 * Request through one dealing step and answers with a WorkflowMessage, and every method may fail
 * with RemoteException. The four steps that take a WorkflowMessage in place of a Quote can also
 * raise IdcException. Instances come from QuoteServiceHome.create().
 */
package com.galtaren.finance.dealing.ejb;

import com.galtaren.exception.IdcException;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.Request;
import com.galtaren.message.MessageHandler;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.message.dealing.AcceptedQuoteReference;
import com.galtaren.session.ServiceSubscription;
import com.galtaren.user.Organization;

import java.rmi.RemoteException;

public interface QuoteService extends DealingService
{
   public Organization getOrganization() throws RemoteException;
   public LegalEntity getLegalEntity() throws RemoteException;
   /**
    * Takes the target organization and a MessageHandler along with the request.
    */
   public WorkflowMessage createQuote(Request request, Organization toOrg, MessageHandler handler) throws RemoteException;
   /**
    * Returns a ServiceSubscription for the quote together with the caller's handler.
    */
   public ServiceSubscription subscribe(Quote quote, MessageHandler handler) throws RemoteException;
   public WorkflowMessage priceRequest(Request request) throws RemoteException;
   public WorkflowMessage priceQuote(Quote quote) throws RemoteException;
   public WorkflowMessage acceptQuote(Quote quote) throws RemoteException;
   /**
    * Overload that identifies the quote to accept through an AcceptedQuoteReference rather than a
    * Quote object.
    */
   public WorkflowMessage acceptQuote(AcceptedQuoteReference quoteToAccept) throws RemoteException;
   public WorkflowMessage declineQuote(Quote quote) throws RemoteException;
   public WorkflowMessage declineQuote(Quote quote, String reason) throws RemoteException;
   public WorkflowMessage expireQuote(Quote quote) throws RemoteException;
   public WorkflowMessage expireRequest(Request request) throws RemoteException;
   public WorkflowMessage withdrawQuote(Quote quote) throws RemoteException;
   public WorkflowMessage executeQuote(Quote quote) throws RemoteException;
   /**
    * This step and the next three take the whole WorkflowMessage, and they are the only methods
    * here that declare IdcException.
    */
   public WorkflowMessage activateQuote(WorkflowMessage wfm) throws RemoteException,IdcException;
   public WorkflowMessage suspendQuote(WorkflowMessage wfm) throws RemoteException,IdcException;
   public WorkflowMessage takeBackQuote(WorkflowMessage wfm) throws RemoteException,IdcException;
   public WorkflowMessage passQuote(WorkflowMessage wfm) throws RemoteException,IdcException;
   public WorkflowMessage withdrawRequest(Request request) throws RemoteException;
   public WorkflowMessage process(WorkflowMessage message) throws RemoteException;
   /**
    * Overload of process that also receives a MessageHandler alongside the message.
    */
   public WorkflowMessage process(WorkflowMessage message, MessageHandler handler) throws RemoteException;

   /**
    * Overload of withdrawRequest that also names an Organization.
    */
   public WorkflowMessage withdrawRequest(Request request, Organization toOrg) throws RemoteException;

}
