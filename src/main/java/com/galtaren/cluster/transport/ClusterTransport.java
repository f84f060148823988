package com.galtaren.cluster.transport;

import com.galtaren.cluster.message.ClusterMessage;

import java.io.IOException;

/**
 * ClusterTransport is the interface for sending and receiving ClusterMessage objects. 
 * 
 *
 */
public interface ClusterTransport {
	
	/**
	 * This method will send a ClusterMessage object to all the clusters on the network.
	 * @param msg
	 * @throws IOException
	 */
	public void sendMessage( ClusterMessage msg ) throws IOException;
	
	/**
	 * This will register the ClusterMesageReceiver with the ClusterTransport to receive events 
	 * according to the clusterId passed in. 
	 * @param clusterId
	 * @param receiver
	 */
	public void registerMessageReceiver( String clusterId, ClusterMessageReceiver receiver );
	
	/**
	 * This will unregister the ClusterMessageReceiver with the ClusterTransport. 
	 * 
	 * @param clusterId
	 * @param receiver
	 */
	public void unRegisterMessageReceiver( String clusterId, ClusterMessageReceiver receiver );
	
	/**
	 * This will shutdown the transport and close any associated resources and threads.
	 */
	public void shutdown();
	
	
	
}
