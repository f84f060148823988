/*
 * Carries a cache key and its map of string values for a put, published by DistributedCache.put
 * and applied by handlePutMessage. toString and fromString write and read a text form, and the
 * nested PutMessageSerializer describes the key and values under long and short attribute names.
 * sourceVS is part of neither the text form nor the serializer's attributes.
 */
package com.galtaren.cache.distributed;

import com.galtaren.serialize.BaseEntitySerializer;
import com.galtaren.serialize.MapSerializer;
import com.galtaren.serialize.SerializerMap;
import com.galtaren.serialize.StringSerializer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PutMessage {

	/**
	 * Value of the object-type property that routes a message to handlePutMessage.
	 */
	public static final String OBJECT_TYPE = "put";
	
	public String key;
	public Map<String, String> values;
	public String sourceVS;			//source virtual server tag
	
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public Map<String, String> getValues() {
		return values;
	}
	public void setValues(Map<String, String> values) {
		this.values = values;
	}
	public String getSourceVS() {
		return sourceVS;
	}
	public void setSourceVS(String sourceVS) {
		this.sourceVS = sourceVS;
	}

	/**
	 * Writes key&name:value|...|&; for example, key a with values {x=1} becomes a&x:1|&, and an
	 * empty map gives a&&.
	 */
	public String toString(){
		StringBuilder builder = new StringBuilder();
		builder.append(key).append('&');
		for (Iterator<Map.Entry<String, String>> it = values.entrySet().iterator(); it.hasNext();){
			Map.Entry<String, String> entry = it.next();
			builder.append(entry.getKey()).append(":").append(entry.getValue());
			builder.append("|");
		}
		builder.append('&');

		return builder.toString();
	}

	/**
	 * The key and the values section are read back; values is replaced by a new map of the entries.
	 */
	public void fromString(String source){
		int idxStart = 0;
		int idxEnd = 0;

		idxEnd = source.indexOf('&', idxStart);
		key = source.substring(idxStart, idxEnd);
		
		idxStart = idxEnd + 1;
		idxEnd = source.indexOf('&', idxStart);
		String section = source.substring(idxStart, idxEnd);
		values = new HashMap<String, String>();
		// Empty items, such as the one after the trailing '|', are skipped; each item is split at
		// its first ':', so values may contain ':' but keys may not, and an item without ':' makes
		// substring throw.
		for (String item : section.split("\\|")){
			if (item.length() == 0) continue;
			int sep = item.indexOf(':');
			values.put(item.substring(0, sep), item.substring(sep + 1));
		}
	}
	
	public static class PutMessageSerializer extends BaseEntitySerializer {

		/**
		 * Only key and values are declared here, so sourceVS is not serialized.
		 */
		StringSerializer KEY = new StringSerializer(new String[]{"key", "k"}, PutMessage.class, serializerMap);
		MapSerializer VALUES = new MapSerializer(new String[]{"values", "v"}, PutMessage.class, serializerMap);
		
		public PutMessageSerializer(String []attributeNames, Class<? extends Object> sourceClass, SerializerMap sourceSerializerMap){
			super(attributeNames, sourceSerializerMap);
			super.generateGetterAndSetter(sourceClass, PutMessage.class);
		}

		protected Object createNewInstance(){
			return new PutMessage();
		}		
	}	
}
