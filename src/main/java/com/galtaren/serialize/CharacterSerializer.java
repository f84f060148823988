/*
 * Serializes a char attribute as a one-character JSON string and reads it back from the first
 * character of the text, using a "get"-prefixed getter and a setter taking primitive char.
 */
package com.galtaren.serialize;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;

public class CharacterSerializer extends BaseSerializer implements Serializer {
	/**
	 * Shadows the inherited logger for this class's own debug messages, while logNullGetter and
	 * logNullSetter still write to the base class logger.
	 */
	private static Log log = LogFactory.getLog(CharacterSerializer.class);

    public CharacterSerializer(String[] attributeNames, Class<? extends Object> sourceClass, SerializerMap sourceSerializerMap){
        super(attributeNames, sourceSerializerMap);
        generateGetterAndSetter(sourceClass, char.class);
    }

  	@Override
	public Object deserialize(JsonParser parser, Object target, int compactionLevel) throws Exception {
        String value = parser.getText();
        if(setter == null){
            logNullSetter(target);
            return target;
        }
        if (log.isDebugEnabled()){
            log.debug("Deserialize: " + target.getClass().getName() + "." + setter.getName() + "=" + value);
        }
        // An empty string leaves the field unchanged, and longer text keeps only its first
        // character, so "AB" sets 'A'.
        if(value != null && value.length() > 0) {
            setter.invoke(target,value.charAt(0));
        }
        return target;
	}

	@Override
	public void serialize(Object source, JsonGenerator target, int compactionLevel) throws Exception {
        if(getter == null){
            logNullGetter(source);
            return;
        }
        if (log.isDebugEnabled())
        	log.debug("Pre-Serialize: " + source.getClass().getName() + "." + getter.getName());
        Character value = (Character)getter.invoke(source);
        if (log.isDebugEnabled())
        	log.debug("Serialize: " + source.getClass().getName() + "." + getter.getName() + "=" + value );

        // A null Character leaves the field out rather than writing an empty string.
        if(value == null){
            return;
        }
        target.writeStringField(attributeNames[compactionLevel], value.toString());
	}
}
