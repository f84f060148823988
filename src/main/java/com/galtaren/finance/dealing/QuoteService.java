package com.galtaren.finance.dealing;

import com.galtaren.exception.IdcException;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.message.MessageHandler;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.message.dealing.AcceptedQuoteReference;
import com.galtaren.session.ServiceSubscription;
import com.galtaren.user.Organization;

/**
 * A <code>QuoteService</code> extends <code>DealingService</code> and defines
 * the interface for trading quotes. The implementation class is <code>QuoteServiceC</code>.
 * @stereotype network	                 
 *
 */
public interface QuoteService extends DealingService
{
	/**
	 * Gets the <code>Organization</code> associated with the quote service.
	 * @return Organization
	 */
	public Organization getOrganization();
	
	/**
	 * Returns the <code>LegalEntity</code> associated with the quote service
	 * @return LegalEntity
	 */
	public LegalEntity getLegalEntity();

	/**	
	 * Takes a request, organization, and message handler and builds a quote
	 * @param request
	 * @param receiver
	 * @param handler 
	 * @return rm WorkflowMessage
	 */
	public WorkflowMessage createQuote(Request request, Organization receiver, MessageHandler handler);

	/**
	 * Method for registering handler for receiving quote updates
	 * @param quote Quote
	 * @param handler
	 * @return ServiceSubscription
	 */
	public ServiceSubscription subscribe(Quote quote, MessageHandler handler);

	/**
	 * Request price quotes from available trading services (organizations/markets)
	 * for a quote request.
	 * @param request Request
	 * @return WorkflowMessage
	 */
	public WorkflowMessage priceRequest(Request request);
	
	/**
	 * Price the quote
	 * @param quote Quote
	 * @return WorkflowMessage
	 */
	public WorkflowMessage priceQuote(Quote quote);

	/**
	 * Accept a quote
	 * @param quote Quote
	 * @return WorkflowMessage
	 */
	public WorkflowMessage acceptQuote(Quote quote);
	
	/**
	 * Accept a quote for One Click DealingService
	 * @param acceptedQuoteRef AcceptedQuoteReference
	 * @return WorkflowMessage
	 */
	public WorkflowMessage acceptQuote(AcceptedQuoteReference acceptedQuoteRef);

	/**
	 * Decline a quote
	 * @param quote Quote
	 * @return WorkflowMessage
	 */
	public WorkflowMessage declineQuote(Quote quote);
	
	/**
	 * Decline a quote for One Click DealingService
	 * @param quote Quote
	 * @param refId String
	 * @return WorkflowMessage
	 */
	public WorkflowMessage declineQuote(Quote quote, String refId);

	/**
	 * Expire a quote.
	 * @param quote Quote
	 * @return WorkflowMessage
	 */
	public WorkflowMessage expireQuote(Quote quote);
	
	/**
	 * Expire a request, this in turn expires the quotes against the request.
	 * @param request Request
	 * @return WorkflowMessage
	 */
	public WorkflowMessage expireRequest(Request request);

	/**
	 * Withdraw a quote
	 * @param quote Quote
	 * @return WorkflowMessage
	 */
	public WorkflowMessage withdrawQuote(Quote quote);

	/**
	 * Execute a quote
	 * @param quote Quote
	 * @return WorkflowMessage
	 */
	public WorkflowMessage executeQuote(Quote quote);
	/**
	 * Re-queues quote from suspended queue to either pending
	 * or firm depending on request type.
	 * @param wfm WorkflowMessage, wfm.object contains the QuoteFolder
	 * @return WorkflowMessage
	 * @throws IdcException
	 */
	public WorkflowMessage activateQuote(WorkflowMessage wfm) throws IdcException;
	
	/**
	 * Suspends the quote. It removes the quote from the current
	 * queue and moves it to suspended queue.
	 * @param wfm WorkflowMessage, wfm.object contains the QuoteFolder
	 * @return WorkflowMessage
	 * @throws IdcException
	 */
	public WorkflowMessage suspendQuote(WorkflowMessage wfm) throws IdcException;
	
	/**
	 * Moves the quote to background - if an immediate quote, then this means that
	 * it is removed from the current queue and placed on the background queue
	 * until such time as it is pushed to the sales trader
	 * @param wfm WorkflowMessage, wfm.object contains the QuoteFolder
	 * @return WorkflowMessage
	 * @throws IdcException
	 */
	public WorkflowMessage takeBackQuote(WorkflowMessage wfm) throws IdcException;
	
	/**
	 * Passes quote to another user as specified by the workgroup
	 * @param wfm WorkflowMessage
	 * @return WorkflowMessage
	 * @throws IdcException
	 */
	
	public WorkflowMessage passQuote(WorkflowMessage wfm) throws IdcException;
	
	/**
	 * Withdraw a requst
	 * @param request Request
	 * @return WorkflowMessage
	 */
	public WorkflowMessage withdrawRequest(Request request);
	
	/**
	 * Process the workflow message
	 * @param msg wfm.object contains the QuoteFolder
	 * @return WorkflowMessage
	 * @throws IdcException
	 */
	public WorkflowMessage process(WorkflowMessage msg) throws IdcException;
	
	/**
	 * Process the workflow message with message handler
	 * @param msg WorkflowMessage - wfm.object contains the QuoteFolder
	 * @param handler MessageHandler
	 * @return WorkflowMessage
	 */
	public WorkflowMessage process(WorkflowMessage msg, MessageHandler handler);
	
	/**
	 * Withdraw a request
	 * @param request Request
	 * @param channelOrganization Organization
	 * @return WorkflowMessage
	 */
	public WorkflowMessage withdrawRequest(Request request, Organization channelOrganization);
	
	/**
	 * Checks whether the quoting service is for SEF or MAK.
	 * 
	 * @return true for SEF quoting service
	 */
	public boolean isSEF();
	
	/**
	 * This method if for setting the flag isSEF to true for SEF quoting service and false for MAK service
	 * @param isSEF
	 */
	public void setSEF(boolean isSEF);
}
