/*
 * Receives messages from the distributed cache destination, decodes each text body into the
 * message class chosen by its object-type property, and passes the result to the matching
 * DistributedCache handler.
 */
package com.galtaren.cache.distributed;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import javax.jms.JMSException;
import javax.jms.MessageListener;
import javax.jms.TextMessage;

public class CacheListener implements MessageListener {
	private static Log log = LogFactory.getLog(CacheListener.class);
	private DistributedCache cache;

	public CacheListener(DistributedCache parent) {
		super();
		cache = parent;
	}

	public void onMessage(javax.jms.Message message) {
		try {
			// Non-text messages and those without the object-type property are logged and dropped.
			if (message instanceof TextMessage == false) {
				log.error("Ignoring distributed cache message, as it is not an instance of TextMessage. It is actually an: " + message.toString());
				return;
			}
			String textMsg = ((TextMessage)message).getText();
			String objectType = message.getStringProperty(DistributedCache.OBJECT_TYPE_KEY);
			if (objectType == null) {
				log.error("Ignoring distributed cache message, as it does not contain key: " + DistributedCache.OBJECT_TYPE_KEY + ". Message is: " + textMsg);
				return;
			}
			// An unrecognised object type matches none of the three branches and is dropped
			// without a log entry; a JMSException while reading is logged, not rethrown.
			if (objectType.equals(Message.OBJECT_TYPE)){
				Message msg = SerializerFactory.messageFromString(textMsg);
				cache.handleMessage(msg);
			}else if (objectType.equals(PutMessage.OBJECT_TYPE)){
				PutMessage put = SerializerFactory.putMessageFromString(textMsg);
				cache.handlePutMessage(put);
			}else if (objectType.equals(RemoveMessage.OBJECT_TYPE)){
				RemoveMessage rem = SerializerFactory.removeMessageFromString(textMsg);
				cache.handleRemoveMessage(rem);
			}
		}catch (JMSException e){
			log.error("Exception when handling message: " + e.getMessage(), e);
		}
	}

}
