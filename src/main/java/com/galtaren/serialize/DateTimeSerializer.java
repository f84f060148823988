/*
 * Reads and writes an IdcDateTime property of sourceClass as a JSON number of milliseconds since
 * the epoch.
 */
package com.galtaren.serialize;

import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDateTime;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;

public class DateTimeSerializer extends BaseSerializer implements
		Serializer {

	
	public DateTimeSerializer(String [] attributeNames, Class<?> sourceClass, SerializerMap sourceSerializerMap) {
		super(attributeNames,sourceSerializerMap) ;
		super.generateGetterAndSetter(sourceClass, IdcDateTime.class);
	}
	
	
	@Override
	public Object deserialize(JsonParser parser, Object target, int compactionLevel)
			throws Exception {
		// The parser must sit on a numeric token, because getLongValue reads the current value as
		// a long.
		Long value = parser.getLongValue();
		if (value == null)
			return target;
		if (setter == null) {
			logNullSetter(target);
			return target;
		}
		IdcDateTime dateTime = DateTimeFactory
				.newDateTime(value);
		// If the factory returns null, the target is left unchanged and only a warning is logged.
		if (dateTime != null) {
			this.setter.invoke(target, dateTime);
		} else {
			log
					.warn("Could not convert: " + value
							+ " to IdcDateTime instance.");
		}
		return target;
	}

	@Override
	public void serialize(Object source, JsonGenerator target, int compactionLevel)
			throws Exception {
        if (log.isDebugEnabled()) log.debug("Pre-Serialize: " + source.getClass().getName() + "." + getter.getName());
        IdcDateTime datetime = (IdcDateTime)getter.invoke(source);
        // A null value writes no field at all, so the key is absent. Otherwise the key is
        // attributeNames[compactionLevel], which is index 1 for compact output.
        if (datetime != null) {
             target.writeNumberField(attributeNames[compactionLevel], datetime.asJdkDate().getTime());
        }
        if (log.isDebugEnabled()) log.debug("Serialize: " + source.getClass().getName() + "." + getter.getName() + "=" + (datetime != null ? datetime.toString() : datetime));
	}

}
