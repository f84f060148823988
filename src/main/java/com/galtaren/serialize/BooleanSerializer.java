/*
 * Serializes a boolean attribute through an "is"-prefixed getter and a setter taking primitive
 * boolean, both found by reflection from the first attribute name, and writes the value as a JSON
 * boolean field.
 */
package com.galtaren.serialize;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;

public class BooleanSerializer extends BaseSerializer implements Serializer {
	public BooleanSerializer(String[] attributeNames, Class<? extends Object> sourceClass, SerializerMap sourceSerializerMap) {
        super(attributeNames, sourceSerializerMap);
		generateGetterAndSetter(sourceClass, boolean.class);
	}

	@Override
	public Object deserialize(JsonParser parser, Object target, int compactionLevel) throws Exception {
		// The value is read before the setter check, so a missing setter leaves the target
		// unchanged, and a scalar value needs no skipping.
		Boolean value = parser.getBooleanValue();
		if (setter == null){
            logNullSetter(target);
            return target;
        }

		if(value != null){
	        if (log.isDebugEnabled()){
	            log.debug("Deserialize: " + target.getClass().getName() + "." + setter.getName() + "=" + value);
	        }
	        setter.invoke(target,value);
		}
        return target;
	}

	@Override
	public void serialize(Object source, JsonGenerator target, int compactionLevel) throws Exception {
		if (getter == null){
            logNullGetter(source);
            return;
        }

		if (log.isDebugEnabled())
			log.debug("Pre-Serialize: " + getter + " (" + attributeNames[0] + ")");

		Boolean value = (Boolean)getter.invoke(source);

		if(value != null){
			// Index 0 writes the full name and index 1 the alias, as with "state" and "sT"; a null
			// value leaves the field out.
			target.writeBooleanField(attributeNames[compactionLevel], value);
		}

		if (log.isDebugEnabled())
			log.debug("Serialize: " + source.getClass().getName() + "." + getter.getName() + "=" + value);
	}
}
