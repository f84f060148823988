package com.galtaren.jmsx.proxy;

import javax.jms.MessageListener;

/**
 * Receives the messages of one subscription of a client's message proxy.
 */
public interface MessageHandler extends MessageListener {

	/**
	 * @return the subscription of this handler
	 */
	SubscriptionInfo getSubscriptionInfo();
}
