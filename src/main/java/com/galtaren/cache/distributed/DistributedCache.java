/*
 * Keeps a map from string key to string-map values in step across virtual servers by publishing
 * put, remove and generic messages to one JMS destination. The public put and remove only send a
 * message; the local map changes only when a message comes back through one of the two
 * CacheListeners and reaches handlePutMessage or handleRemoveMessage, so get may not see a put
 * until then. Registered handlers can veto puts and removes before they apply and are told
 * afterwards. start must run before sending, since it sets the server name placed in every
 * outgoing message.
 */
package com.galtaren.cache.distributed;

import com.galtaren.jmsx.JMSManager;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.system.configuration.ServerMBean;
import com.galtaren.util.collections.ConcurrentHashSet;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.jms.JMSException;

import org.codehaus.jackson.JsonFactory;

import progress.message.jclient.DeliveryMode;

public class DistributedCache {
	private static Log log = LogFactory.getLog(DistributedCache.class);
	/**
	 * Message property that CacheListener reads to pick the decoder and handler.
	 */
	public static final String OBJECT_TYPE_KEY = "IS.DC.ObjType";
	public static final String VIRTUAL_SERVER_KEY = "IS.DC.VS";
	/**
	 * Used both as a property on sent messages and in listener selectors; the value 'ALL' reaches
	 * every server, a server name only that server.
	 */
	public static final String TARGET_VS = "TVS";
	public static final String MESSAGE_TYPE = "MTYPE";


	private final DistributedCacheMBean config;
	protected final Set putHandlers = new ConcurrentHashSet();
	protected final Set removeHandlers = new ConcurrentHashSet();
	protected final Set messageHandlers = new ConcurrentHashSet();
	protected final ServerMBean serverMBean;

	private static JsonFactory factory = new JsonFactory(); 


	/**
	 * Changed only by the incoming message handlers, never directly by put or remove.
	 */
	private final ConcurrentHashMap<String, Map<String, String>> cache = new ConcurrentHashMap<String, Map<String, String>>();

	/**
	 * One listener takes messages addressed to all servers, the other those addressed to this
	 * server by name.
	 */
	private final CacheListener cacheListenerAll = new CacheListener(this);
	private final CacheListener cacheListenerThis = new CacheListener(this);
	private String myVSName;

	public DistributedCache(DistributedCacheMBean config, ServerMBean serverMBean) {
		super();
		this.config = config;
		this.serverMBean = serverMBean;
	}

	/**
	 * Reads this server's name, then registers both listeners with selectors such as TVS='ALL' and
	 * TVS='node1'; a failure is logged, and the started message is still written.
	 */
	public void start(){
		myVSName = this.serverMBean.getVirtualServerName();
		try{
			JMSManager.getInstance().setMessageListenerForDestination(config.getJndiName(), cacheListenerAll, TARGET_VS + "='ALL'");
			JMSManager.getInstance().setMessageListenerForDestination(config.getJndiName(), cacheListenerThis, TARGET_VS + "='" + myVSName + "'");
		}catch (JMSException e){
			log.error("There was an exception when setting up a listener for DistributedCache on JNDI name: " + config.getJndiName(), e);
		}
		log.info("DistributedCache STARTED for JNDI name: " + config.getJndiName());
	}

	public void stop(){
		log.info("DistributedCache STOPPED for JNDI name: " + config.getJndiName());
		JMSManager.getInstance().unsubscribe(cacheListenerAll);
		JMSManager.getInstance().unsubscribe(cacheListenerThis);
	}

	/**
	 * Publishes the put to every server, this one too if its ALL listener receives it; the local
	 * map is not touched here, and a send failure is only logged, so the caller cannot tell.
	 */
	public void put(String key, Map<String, String> values){

		PutMessage msg = new PutMessage();
		msg.key = key;
		msg.values = values;
		String txt = SerializerFactory.toString(msg);

		Map properties = new HashMap();
		properties.put(OBJECT_TYPE_KEY, PutMessage.OBJECT_TYPE);
		properties.put(VIRTUAL_SERVER_KEY, myVSName);
		properties.put(TARGET_VS, "ALL");

		try{
			JMSManager.getInstance().sendMessage(config.getJndiName(), txt, properties, DeliveryMode.DISCARDABLE, 4, 0L);
		}catch (JMSException e){
			log.error("Exception when sending put: " + txt + ", exception is: " + e.getMessage(), e);
		}
	}

	public Map<String, String> get(String key){
		return cache.get(key);
	}

	/**
	 * Like put, this only publishes; the entry stays in the local map until the remove message is
	 * handled.
	 */
	public void remove(String key){

		RemoveMessage msg = new RemoveMessage();
		msg.key = key;
		String txt = SerializerFactory.toString(msg);

		Map properties = new HashMap();
		properties.put(OBJECT_TYPE_KEY, RemoveMessage.OBJECT_TYPE);
		properties.put(VIRTUAL_SERVER_KEY, myVSName);
		properties.put(TARGET_VS, "ALL");

		try{
			JMSManager.getInstance().sendMessage(config.getJndiName(), txt, properties, DeliveryMode.DISCARDABLE, 4, 0L);
		}catch (JMSException e){
			log.error("Exception when sending remove: " + txt + ", exception is: " + e.getMessage(), e);
		}
	}
	/**
	 * A null target in the message becomes 'ALL', and the message type travels as a separate
	 * property next to the object type.
	 */
	public void sendMessage(Message message){
		String txt = SerializerFactory.toString(message);

		Map<String, String> properties = new HashMap<String, String>();
		properties.put(OBJECT_TYPE_KEY, Message.OBJECT_TYPE);
		properties.put(MESSAGE_TYPE, message.getMessageType());
		properties.put(VIRTUAL_SERVER_KEY, myVSName);
		if (message.getTargetVS() != null)
			properties.put(TARGET_VS, message.getTargetVS());
		else
			properties.put(TARGET_VS, "ALL");

		try{
			JMSManager.getInstance().sendMessage(config.getJndiName(), txt, properties, DeliveryMode.DISCARDABLE, 4, 0L);
		}catch (JMSException e){
			log.error("Exception when sending remove: " + txt + ", exception is: " + e.getMessage(), e);
		}
	}


