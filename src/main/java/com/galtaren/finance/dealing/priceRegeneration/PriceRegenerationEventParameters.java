package com.galtaren.finance.dealing.priceRegeneration;

/**
 * Per-side state for one event. The monitor uses isActive, getTime and getPendingRegenerations
 * together to detect a stalled regeneration.
 */
public interface PriceRegenerationEventParameters {

	/**
	 * @return true if price regeneration is active
	 */
	boolean isActive();
	
	/**
	 * Activates price regeneration 
	 */
	void resume();

	/**
	 * Suspends price regeneration
	 */
	void suspend();

	/**
	 * @return Srfq amount to trade
	 */
	double getAmount();

	/**
	 * @param amt Srfq amount to trade
	 */
	void setAmount(double amt);

	/**
	 * @return Time when srfq has been received/regenerated
	 */
	long getTime();

	/**
	 * @param date Time when srfq has been received/regenerated
	 */
	void setTime(long date);

	/**
	 * @return number of regenerations of the srfq associated with this event.
	 */
	int getRegenerationsCount();

	/**
	 * @param regenerationsCount Number of physical regenerations of the srfq associated with this event.
	 */
	void setRegenerationsCount(int regenerationsCount);

	/**
	 * @return number of times price regeneration was invoked for the srfq associated
	 * with this event
	 */
	int getRegenerationInvocationsCount();

	/**
	 * Increments, by one, the number of times price regeneration was invoked for the srfq associated
	 * with this event
	 */
	void incrementRegenerationInvocationsCount();
	
	/**
	 * @return number of pending regenerations not yet done for this event
	 */
	int getPendingRegenerations();
}
