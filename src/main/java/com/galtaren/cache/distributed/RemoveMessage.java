/*
 * Carries the key of a cache entry to remove, published by DistributedCache.remove and applied by
 * handleRemoveMessage; its text form is the key alone.
 */
package com.galtaren.cache.distributed;

import com.galtaren.serialize.BaseEntitySerializer;
import com.galtaren.serialize.SerializerMap;
import com.galtaren.serialize.StringSerializer;

public class RemoveMessage {

	/**
	 * Value of the object-type property that routes a message to handleRemoveMessage.
	 */
	public static final String OBJECT_TYPE = "rem";
	
	String key;
		
	public String toString(){
		return key;
	}
	
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * Returns a new message and leaves this one unchanged, so an existing instance is needed only
	 * to make the call.
	 */
	public RemoveMessage fromString(String s){
		RemoveMessage r = new RemoveMessage();
		r.key = s;
		return r;
	}
	
	public static class RemoveMessageSerializer extends BaseEntitySerializer {

		StringSerializer KEY = new StringSerializer(new String[]{"key", "k"}, RemoveMessage.class, serializerMap);
		
		public RemoveMessageSerializer(String []attributeNames, Class<? extends Object> sourceClass, SerializerMap sourceSerializerMap){
			super(attributeNames, sourceSerializerMap);
			super.generateGetterAndSetter(sourceClass, RemoveMessage.class);
		}

		protected Object createNewInstance(){
			return new RemoveMessage();
		}		
	}
}