	/**
	 * Acts only on pings addressed to this server's name, and even then only logs them.
	 */
	protected void handlePingMessage(PingMessage pingRequest){

		if (pingRequest.targetVirtualServer.equals(myVSName) == false){
			log.debug("Ignoring ping from: " + pingRequest.sourceVirtualServer);
			return;
		}

		log.info("Received a ping from: " + pingRequest.sourceVirtualServer);

	}

	/**
	 * Pongs for other servers are ignored without logging; those for this server are only logged.
	 */
	protected void handlePongMessage(PongMessage pongResponse){

		if (pongResponse.targetVirtualServer.equals(myVSName) == false){
			return;
		}

		log.info("Received a pong from: " + pongResponse.sourceVirtualServer);
	}


	/**
	 * Runs prePut hooks until one returns false, which cancels the put; an exception in any hook
	 * also cancels it. For example, with handlers A and B, if A is reached first and returns
	 * false, B is never asked and the map is left unchanged.
	 */
	protected void handlePutMessage(PutMessage putRequest){

		boolean response = true;
		PutHandler putHandler = null;
		try{
			for (Iterator iterator = putHandlers.iterator(); iterator.hasNext();){
				putHandler = (PutHandler)iterator.next();
				response = putHandler.prePut(putRequest);
				// any handler may veto the put
				if (response == false)
					break;
			}
		}catch (Exception e){
			log.error("Exception in prePut handler: " + putHandler + " due to: " + e.getMessage(), e);
			return;
		}

		if (response == false){
			if (log.isDebugEnabled())
				log.debug("Put cancelled: " + putRequest.toString() + " by handler: " + putHandler);
			return;
		}


		// call put
		Map<String, String> oldValue = cache.put(putRequest.key, putRequest.values);

		if (log.isDebugEnabled()){
			log.debug("PUT: key=" + putRequest.key + " value=" + putRequest.values.toString());
		}

		// The put is already applied at this point; an exception in one onPut hook stops the
		// remaining hooks from running.
		try{
			for (Iterator iterator = putHandlers.iterator(); iterator.hasNext();){
				putHandler = (PutHandler)iterator.next();
				putHandler.onPut(putRequest);
			}
		}catch (Exception e){
			log.error("Exception in onPut handler: " + putHandler + " due to: " + e.getMessage(), e);
			return;
		}
	}
	/**
	 * Same veto-then-notify sequence as handlePutMessage, and onRemove hooks run even when the key
	 * was absent.
	 */
	protected void handleRemoveMessage(RemoveMessage removeRequest){
		boolean response = true;
		RemoveHandler removeHandler = null;
		try{
			for (Iterator iterator = removeHandlers.iterator(); iterator.hasNext();){
				removeHandler = (RemoveHandler)iterator.next();
				response = removeHandler.preRemove(removeRequest);
				// any handler may veto the remove
				if (response == false)
					break;
			}
		}catch (Exception e){
			log.error("Exception in preRemove handler: " + removeHandler + " due to: " + e.getMessage(), e);
			return;
		}

		if (response == false){
			if (log.isDebugEnabled())
				log.debug("Remove cancelled: " + removeRequest.toString() + " by handler: " + removeHandler);
			return;
		}

		// Returns null when the key was not present, which the debug log prints as null.
		Map<String, String> value = cache.remove(removeRequest.key);

		if (log.isDebugEnabled()){
			log.debug("REMOVE: key=" + removeRequest.key + " value=" + (value != null ? value.toString() : "null"));
		}

		try{
			for (Iterator iterator = removeHandlers.iterator(); iterator.hasNext();){
				removeHandler = (RemoveHandler)iterator.next();
				removeHandler.onRemove(removeRequest);
			}
		}catch (Exception e){
			log.error("Exception in onRemove handler: " + removeHandler + " due to: " + e.getMessage(), e);
			return;
		}
	}

	/**
	 * Passes the message to every registered handler; an exception in one is logged and skips the
	 * handlers not yet called.
	 */
	public void handleMessage(Message msg) {
		try{
			for (Iterator iterator = this.messageHandlers.iterator(); iterator.hasNext();){
				MessageHandler messageHandler = (MessageHandler)iterator.next();
				messageHandler.onMessage(msg);
			}
		} catch (Exception e) {
			log.error("Exception in handleMessage : " + e.getMessage(), e);
		}
	}

	/**
	 * The handler sets ignore a second registration of the same handler, and the unregister
	 * methods report whether it was present.
	 */
	public void registerPutHandler(PutHandler putHandler){
		this.putHandlers.add(putHandler);
	}

	public void registerRemoveHandler(RemoveHandler remHandler){
		this.removeHandlers.add(remHandler);
	}

	public void registerMessageHandler(MessageHandler handler){
		this.messageHandlers.add(handler);
	}

	public boolean unregisterPutHandler(PutHandler handler){
		return this.putHandlers.remove(handler) ;
	}

	public boolean unregisterRemoveHandler(RemoveHandler handler){
		return this.removeHandlers.remove(handler);
	}

	public boolean unregisterMessageHandler(MessageHandler handler){
		return this.messageHandlers.remove(handler);
	}

}
