/*
 * Holds one quote's timeline of latency timestamps, with one nullable field per stage the quote
 * passes through and a free-form snapshot string. Each Date setter copies only the argument's
 * millisecond value into a new Timestamp, so later changes to the caller's Date do not reach this
 * object. Each getter hands back the stored Timestamp typed as Date. Fields start null and stay
 * null until their setter runs, and no timestamp setter accepts null, since calling getTime() on a
 * null argument throws NullPointerException. Nothing here orders or checks the stages against each
 * other, so gaps or out-of-order values are left to callers.
 */
package com.galtaren.workflow;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Capture the latency parameters of a RFS quote 
 */
public class QuoteWorkflowStateMapDependentC extends WorkflowStateMapDependentC{
	
	/**
	 * Adds nothing beyond the superclass constructor, so every timestamp field begins null.
	 */
	public QuoteWorkflowStateMapDependentC() {
		super();
	}

	/**
	 * The fields are protected, so subclasses can read or write them directly without going
	 * through the setters' copy into a fresh Timestamp.
	 */
	protected Timestamp createdByProvider;
	
	protected Timestamp recievedByProviderAdaptor;
	
	protected Timestamp sentByProviderAdaptor;
	
	protected Timestamp recievedByApplication;
	
	protected Timestamp sentByApplication;
	
	protected Timestamp recievedBySDK;
	
	protected Timestamp recievedByConsumer;
	
	protected Timestamp acceptedByConsumer;
	
	protected Timestamp withdrawnByProviderAdaptor;
	
	protected Timestamp declinedByProviderAdaptor;
	
	protected Timestamp dealtAwayByConsumer;
	
	protected Timestamp expired;
	
	protected Timestamp quoteCreated;
	
	protected Timestamp rateSentByIS;
	
	protected Timestamp rateRecievedAtJMSProxy;
	
	protected Timestamp clientQueriedJMSProxy;
	
	protected Timestamp JMSProxySendRate;
	
	protected Timestamp clientRateDisplay;
	
	protected Timestamp nextRateReceived;
	
	/**
	 * This is the only field that does not hold a time, and its setter stores the given reference
	 * as is, including null.
	 */
	protected String RFSQuoteStateChangeSnapshot;

	/**
	 * Returns null until setCreatedByProvider has run, and the returned object is the stored
	 * Timestamp itself.
	 */
	public Date getCreatedByProvider() {
		return createdByProvider;
	}

	/**
	 * Copies createdOn.getTime() into a new Timestamp: for a Date at 1500 ms, the stored value has
	 * getTime() 1500 and nanoseconds 500000000.
	 */
	public void setCreatedByProvider(Date createdOn) {
		this.createdByProvider = new Timestamp(createdOn.getTime());
	}

	public Date getRecievedByProviderAdaptor() {
		return recievedByProviderAdaptor;
	}

	public void setRecievedByProviderAdaptor(Date recievedByProviderAdaptor) {
		this.recievedByProviderAdaptor =new Timestamp(recievedByProviderAdaptor.getTime());
	}

	public Date getSentByProviderAdaptor() {
		return sentByProviderAdaptor;
	}

	public void setSentByProviderAdaptor(Date sentByProviderAdaptor) {
		this.sentByProviderAdaptor = new Timestamp(sentByProviderAdaptor.getTime());
	}

	public Date getRecievedByApplication() {
		return recievedByApplication;
	}

	public void setRecievedByApplication(Date recievedByApplication) {
		this.recievedByApplication = new Timestamp(recievedByApplication.getTime());
	}

	public Date getSentByApplication() {
		return sentByApplication;
	}

	public void setSentByApplication(Date sentByApplication) {
		this.sentByApplication = new Timestamp(sentByApplication.getTime());
	}

	public Date getRecievedBySDK() {
		return recievedBySDK;
	}

	public void setRecievedBySDK(Date recievedBySDK) {
		this.recievedBySDK = new Timestamp(recievedBySDK.getTime());
	}

	public Date getRecievedByConsumer() {
		return recievedByConsumer;
	}

