package com.galtaren.finance.dealing.priceRegeneration;

/**
 * Not thread-safe. The fields are plain and unsynchronized.
 */
public class PriceRegenerationEventParametersC implements PriceRegenerationEventParameters {

	private long eventTime; 
	private double amount = 0d;
	private boolean active = false;	
	int regenerationsCount = 0;
	int regenerationInvocationsCount = 0;

	/* (non-Javadoc)
	 * @see com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEventParameters#isActive()
	 */
	public boolean isActive() {
		return active;
	}

	/* (non-Javadoc)
	 * @see com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEventParameters#resume()
	 */
	public void resume() {
		active = true;
	}

	/* (non-Javadoc)
	 * @see com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEventParameters#suspend()
	 */
	public void suspend() {
		// Suspending also zeroes both counters, so pending regenerations drop to 0 and the monitor
		// stops retrying this side.
		active = false;
		regenerationsCount = 0;
		regenerationInvocationsCount = 0;
	}

	/* (non-Javadoc)
	 * @see com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEventParameters#getAmount()
	 */
	public double getAmount() {
		return amount;
	}

	/* (non-Javadoc)
	 * @see com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEventParameters#setAmount(double)
	 */
	public void setAmount(double amt) {
		amount = amt;
	}

	/* (non-Javadoc)
	 * @see com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEventParameters#getTime()
	 */
	public long getTime() {
		return eventTime;
	}

	/* (non-Javadoc)
	 * @see com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEventParameters#setTime(long)
	 */
	public void setTime(long time) {
		eventTime = time;
	}

	/**
	 * @return number of regenerations of the SRFQ associated with this event.
	 */
	public int getRegenerationsCount() {
		return regenerationsCount;
	}

	/**
	 * @param count Number of physical regenerations of the SRFQ associated with this event.
	 */
	public void setRegenerationsCount(int count) {
		// Setting a new count restarts the invocation tally. With a count of 3, pending becomes 3
		// no matter how many invocations came before.
		regenerationsCount = count;
		regenerationInvocationsCount = 0;
	}

	/* (non-Javadoc)
	 * @see com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEventParameters#getRegenerationInvocationsCount()
	 */
	public int getRegenerationInvocationsCount() {
		return regenerationInvocationsCount;
	}

	/* (non-Javadoc)
	 * @see com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEventParameters#incrementRegenerationInvocationsCount()
	 */
	public void incrementRegenerationInvocationsCount() {
		++regenerationInvocationsCount;
	}

	/* (non-Javadoc)
	 * @see com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEventParameters#getPendingRegenerations()
	 */
	public int getPendingRegenerations() {
		// For example, 5 scheduled with 2 invoked leaves 3 pending.
		return (regenerationsCount - regenerationInvocationsCount);
	}

	/**
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return new StringBuilder(100).append(eventTime)
									.append(",amt=").append(amount)
									.append(",active=").append(active)
									.append(",rCount=").append(regenerationsCount)
									.append(",done=").append(regenerationInvocationsCount).toString();
	}
}
