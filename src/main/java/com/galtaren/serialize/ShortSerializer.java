/*
 * Moves a short-valued property between an object and a JSON number through reflective accessors
 * on the source class. It first looks for accessors typed as primitive short, then for Short.
 */
package com.galtaren.serialize;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;

public class ShortSerializer extends BaseSerializer implements Serializer {
	
	private static Log log = LogFactory.getLog(NumberSerializer.class);

	public ShortSerializer(String[] attributeNames, Class<? extends Object> sourceClass, SerializerMap sourceSerializerMap) {
		super(attributeNames, sourceSerializerMap);
		
		super.generateGetterAndSetter(sourceClass, short.class, false);
		// Falls back to Short-typed accessors when either the primitive-short getter or setter was
		// not found.
		if (setter == null || getter == null) { 
		    // Try Short.class
		    super.generateGetterAndSetter(sourceClass, Short.class); 
		} 
	}

	@Override
	public Object deserialize(JsonParser parser, Object target, int l) throws Exception {
		Short value = parser.getShortValue();
		if (setter == null) { logNullSetter(target); return target;}
		if (log.isDebugEnabled()) log.debug("Deserialize: " + target.getClass().getName() + "." + setter.getName() + "=" + value);
		if (value != null) setter.invoke(target, value);
		return target;
	}

	@Override
	public void serialize(Object source, JsonGenerator target, int compactionLevel) throws Exception {
		if (getter == null) { logNullGetter(source); return;}
		if (log.isDebugEnabled()) log.debug("Pre-Serialize: " + getter + " (" + attributeNames[0] + ")");
		// compactionLevel indexes attributeNames, so 0 writes the long name and 1 the short one; a
		// null property writes nothing.
		String fieldName = attributeNames[compactionLevel];
		Number value = (Number) getter.invoke(source);
		if (value == null) return;
		// The value is widened to int for output, so a stored 7 appears as the JSON number 7.
		target.writeNumberField(fieldName, value.intValue());
		if (log.isDebugEnabled()) log.debug("Serialize: " + source.getClass().getName() + "." + getter.getName() + "=" + value.toString());
	}
}
