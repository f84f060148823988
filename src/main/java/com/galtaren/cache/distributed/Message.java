/*
 * Generic cache message carrying an optional target virtual server, a type code and a map of
 * string values. DistributedCache.sendMessage publishes it, addressing all servers when the target
 * is null, and passes received ones to each registered MessageHandler. The nested
 * MessageSerializer describes its three fields, each under a long and a short attribute name.
 */
package com.galtaren.cache.distributed;

import com.galtaren.serialize.BaseEntitySerializer;
import com.galtaren.serialize.MapSerializer;
import com.galtaren.serialize.SerializerMap;
import com.galtaren.serialize.StringSerializer;

import java.util.Map;

public class Message {
	/**
	 * Value of the object-type property that makes CacheListener decode the body as a Message.
	 */
	public static final String OBJECT_TYPE = "msg";
	public static final String MESSAGE_TYPE_REMOVE_TRADE = "RT";
	

	private String targetVS = null;
	private String messageType = null;
	private Map<String, String> values = null;

	public Message() {
		super();
	}

	/**
	 * @param targetVS
	 * @param messageType
	 * @param values
	 */
	public Message(String targetVS, String messageType, Map<String, String> values) {
		super();
		this.targetVS = targetVS;
		this.messageType = messageType;
		this.values = values;
	}

	/**
	 * @param messageType
	 * @param values
	 */
	public Message(String messageType, Map<String, String> values) {
		super();
		this.messageType = messageType;
		this.values = values;
	}

	/**
	 * @return the targetVS
	 */
	public String getTargetVS() {
		return targetVS;
	}

	/**
	 * @return the messageType
	 */
	public String getMessageType() {
		return messageType;
	}

	/**
	 * @return the values
	 */
	public Map<String, String> getValues() {
		return values;
	}

	/**
	 * @param targetVS the targetVS to set
	 */
	public void setTargetVS(String targetVS) {
		this.targetVS = targetVS;
	}

	/**
	 * @param messageType the messageType to set
	 */
	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	/**
	 * @param values the values to set
	 */
	public void setValues(Map<String, String> values) {
		this.values = values;
	}

	/**
	 * Throws NullPointerException when no values map has been set.
	 */
	public String getValue(String key){
		return values.get(key);
	}

	public static class MessageSerializer extends BaseEntitySerializer {

		/**
		 * Each field serializer pairs a property with its long and short attribute names and is
		 * created with the inherited serializerMap.
		 */
		StringSerializer TVS = new StringSerializer(new String[]{"targetVS", "tvs"}, Message.class, serializerMap);
		StringSerializer MSG_TYPE = new StringSerializer(new String[]{"messageType", "mt"}, Message.class, serializerMap);
		MapSerializer VALUES = new MapSerializer(new String[]{"values", "v"}, Message.class, serializerMap);

		public MessageSerializer(String[] attributeNames, Class<? extends Object> sourceClass, SerializerMap sourceSerializerMap){
			super(attributeNames, sourceSerializerMap);
			super.generateGetterAndSetter(sourceClass, Message.class);
		}

		/**
		 * Returns a Message whose fields all start null.
		 */
		protected Object createNewInstance(){
			return new Message();
		}
	}

}
