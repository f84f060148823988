/*
 * Declares broker management operations: opening and closing a management connection, reading
 * queue depths singly or for all queues, purging messages, and checking or listing queue
 * configuration.
 */
package com.galtaren.jmsx.management;

import com.galtaren.jmsx.JNDIEntry;

import java.util.Map;

public interface MQManagement {


	boolean startManagementConnection();
	boolean stopManagementConnection();
	
	int getQueueDepth(final String queueName);
	Map<String, Integer> getQueueDepth();
	int getQueueDepth(final JNDIEntry queueEntry);
	
	boolean deleteQueueMessages(final String queueName);

	
	QueueInfo checkQueue(final String jmsName, final boolean checkOnly);
	
	QueueInfo checkQueue(final JNDIEntry jndi,final boolean checkOnly);
	
	Map<String, QueueInfo> getQueueInfo();
}
