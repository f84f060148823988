/*
 * Carries a Timestamp property as a JSON number of epoch milliseconds. It reads the value with
 * getLongValue and writes timestamp.getTime().
 */
package com.galtaren.serialize;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.Entity;

import java.sql.Timestamp;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;

public class TimeStampSerializer extends BaseSerializer implements Serializer {
	
	private static Log log = LogFactory.getLog(TimeStampSerializer.class);

	public TimeStampSerializer(String[] attributeNames, Class<? extends Entity> sourceClass, SerializerMap sourceSerializerMap) {
		super(attributeNames, sourceSerializerMap);
		generateGetterAndSetter(sourceClass, Timestamp.class);
	}

    /**
     * Lets the accessors be resolved for another property type, but deserialize still passes a
     * Timestamp to the setter.
     */
    public TimeStampSerializer(String[] attributeNames, Class<? extends Entity> sourceClass, Class targetClass, SerializerMap sourceSerializerMap) {
        super(attributeNames, sourceSerializerMap);
        generateGetterAndSetter(sourceClass, targetClass);
    }

	@Override
	public Object deserialize(JsonParser parser, Object target, int l) throws Exception {
		// The number is read before the setter check; with no setter it is only logged and the
		// target is returned unchanged.
		long value = parser.getLongValue();
		if (setter == null) { logNullSetter(target); return target; }
		if (log.isDebugEnabled()) log.debug("Deserialize: " + target.getClass().getName() + "." + setter.getName() + "=" + value);
		// The long counts milliseconds since the epoch, so 1500 becomes a Timestamp one and a half
		// seconds after it.
		Timestamp timestamp = new Timestamp(value);
		setter.invoke(target, timestamp);
		return target;
	}

	@Override
	public void serialize(Object source, JsonGenerator target, int compactionLevel) throws Exception {
		if (log.isDebugEnabled()) log.debug("Pre-Serialize: " + source.getClass().getName() + "." + getter.getName());
		Timestamp timestamp = (Timestamp) getter.invoke(source);
		// A null timestamp writes no field; otherwise getTime() gives back the same millisecond
		// count that deserialize read in.
		if (timestamp != null) target.writeNumberField(attributeNames[compactionLevel], timestamp.getTime());
		if (log.isDebugEnabled()) log.debug("Serialize: " + source.getClass().getName() + "." + getter.getName() + "=" + (timestamp != null ? timestamp.toString() :timestamp));
	}
}
