/*
 * Holds one request's timeline of latency measurements, mixing nullable Timestamp fields for each
 * stage with int counters and gauges that default to zero. The accessors follow two patterns. The
 * earlier pairs take and return Date and copy the argument's milliseconds into a fresh Timestamp.
 * The later pairs take and return Timestamp and keep the caller's object itself. A change to a
 * field should keep to its pair's pattern, because the Date pairs detach the stored value from the
 * caller's object and the Timestamp pairs do not. Nothing here relates one stage to another or
 * validates the counters.
 */
package com.galtaren.workflow;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Capture the latency parameters of a request 
 */
public class RequestWorkflowStateMapDependentC extends WorkflowStateMapDependentC{
	/**
	 * Adds nothing to the superclass constructor: timestamps start null and the int fields start
	 * at 0.
	 */
	public RequestWorkflowStateMapDependentC() {
		super();
	}
	
	protected Timestamp sentByConsumer;
	
	protected Timestamp createByConsumer;
	
	protected Timestamp acceptanceSentByConsumer;
	
	protected Timestamp acceptanceSentBySDK;
	
	protected Timestamp acceptanceRecievedByApplication;
	
	protected Timestamp acceptanceSentByApplication;
	
	protected Timestamp acceptanceRecievedByProviderAdaptor;
	
	protected Timestamp acceptanceSentByProviderAdaptor;
	
	protected Timestamp rejectedByProviderAdaptor;
	
	protected Timestamp withdrawnByConsumer;
	
	protected Timestamp verifiedByProviderAdaptor;
	
	protected Timestamp confirmedByConsumer;
	
	protected Timestamp expired;
	
	protected Timestamp rejectionReceivedByIS;
	
	protected Timestamp verificationReceivedByIS;
	
	protected Timestamp verificationSentByIS;
	
	protected Timestamp rejectionSentByIS;
	
	/**
	 * This is an int with no unit fixed by this class, and its setter stores whatever the caller
	 * passes, negative values included.
	 */
	protected int userLatency;
	
	/**
	 * Held as a Timestamp, and set and returned by reference like the other Timestamp-typed pairs.
	 */
	protected Timestamp JMSProxyWaitTime;
	
	/**
	 * Starts at 0 and changes only through its setter; nothing here increments it, so any count
	 * must be computed by the caller.
	 */
	protected int noOfAttemptsByClient;
	
	/**
	 * The int gauges share one rule: 0 means either never set or a measured zero, since no flag
	 * tells the two apart.
	 */
	protected int clientCPUUsage;
	
	protected int clientMemoryUsage;
	
	protected int clientPollLatency;
	
	protected Timestamp OAOrderReceivedByAdaptor;
	
	protected Timestamp OAOrderPublishedByAdaptor;
	
	protected Timestamp OAOrderMatchedByAdaptor;

	/**
	 * Returns null until setSentByConsumer has run, and the returned object is the stored
	 * Timestamp.
	 */
	public Date getSentByConsumer() {
		return sentByConsumer;
	}

	/**
	 * Copies only getTime() into a new Timestamp, so later edits to the caller's Date leave this
	 * field unchanged; a null argument throws NullPointerException.
	 */
	public void setSentByConsumer(Date sentByConsumer) {
		this.sentByConsumer =  new Timestamp(sentByConsumer.getTime());
	}

	public Date getCreateByConsumer() {
		return createByConsumer;
	}

	public void setCreateByConsumer(Date createByConsumer) {
		this.createByConsumer =  new Timestamp(createByConsumer.getTime());
	}

	public Date getAcceptanceSentByConsumer() {
		return acceptanceSentByConsumer;
	}

	public void setAcceptanceSentByConsumer(Date acceptanceSentByConsumer) {
		this.acceptanceSentByConsumer =  new Timestamp(acceptanceSentByConsumer.getTime());
	}

	public Date getAcceptanceSentBySDK() {
		return acceptanceSentBySDK;
	}

	public void setAcceptanceSentBySDK(Date acceptanceSentBySDK) {
		this.acceptanceSentBySDK =  new Timestamp(acceptanceSentBySDK.getTime());
	}

	public Date getAcceptanceRecievedByApplication() {
		return acceptanceRecievedByApplication;
	}

	public void setAcceptanceRecievedByApplication(Date acceptanceRecievedByApplication) {
		this.acceptanceRecievedByApplication =  new Timestamp(acceptanceRecievedByApplication.getTime());
	}

	public Date getAcceptanceSentByApplication() {
		return acceptanceSentByApplication;
	}

	public void setAcceptanceSentByApplication(Date acceptanceSentByApplication) {
		this.acceptanceSentByApplication =  new Timestamp(acceptanceSentByApplication.getTime());
	}

	public Date getAcceptanceRecievedByProviderAdaptor() {
		return acceptanceRecievedByProviderAdaptor;
	}

	public void setAcceptanceRecievedByProviderAdaptor(Date acceptanceRecievedByProviderAdaptor) {
		this.acceptanceRecievedByProviderAdaptor =  new Timestamp(acceptanceRecievedByProviderAdaptor.getTime());
	}

	public Date getAcceptanceSentByProviderAdaptor() {
		return acceptanceSentByProviderAdaptor;
	}

	public void setAcceptanceSentByProviderAdaptor(Date acceptanceSentByProviderAdaptor) {
		this.acceptanceSentByProviderAdaptor =  new Timestamp(acceptanceSentByProviderAdaptor.getTime());
	}

