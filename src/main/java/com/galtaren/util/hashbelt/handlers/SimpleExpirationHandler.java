package com.galtaren.util.hashbelt.handlers;

import com.galtaren.util.hashbelt.ExpirationHandler;
import com.galtaren.util.hashbelt.HashbeltContainer;

import java.util.Iterator;

/**
 * The Class <code>SimpleExpirationHandler</code> is a handler 
 * helper class which abstracts some of the details
 * of providing generic functionality.
 */
public abstract class SimpleExpirationHandler implements ExpirationHandler{

	/**
	 * @see com.galtaren.util.hashbelt.ExpirationHandler#handleExpiredContainer(com.galtaren.util.hashbelt.HashbeltContainer)
	 */
	public void handleExpiredContainer(HashbeltContainer expiredContainer) {
		// Only values are walked; keys are never read, which is why timeExpired cannot tell which
		// key an entry had.
		Iterator i = expiredContainer.getValues();
		while(i.hasNext()) {
			Object nextValue = i.next();
			// Called once per value; an exception here stops delivery of the rest of the
			// container.
			timeExpired(nextValue);
		}
	}

	/**
	 * Implement this method which will receive the value of the 
	 * <code>expiration object</code>.
	 * Does not provide the <code>Key</code> that was used to insert it into 
	 * the <code>ExpirationSystem</code> just the object.
	 * 
	 * @param value the <code>Object</code> that was passed in for expiration
	 * tracking within the <code>ExpirationSystem</code>.
	 */
	protected abstract void timeExpired(Object value);
}
