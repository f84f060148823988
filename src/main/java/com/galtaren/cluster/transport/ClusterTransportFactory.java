package com.galtaren.cluster.transport;

import com.galtaren.log.LogFactory;

import java.io.IOException;

/**
 * Singleton class for creating a ClusterTransport implementation that will handle sending and receiving 
 * Cluster Messages. 
 * 
 *
 */
public class ClusterTransportFactory {
	
	private static ClusterTransportFactory instance = new ClusterTransportFactory();
	private ClusterTransport clusterTransport;
	
	private ClusterTransportFactory(){}
	
	/**
	 * Returns the one shared instance created when the class loads.
	 */
	public static ClusterTransportFactory getInstance(){
		return instance;
	}
	
	/**
	 * Gets the ClusterTransport implementation used for this factor. 
	 * @return
	 */
	public ClusterTransport getClusterTransport(){
		// Threading optimization.
		if( clusterTransport == null ){
			synchronized( this ){
				if( clusterTransport == null ){
					try {
						clusterTransport = new MulticastTransport();
					} catch (IOException e) {
						LogFactory.getLog( ClusterTransportFactory.class )
							.error( "Unable to create Multicast Transport for Cluster Balancer.", e );
					}
				}
			}
		}		
		return clusterTransport;
	}

	/**
	 * Replaces the transport unsynchronized, so it can override the lazily built multicast one.
	 */
	public void setClusterTransport(ClusterTransport clusterTransport) {
		this.clusterTransport = clusterTransport;
	}
	
	
}
