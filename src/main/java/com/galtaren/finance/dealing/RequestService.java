package com.galtaren.finance.dealing;

import com.galtaren.message.MessageHandler;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.message.dealing.AcceptedQuoteReference;
import com.galtaren.persistence.ExternalSystem;
import com.galtaren.session.ServiceSubscription;
import com.galtaren.user.Organization;

/**
 * A <code>RequestService</code> extends <code>DealingService</code> and defines
 * the interface for trading requests.
 * @stereotype network	                 
 *
 */
public interface RequestService extends DealingService
{
	/**
	 * Gets the <code>Organization</code> associated with the request service.
	 * @return Organization
	 */
	public Organization getOrganization();
	

	/**
	 * Gets the <code>ExternalSystem</code> associated with the current service. 
	 * @return ExternalSystem
	 */
	public ExternalSystem getChannel();
	
	/**	
	 * Takes a request and message handler and begins processing
	 * the request
	 * @param request Request
	 * @param handler MessageHandler
	 * @return rm WorkflowMessage
	 */
	public WorkflowMessage createRequest(Request request, MessageHandler handler);

	/**
	 * Subscribe to receive notifications on state changes occurring to this request.
	 * Method for registering handler for receiving quote updates
	 * @param request Request
	 * @param handler MessageHandler
	 * @return ServiceSubscription
	 */
	public ServiceSubscription subscribe(Request request, MessageHandler handler);

	/**
	 * Withdraw a request.
	 * @param request Request
	 * @return WorkflowMessage
	 */
	public WorkflowMessage withdrawRequest(Request request);

	/**
	 * Request price quotes from available trading services (organizations/markets)
	 * for a quote request.
	 * @param request Request
	 * @param sender Organization
	 * @return WorkflowMessage
	 */
	public WorkflowMessage priceRequest(Request request, Organization sender);
	
	/**
	 * Accept a quote.
	 * @param request Request
	 * @return WorkflowMessage
	 */
	public WorkflowMessage acceptQuote(Request request);
	
	/**
	 * Accept a quote for One Click DealingService
	 * @param acceptedQuoteRef AcceptedQuoteReference
	 * @return WorkflowMessage
	 */
	public WorkflowMessage acceptQuote(AcceptedQuoteReference acceptedQuoteRef);
	/**
	 * Expire request.
	 * @param request Request
	 * @return WorkflowMessage
	 */
	public WorkflowMessage expireRequest(Request request);
	/**
	 * Decline a quote for One Click DealingService
	 * @param request Request
	 * @param refId String
	 * @return WorkflowMessage
	 */
	public WorkflowMessage declineQuote(Request request, String refId);

	/**
	 * This method is similar to priceRequest, but instead of a request, 
	 * it takes a QuoteReq as parameter for sending the quote request to pricing engine.
	 * Note: This is provided to used only by pricing engine and not by clients.
	 * @param quoteReq Quote
	 * @return WorkflowMessage
	 */
	public WorkflowMessage createQuote(Quote quoteReq);
	
	/**
	 * This method is similar to priceQuote, 
	 * @param quoteReq Quote
	 * @return WorkflowMessage
	 */
	public WorkflowMessage priceQuote(Quote quoteReq);

	/**
	 * Expire a quote.
	 * @param quoteReq Quote
	 * @return WorkflowMessage
	 */
	public WorkflowMessage expireQuote(Quote quoteReq);

	/**
	 * Withdraw a quote.
	 * @param quoteReq Quote
	 * @return WorkflowMessage
	 */
	public WorkflowMessage withdrawQuote(Quote quoteReq);

	/**
	 * Execute a quote.
	 * @param quoteReq Quote
	 * @return WorkflowMessage
	 */
	public WorkflowMessage executeQuote(Quote quoteReq);

	/**
	 * Process a workflow message (wf message will be a RequestMessage)
	 * @param msg WorkflowMessage
	 * @return WorkflowMessage 
	 */
	public WorkflowMessage process(WorkflowMessage msg);
	
	/**
	 * Process a workflow message asynchronously (wf message will be a RequestMessage)
	 * @param msg WorkflowMessage
	 * @param handler MessageHandler
	 * @return WorkflowMessage 
	 */
	public WorkflowMessage process(WorkflowMessage msg, MessageHandler handler);
}
