/*
 * Singleton that builds one FailureMessage per known error code when it is created and returns
 * those same instances from its getters, so callers share them.
 */
package com.galtaren.message;

/**
 * Status Message Factory.
 */
public class StatusMessageFactory {

	/**
	 * Created eagerly when the class loads; getInstance always returns this object.
	 */
	private static final StatusMessageFactory messageFactoryInstance = new StatusMessageFactory();
	/**
	 * Each FailureMessage holds only its code, so the shared instances carry no per-call state.
	 */
	private final StatusMessage INVALID_FI = new StatusMessage.FailureMessage(StatusMessage.INVALID_FI_NAME);
	private final StatusMessage INVALID_CP = new StatusMessage.FailureMessage(StatusMessage.INVALID_CP);
	private final StatusMessage INVALID_PRICING_SOURCE = new StatusMessage.FailureMessage(StatusMessage.INVALID_PRICING_SOURCE);
	private final StatusMessage INVALID_SUBSCRIPTION = new StatusMessage.FailureMessage(StatusMessage.INVALID_SUBSCRIPTION);
	
	
	private StatusMessageFactory(){};


	public static final StatusMessageFactory getInstance() {
		return messageFactoryInstance;
	}

	public StatusMessage getInvalidFI() {
		return INVALID_FI;
	}

	public StatusMessage getInvalidCP() {
		return INVALID_CP;
	}

	public StatusMessage getInvalidPricingSource() {
		return INVALID_PRICING_SOURCE;
	}

	public StatusMessage getInvalidSubscription() {
		return INVALID_SUBSCRIPTION;
	}
	
}
