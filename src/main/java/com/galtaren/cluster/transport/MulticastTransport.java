/*
 * Sends cluster messages as UDP datagrams to one multicast group and port from ClusterConfig, and
 * delivers incoming ones on a background thread. The constructor joins the group and starts
 * ReceiverTask. registerMessageReceiver fills two shared tables, receivers keyed by cluster id and
 * the hash codes of those ids, which the receiving thread reads to filter and route packets.
 */
package com.galtaren.cluster.transport;

import com.galtaren.cluster.config.ClusterConfig;
import com.galtaren.cluster.message.ClusterMessage;
import com.galtaren.cluster.message.ClusterMessageFactory;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

/**
 * MulticastTransport is a transport for sending messages to multicast socket address. 
 * 
 *
 */
public class MulticastTransport implements ClusterTransport {
	
	private static final Log log = LogFactory.getLog( MulticastTransport.class );
	
	private final MulticastSocket mcastSocket; 
	private final InetAddress address;
	private final int port;
	/**
	 * Field initializers run before the constructor body, so config is already set when the
	 * constructor reads the port and host.
	 */
	private final ClusterConfig config = ClusterConfig.ClusterConfigFactory.getInstance().getConfig();
	private final Map<String, ClusterMessageReceiver> receivers; 
	private final Set<Integer> clusters;
	/**
	 * Each thread gets its own buffer of getMessageBufferSize bytes, so senders and the receiving
	 * thread never write into the same array.
	 */
	private ThreadLocal<ByteBuffer> messageBuffer = new ThreadLocal<ByteBuffer>(){
		protected ByteBuffer initialValue(){
			return ByteBuffer.allocate( config.getMessageBufferSize() );
		}
	};
	private final ReceiverTask receiverTask;
	
	public MulticastTransport() throws IOException{
		this.port = config.getClusterMulticastPort();
		address = InetAddress.getByName( config.getCluserMulticastHost() );
		mcastSocket = new MulticastSocket( port );
		mcastSocket.joinGroup( address );
		receivers = new Hashtable<String, ClusterMessageReceiver>( 5 );
		// Both tables are used by callers and by the receiving thread, hence the synchronized
		// collections.
		clusters = Collections.synchronizedSet( new HashSet<Integer>( 5 ) );
		receiverTask = new ReceiverTask();
		Thread receiverThread = new Thread( receiverTask );
		receiverThread.setDaemon( true );
		receiverThread.setName( "ClusterTransport" );
		receiverThread.start();
	}
	
	
	/* (non-Javadoc)
	 * @see com.galtaren.cluster.transport.ClusterTransport#sendMessage(com.galtaren.cluster.message.ClusterMessage)
	 */
	@Override
	public void sendMessage( ClusterMessage msg ) throws IOException {
		msg.setTimeSent( System.currentTimeMillis() );
		ByteBuffer bbuffer = messageBuffer.get();
		// Position goes back to zero, and the packet then takes bytes from 0 up to where
		// serialization stopped; a 40-byte message sends 40 bytes.
		bbuffer.clear();
		msg.serializeToBuffer( bbuffer );
		mcastSocket.send( new DatagramPacket( bbuffer.array(), 0, bbuffer.position(), address, port) );
	}
	
	/* (non-Javadoc)
	 * @see com.galtaren.cluster.transport.ClusterTransport#registerMessageReceiver(java.lang.String, com.galtaren.cluster.transport.ClusterMessageReceiver)
	 */
	@Override
	public void registerMessageReceiver(String clusterId, ClusterMessageReceiver receiver) {
		receivers.put( clusterId, receiver );
		// The receiving thread checks this hash before it deserializes a packet.
		clusters.add( clusterId.hashCode() );
	}
	
	/* (non-Javadoc)
	 * @see com.galtaren.cluster.transport.ClusterTransport#unRegisterMessageReceiver(java.lang.String, com.galtaren.cluster.transport.ClusterMessageReceiver)
	 */
	@Override
	public void unRegisterMessageReceiver(String clusterId, ClusterMessageReceiver listener) {
		// The entry is removed only when the given listener is the one registered for that id.
		if( listener.equals( receivers.get( clusterId ) ) )
			receivers.remove( clusterId );
	}
	
	/* (non-Javadoc)
	 * @see com.galtaren.cluster.transport.ClusterTransport#shutdown()
	 */
	@Override
	public void shutdown() {
		receiverTask.stop();
		mcastSocket.close();
	}
	
	private class ReceiverTask implements Runnable {
		private volatile boolean isAlive = true;
		private final ClusterMessageFactory factory = ClusterMessageFactory.getInstance();
		public void run() {
			while( isAlive ){
				try{
					ByteBuffer bbuffer = messageBuffer.get();
					bbuffer.clear();
					DatagramPacket packet = new DatagramPacket( bbuffer.array(), bbuffer.capacity() );
					mcastSocket.receive( packet );
					ByteBuffer buffer = ByteBuffer.wrap( packet.getData() );
					// The first four bytes are read as an int and matched against the hashes of
					// registered ids, so other packets are dropped; the factory then reads on from
					// just after that int.
					if( clusters.contains( buffer.getInt() ) ){
						ClusterMessage msg;
						try{
							msg = factory.deserializeClusterMessage( buffer );
						} catch( RuntimeException ex ){
							log.error( "Error while reading packet.", ex );
							// A packet that fails to deserialize is logged and skipped, and the
							// loop keeps running.
							continue;
						}
						// Any exception from the lookup or the handler is logged without stopping
						// the loop.
						try{
							receivers.get( msg.getClusterId() ).messageReceived( msg );
						} catch( Exception ex ){
							log.error( "Error while handling message:" + msg, ex );
						}
					}
				} catch (IOException ex ){
					log.error( "Error while receiving packet.", ex );
					// Any socket failure ends the thread, including the one raised when shutdown
					// closes the socket.
					isAlive = false;
				}
			}
		}
		
		public void stop(){
			isAlive = false;
		}
	}

}
