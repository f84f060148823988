package com.galtaren.serialize;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;

/**
 * Class for resolving primitive long values that
 * correspond to a date and time
 * 
 */
public class DateLongSerializer extends BaseSerializer implements
Serializer {
	/**
	 * Stores a java.util.Date as epoch milliseconds, for example 0 becomes 1970-01-01T00:00:00Z.
	 */
	private static Log log = LogFactory
	.getLog(DateLongSerializer.class);


	private static SimpleDateFormat defaultDateParsingFormat = new SimpleDateFormat(
	"yyyy-MM-dd");
	
	public DateLongSerializer(String[] attributeNames, Class<? extends Object> sourceClass, SerializerMap sourceSerializerMap) {
		super(attributeNames, sourceSerializerMap);
		generateGetterAndSetter(sourceClass, Date.class);
	}
	
	/**
	 * Internal method for deserializing a long millisecond value into a Date
	 * on the target bean
	 * 
	 * @throws Exception
	 */
	@Override
	public Object deserialize(JsonParser parser, Object target, int compactionLevel)
			throws Exception {
		// The long is read before the setter check, so a token that is not numeric fails even when
		// no setter exists.
		long value = parser.getLongValue();
		if (setter == null) {
			logNullSetter(target);
			return target;
		}

		if (log.isDebugEnabled())
			log.debug("Deserialize: " + target.getClass().getName() + "."
					+ setter.getName() + "=" + value);
		Date date = null;
		// Synchronizes on the shared format object although it is not used here, so this blocks
		// alongside other users of that lock.
		synchronized (defaultDateParsingFormat) {
			date = new Date(value);
			setter.invoke(target, date);
		}
		return target;
	}

	/**
	 * Internal method for serializing a Date from a java bean as a long
	 * millisecond value
	 */
	@Override
	public void serialize(Object source, JsonGenerator target, int compactionLevel)
			throws Exception {
		if (log.isDebugEnabled())
			log.debug("Pre-Serialize: " + source.getClass().getName() + "."
					+ getter.getName());
		Date date = (Date) getter.invoke(source);
		// A null date writes no field at all, so on reading the property keeps the value the new
		// instance starts with.
		if (date != null)
			target.writeNumberField(attributeNames[compactionLevel], date.getTime());
		if (log.isDebugEnabled())
			log.debug("Serialize: " + source.getClass().getName() + "."
					+ getter.getName() + "=" + (date != null ? date.toString() : date));
	}
}
