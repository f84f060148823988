package com.galtaren.util.hashbelt.handlers;

import com.galtaren.util.hashbelt.ExpirationHandler;
import com.galtaren.util.hashbelt.HashbeltContainer;

/**
 * The Class <code>NullExpirationHandler</code> implements 
 * a <code>ExpirationHandler</code> that simply discards all it's expired
 * containers. Useful when one isn't really interested in retriving the 
 * expired data rather when one don't want to spend the time processing 
 * all the expired data.
 */
public class NullExpirationHandler implements ExpirationHandler {
	/**
	 * No-op everything is just left up to the container garbage collectors, 
	 * the container has been removed from the <code>ExpirationSystem</code>.
	 * 
	 * @see com.galtaren.util.hashbelt.ExpirationHandler#handleExpiredContainer(com.galtaren.util.hashbelt.HashbeltContainer)
	 */
	public void handleExpiredContainer(HashbeltContainer expiredContainer) {
		//Do nothing, the container will get garbage collected at this point.
	}
}