	public void setRecievedByConsumer(Date recievedByConsumer) {
		this.recievedByConsumer = new Timestamp(recievedByConsumer.getTime());
	}

	public Date getAcceptedByConsumer() {
		return acceptedByConsumer;
	}

	public void setAcceptedByConsumer(Date acceptedByConsumer) {
		this.acceptedByConsumer = new Timestamp(acceptedByConsumer.getTime());
	}

	public Date getWithdrawnByProviderAdaptor() {
		return withdrawnByProviderAdaptor;
	}

	public void setWithdrawnByProviderAdaptor(Date withdrawnByProviderAdaptor) {
		this.withdrawnByProviderAdaptor = new Timestamp(withdrawnByProviderAdaptor.getTime());
	}

	public Date getDeclinedByProviderAdaptor() {
		return declinedByProviderAdaptor;
	}

	public void setDeclinedByProviderAdaptor(Date declinedByProviderAdaptor) {
		this.declinedByProviderAdaptor = new Timestamp(declinedByProviderAdaptor.getTime());
	}

	public Date getDealtAwayByConsumer() {
		return dealtAwayByConsumer;
	}

	public void setDealtAwayByConsumer(Date dealtAwayByConsumer) {
		this.dealtAwayByConsumer = new Timestamp(dealtAwayByConsumer.getTime());
	}

	public Date getExpired() {
		return expired;
	}

	public void setExpired(Date expired) {
		this.expired = new Timestamp(expired.getTime());
	}
	
	/**
	 * Returns an empty string whichever timestamps are set, so logging this object shows none of
	 * its values.
	 */
	public String toString()
	{
		return "";
	}

	/**
	 * Follows the same rule as the other pairs: null until set, and the setter keeps only the
	 * millisecond value.
	 */
	public Date getQuoteCreated() {
		return quoteCreated;
	}

	public void setQuoteCreated(Date quoteCreated) {
		this.quoteCreated = new Timestamp(quoteCreated.getTime());
	}

	public Date getRateSentByIS() {
		return rateSentByIS;
	}

	public void setRateSentByIS(Date rateSentByIS) {
		this.rateSentByIS = new Timestamp(rateSentByIS.getTime());
	}

	public Date getRateRecievedAtJMSProxy() {
		return rateRecievedAtJMSProxy;
	}

	public void setRateRecievedAtJMSProxy(Date rateRecievedAtJMSProxy) {
		this.rateRecievedAtJMSProxy = new Timestamp(rateRecievedAtJMSProxy.getTime());
	}

	public Date getClientQueriedJMSProxy() {
		return clientQueriedJMSProxy;
	}

	public void setClientQueriedJMSProxy(Date clientQueriedJMSProxy) {
		this.clientQueriedJMSProxy = new Timestamp(clientQueriedJMSProxy.getTime());
	}

	public Date getJMSProxySendRate() {
		return JMSProxySendRate;
	}

	/**
	 * Assigns the field without this. because the parameter name differs from the field only in
	 * the case of its first letter.
	 */
	public void setJMSProxySendRate(Date jMSProxySendRate) {
		JMSProxySendRate = new Timestamp(jMSProxySendRate.getTime());
	}

	public Date getClientRateDisplay() {
		return clientRateDisplay;
	}

	public void setClientRateDisplay(Date clientRateDisplay) {
		this.clientRateDisplay = new Timestamp(clientRateDisplay.getTime());
	}

	public Date getNextRateReceived() {
		return nextRateReceived;
	}

	public void setNextRateReceived(Date nextRateReceived) {
		this.nextRateReceived = new Timestamp(nextRateReceived.getTime());
	}

	public String getRFSQuoteStateChangeSnapshot() {
		return RFSQuoteStateChangeSnapshot;
	}

	/**
	 * Stores the string reference directly, unlike the timestamp setters, which build a new
	 * object.
	 */
	public void setRFSQuoteStateChangeSnapshot(String chnageSnapshot) {
		RFSQuoteStateChangeSnapshot = chnageSnapshot;
	}
}
