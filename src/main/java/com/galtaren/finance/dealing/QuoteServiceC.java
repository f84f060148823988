/*
 * Provides the quote service on top of the query support in DealingServiceC. The queue operations
 * activate, suspend, take back and pass are forwarded unchanged to the OrderService singleton
 * fetched from OrderServiceFactory at construction. Every quote service therefore shares one order
 * service, including its batch and retry settings. Cloning of accepted quotes is handed to the
 * static DealingServiceHelperC methods.
 */
package com.galtaren.finance.dealing;

import com.galtaren.exception.IdcException;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.message.MessageHandler;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.message.dealing.AcceptedQuoteReference;
import com.galtaren.session.ServiceSubscription;
import com.galtaren.user.Organization;

/**
 * A <code>QuoteServiceC</code> implements <code>QuoteService</code> and defines
 * a quote service.
 * @stereotype network	                 
 *
 */
public class QuoteServiceC extends DealingServiceC implements QuoteService {
	protected static String ORDER_SERVICE_JNDI_NAME = "OrderService";
	private transient OrderService os;
	
	/**
	 * Copies the accepted quote of the request.
	 **/
	protected void cloneAcceptedQuote(Request request) {
		// The helper clones the request's accepted quote, adds the clone to the request's quotes
		// and points each accepted request price at the clone's price of the same name. It opens
		// and commits its own transaction when none is active and the request has a non-zero
		// object id.
		DealingServiceHelperC.cloneAcceptedQuote(request);
	}

	/*
	 *  copies Quote which an AcceptedQuote Refereces to
	 *  so that there are independant copies of quotes
	 */
	protected void cloneAcceptedQuote(AcceptedQuoteReference aqf) {
		// The helper replaces the reference's quote with a copy and points each accepted price
		// reference at the copy's price with the matching name.
		DealingServiceHelperC.cloneAcceptedQuote(aqf);
	}

	 public QuoteServiceC() {
        super();
        // This also initialises OrderServiceFactory if it has not been loaded yet, which creates
        // its OrderServiceC.
        os = OrderServiceFactory.getOrderService();
	}
	
	public WorkflowMessage activateQuote(WorkflowMessage wfm) throws IdcException {
	    // The message passed in must hold a QuoteFolder as its object, because the order service
	    // casts the object to one.
	    return os.activateQuote(wfm);	    
	}
	
	public WorkflowMessage suspendQuote(WorkflowMessage wfm) throws IdcException {
	    return os.suspendQuote(wfm);
	}
	
	public WorkflowMessage takeBackQuote(WorkflowMessage wfm) throws IdcException {
	    return os.takeBackQuote(wfm);
	}
	
	public WorkflowMessage passQuote(WorkflowMessage wfm) throws IdcException{
	    return os.passQuote(wfm);
	}


	@Override
	public WorkflowMessage withdrawRequest(Request request) {
		return null;
	}

	@Override
	public WorkflowMessage process(WorkflowMessage msg, MessageHandler handler) {
		return null;
	}

	@Override
	public Organization getOrganization() {
		return null;
	}

	@Override
	public LegalEntity getLegalEntity() {
		return null;
	}

	@Override
	public WorkflowMessage createQuote(Request request, Organization receiver, MessageHandler handler) {
		return null;
	}

	@Override
	public ServiceSubscription subscribe(Quote quote, MessageHandler handler) {
		return null;
	}

	@Override
	public WorkflowMessage priceRequest(Request request) {
		return null;
	}

	@Override
	public WorkflowMessage priceQuote(Quote quote) {
		return null;
	}

	@Override
	public WorkflowMessage acceptQuote(Quote quote) {
		return null;
	}

	@Override
	public WorkflowMessage acceptQuote(AcceptedQuoteReference acceptedQuoteRef) {
		return null;
	}

	@Override
	public WorkflowMessage declineQuote(Quote quote) {
		return null;
	}

	@Override
	public WorkflowMessage declineQuote(Quote quote, String refId) {
		return null;
	}

	@Override
	public WorkflowMessage expireQuote(Quote quote) {
		return null;
	}

	@Override
	public WorkflowMessage expireRequest(Request request) {
		return null;
	}

	@Override
	public WorkflowMessage withdrawQuote(Quote quote) {
		return null;
	}

	@Override
	public WorkflowMessage executeQuote(Quote quote) {
		return null;
	}

	@Override
	public WorkflowMessage withdrawRequest(Request request, Organization channelOrganization) {
		return null;
	}

	@Override
	public boolean isSEF() {
		return false;
	}

	@Override
	public void setSEF(boolean isSEF) {
	}
}
