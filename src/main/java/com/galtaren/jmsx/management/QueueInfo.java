/*
 * Read-only view of one queue's configured settings.
 */
package com.galtaren.jmsx.management;

public interface QueueInfo {

	public String getQueueName();
	public String getQueueType();
	public String getAccess();
	public String getReadExclusive();
	public int getQueueMaxSize(); 

}