	public Date getRejectedByProviderAdaptor() {
		return rejectedByProviderAdaptor;
	}

	public void setRejectedByProviderAdaptor(Date rejectedByProviderAdaptor) {
		this.rejectedByProviderAdaptor =  new Timestamp(rejectedByProviderAdaptor.getTime());
	}

	public Date getWithdrawnByConsumer() {
		return withdrawnByConsumer;
	}

	public void setWithdrawnByConsumer(Date withdrawnByConsumer) {
		this.withdrawnByConsumer =  new Timestamp(withdrawnByConsumer.getTime());
	}

	public Date getVerifiedByProviderAdaptor() {
		return verifiedByProviderAdaptor;
	}

	public void setVerifiedByProviderAdaptor(Date verifiedByProviderAdaptor) {
		this.verifiedByProviderAdaptor =  new Timestamp(verifiedByProviderAdaptor.getTime());
	}

	public Date getConfirmedByConsumer() {
		return confirmedByConsumer;
	}

	public void setConfirmedByConsumer(Date confirmedByConsumer) {
		this.confirmedByConsumer =  new Timestamp(confirmedByConsumer.getTime());
	}

	public Date getExpired() {
		return expired;
	}

	public void setExpired(Date expired) {
		this.expired =  new Timestamp(expired.getTime());
	}
	
	/**
	 * Returns an empty string whatever the fields hold, so the string output of this object
	 * carries none of its measurements.
	 */
	public String toString()
	{
		return "";
	}

	/**
	 * From here on the accessors use Timestamp on both sides and store the given reference
	 * directly, so null is accepted and clears the field.
	 */
	public Timestamp getOAOrderMatchedByAdaptor() {
		return OAOrderMatchedByAdaptor;
	}

	/**
	 * Keeps the caller's Timestamp instance, so if the caller later calls setTime on it, the
	 * stored value changes too.
	 */
	public void setOAOrderMatchedByAdaptor(Timestamp oAOrderMatchedByAdaptor) {
		OAOrderMatchedByAdaptor = oAOrderMatchedByAdaptor;
	}

	public Timestamp getRejectionReceivedByIS() {
		return rejectionReceivedByIS;
	}

	public void setRejectionReceivedByIS(Timestamp rejectionReceivedByIS) {
		this.rejectionReceivedByIS = rejectionReceivedByIS;
	}

	public Timestamp getVerificationReceivedByIS() {
		return verificationReceivedByIS;
	}

	public void setVerificationReceivedByIS(Timestamp verificationReceivedByIS) {
		this.verificationReceivedByIS = verificationReceivedByIS;
	}

	public Timestamp getVerificationSentByIS() {
		return verificationSentByIS;
	}

	public void setVerificationSentByIS(Timestamp verificationSentByIS) {
		this.verificationSentByIS = verificationSentByIS;
	}

	public Timestamp getRejectionSentByIS() {
		return rejectionSentByIS;
	}

	public void setRejectionSentByIS(Timestamp rejectionSentByIS) {
		this.rejectionSentByIS = rejectionSentByIS;
	}

	public int getUserLatency() {
		return userLatency;
	}

	/**
	 * Overwrites the previous value; the class keeps no history or running total of latencies.
	 */
	public void setUserLatency(int userlaytency) {
		this.userLatency = userlaytency;
	}

	public Timestamp getJMSProxyWaitTime() {
		return JMSProxyWaitTime;
	}

	/**
	 * Assigns without this. because the parameter name differs from the field's.
	 */
	public void setJMSProxyWaitTime(Timestamp proxyWaitTime) {
		JMSProxyWaitTime = proxyWaitTime;
	}

	public int getNoOfAttemptsByClient() {
		return noOfAttemptsByClient;
	}

	/**
	 * Replaces the count outright: calling it with 3 after 2 leaves 3, not 5.
	 */
	public void setNoOfAttemptsByClient(int noOfAttemptsByClient) {
		this.noOfAttemptsByClient = noOfAttemptsByClient;
	}

	public int getClientCPUUsage() {
		return clientCPUUsage;
	}

	public void setClientCPUUsage(int clientCPUUsage) {
		this.clientCPUUsage = clientCPUUsage;
	}

	public int getClientMemoryUsage() {
		return clientMemoryUsage;
	}

	public void setClientMemoryUsage(int clientMemoryUsage) {
		this.clientMemoryUsage = clientMemoryUsage;
	}

	public int getClientPollLatency() {
		return clientPollLatency;
	}

	public void setClientPollLatency(int clientPollLatency) {
		this.clientPollLatency = clientPollLatency;
	}

	public Timestamp getOAOrderReceivedByAdaptor() {
		return OAOrderReceivedByAdaptor;
	}

	public void setOAOrderReceivedByAdaptor(Timestamp oaOrderReceivedByAdaptor) {
		OAOrderReceivedByAdaptor = oaOrderReceivedByAdaptor;
	}

	public Timestamp getOAOrderPublishedByAdaptor() {
		return OAOrderPublishedByAdaptor;
	}

	public void setOAOrderPublishedByAdaptor(Timestamp oaOrderPublishedByAdaptor) {
		// Follows the same reference-keeping rule as setOAOrderReceivedByAdaptor above.
		OAOrderPublishedByAdaptor = oaOrderPublishedByAdaptor;
	}
}
