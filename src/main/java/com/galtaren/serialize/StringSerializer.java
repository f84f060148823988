/*
 * Copies a String property between an object and JSON through reflective accessors. An optional
 * sentinel lets null be written and read back explicitly.
 */
package com.galtaren.serialize;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class StringSerializer extends BaseSerializer implements Serializer {

	private static Log log = LogFactory.getLog(StringSerializer.class);

	/**
	 * When true, a null property is written as "__NULL__" instead of being left out.
	 */
	private boolean isSerializeNull = false;
	
	public StringSerializer(String[] attributeNames,
			Class<? extends Object> sourceClass,
			SerializerMap sourceSerializerMap) {
		super(attributeNames, sourceSerializerMap);
		generateGetterAndSetter(sourceClass, String.class);
	}

	public StringSerializer(String[] attributeNames,
			Class<? extends Object> sourceClass,
			SerializerMap sourceSerializerMap, 
			boolean serializeNull) {
		super(attributeNames, sourceSerializerMap);
		generateGetterAndSetter(sourceClass, String.class);
		isSerializeNull = serializeNull;
	}

	@Override
	public Object deserialize(JsonParser parser, Object target, int l) throws Exception {
		String value = parser.getText();
		if (setter == null) { logNullSetter(target); return target;}
		if (log.isDebugEnabled()) log.debug("Deserialize: " + getName() + ", value=" + value);
		// JSON null, missing text and the "__NULL__" sentinel all clear the property.
		if (parser.getCurrentToken() == JsonToken.VALUE_NULL || value == null || SerializerConstants.NULL_STR.equals(value)) {
		    // The null is wrapped in an Object array because a bare null passed to Method.invoke's
		    // varargs means no arguments, which fails for a one-argument setter.
		    setter.invoke(target, new Object[]{null});
		} else {
		    setter.invoke(target, value);
		}
		return target;
	}

	@Override
	public void serialize(Object source, JsonGenerator target, int compactionLevel) throws Exception {
		if (getter == null) { logNullGetter(source); return;}
		if (log.isDebugEnabled()) log.debug("Pre-Serialize: " + getName());
		String value = (String) getter.invoke(source);
		if (log.isDebugEnabled()) log.debug("Serialize: " + getName() + ", value=" + value);
		// Round trip: with the flag set, null goes out as "__NULL__" and deserialize turns it back
		// into null.
		if (value != null) {
		    target.writeStringField(attributeNames[compactionLevel], value);
		} else if (isSerializeNull) {
            target.writeStringField(attributeNames[compactionLevel], SerializerConstants.NULL_STR);
		}
		
	}
}
