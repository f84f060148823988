package com.galtaren.util.hashbelt.handlers;

import com.galtaren.util.hashbelt.AbstractHashbeltExpirationSystem;
import com.galtaren.util.hashbelt.ExpirationHandler;
import com.galtaren.util.hashbelt.HashbeltContainer;

import java.util.Iterator;

/**
 * The Class <code>ReinsertingExpirationHandler</code> is handler which will 
 * reinsert previously expired data into the <code>ExpirationSystem</code>.
 * Users of this class must extend this class and implement the 
 * <code>timeExpired</code> 
 * method which receives the value object which expired.
 * </p>
 * <p>  
 * The below code illustrates how to implement this reinsertion handler
 * in order to create a <code>Map</code> that will constantly
 * reference the pages of the web application which received the highest volume
 * of HTTP traffic since they are reinserted into a map with a nicely
 * aged expiration policy. 
 * </p>
 * <code><pre>
 * 		AbstractHashbeltExpirationSystem hbmap = new AbstractHashbeltExpirationSystem( ... );
 *		ExpirationHandler handler = new ReinsertingExpirationHandler(hbmap) {
 *			public void timeExpired(Object value) {
 *				HttpPageHandler page = (HttpPageHandler)value;
 *				Counter c = 
 *					(Counter)_lowestHandledHttpCountMap.getValue();
 *				c.increment(page.getCount());
 *			}
 *		};
 *		hbmap.setExpirationHandler(handler);
 * </pre></code>
 * </p>
 */
public abstract class ReinsertingExpirationHandler implements ExpirationHandler {
	/**
	 * The system that expired entries are put back into; may be null, in which case nothing is
	 * reinserted.
	 */
	private AbstractHashbeltExpirationSystem _owner;
	
	/**
	 * Creates an instance of <code>ReinsertingExpirationHandler</code>.
	 * This handler will reinsert every expired entry back into the provided
	 * <code>ExpirationSystem</code> after passing its value to
	 * <code>timeExpired</code>.
	 * 
	 * @param owner the <code>ExpirationSystem</code> that owns the 
	 * containers and which one desires to reinsert expiration data.
	 */
	public ReinsertingExpirationHandler(
		AbstractHashbeltExpirationSystem owner) {
		_owner = owner;
	}
	
	/**
	 *@see com.galtaren.util.hashbelt.ExpirationHandler#handleExpiredContainer(com.galtaren.util.hashbelt.HashbeltContainer)
	 */
	public void handleExpiredContainer(HashbeltContainer expiredContainer) {
		// Each key is read back from the expired container before the value is handed on, so the
		// key is available for reinsertion.
		Iterator i = expiredContainer.getKeys();
		while(i.hasNext()) {
			Object key = i.next();
			Object nextValue = expiredContainer.get(key);
			// The subclass sees the value before it is put back, so any change it makes to the
			// value object is what gets reinserted.
			timeExpired(nextValue);
			// A null owner turns this into a plain notification handler: values still reach
			// timeExpired but nothing is reinserted.
			if(null != _owner) {
				// Reinsertion goes through the owner's put, so the entry starts a fresh expiration
				// period instead of keeping its old age.
				_owner.put(key,nextValue);
			}
		}
	}
	
	/**
	 * Gets the next expired token offered by the provided 
	 * Iterator, intended to be overrided by the user.
	 * 
	 * @param value the <code>Object</code> that expired and is now being
	 * offered.
	 */
	protected abstract void timeExpired(Object value);
}
