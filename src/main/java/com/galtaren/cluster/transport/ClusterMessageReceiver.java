package com.galtaren.cluster.transport;

import com.galtaren.cluster.message.ClusterMessage;

/**
 * ClusterMessageReceiver receives messages from the ClusterTransport. 
 * 
 *
 */
public interface ClusterMessageReceiver {
	
	/**
	 * This method is called with a new ClusterMessage when it arrives. 
	 * @param msg
	 */
	public void messageReceived( ClusterMessage msg );
	
}
