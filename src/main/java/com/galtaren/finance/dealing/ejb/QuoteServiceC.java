/*
 * Quote-side dealing service bean built on DealingServiceC. It forwards the four
 * WorkflowMessage-based quote steps (activate, suspend, take back and pass) unchanged to an
 * OrderService. The two cloneAcceptedQuote overloads go to static helpers in
 * DealingServiceHelperC. Service references are fetched from their factories when an instance is
 * constructed.
 */
package com.galtaren.finance.dealing.ejb;

import com.galtaren.exception.IdcException;
import com.galtaren.finance.dealing.DealingServiceHelperC;
import com.galtaren.finance.dealing.OrderServiceFactory;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.QuoteServiceFactory;
import com.galtaren.finance.dealing.Request;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.message.dealing.AcceptedQuoteReference;
import com.galtaren.user.Organization;

import java.rmi.RemoteException;

public class QuoteServiceC extends DealingServiceC
{
    protected static String ORDER_SERVICE_JNDI_NAME = "OrderService";
    protected com.galtaren.finance.dealing.QuoteService quoteService = QuoteServiceFactory.getQuoteService();
    /**
     * Fetched once per instance from OrderServiceFactory during construction; being transient, it
     * is left out of the serialized state.
     */
    private transient com.galtaren.finance.dealing.OrderService orderService=OrderServiceFactory.getOrderService();
    
    /**
     * Protected hook for subclasses; the cloning itself happens in DealingServiceHelperC, which
     * has an overload for each argument type.
     */
    protected void cloneAcceptedQuote(Request request) 
    {
        DealingServiceHelperC.cloneAcceptedQuote(request);    
    }
    
    protected void cloneAcceptedQuote(AcceptedQuoteReference aqf)
    {
        DealingServiceHelperC.cloneAcceptedQuote(aqf);    
    }
    
    /*
     * Delegates to the local OrderService.
     */
    public WorkflowMessage activateQuote(WorkflowMessage wfm)throws RemoteException,IdcException
    {
        // Both the result and any RemoteException or IdcException come straight from the
        // OrderService.
        return orderService.activateQuote(wfm);
    }
    
    /*
     * Delegates to the local OrderService.
     */
    public WorkflowMessage suspendQuote(WorkflowMessage wfm)throws RemoteException,IdcException
    {
        return orderService.suspendQuote(wfm);
    }
    
    /*
     * Delegates to the local OrderService.
     */
    public WorkflowMessage takeBackQuote(WorkflowMessage wfm)throws RemoteException,IdcException
    {
        return orderService.takeBackQuote(wfm);
    }
    
    /*
     * Delegates to the local OrderService.
     */
    public WorkflowMessage passQuote(WorkflowMessage wfm)throws RemoteException,IdcException
    {
        return orderService.passQuote(wfm);
    }

    public WorkflowMessage declineQuote(Quote quote, String reason) {
        return null;
    }
    
    public WorkflowMessage withdrawRequest(Request request, Organization toOrg) throws RemoteException {
        return null;
    }
}
