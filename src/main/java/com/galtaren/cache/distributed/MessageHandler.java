/*
 * Callback that DistributedCache.handleMessage calls with each received generic message.
 */
package com.galtaren.cache.distributed;

public abstract class MessageHandler {

	public abstract void onMessage(Message message);
	
}
