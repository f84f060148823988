package com.galtaren.serialize;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;

import java.text.SimpleDateFormat;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;

/**
 * Serializes IdcDate values as yyyy-MM-dd strings and parses them back.
 */
public class DateSerializer extends BaseSerializer implements
		Serializer {
	/**
	 * Writes IdcDate as a yyyy-MM-dd string, for example "2020-03-05", and parses that same
	 * pattern back.
	 */
	private static Log log = LogFactory
			.getLog(DateSerializer.class);


	/**
	 * One static format is shared by every instance and thread, so each use must hold its lock.
	 */
	private static SimpleDateFormat defaultDateParsingFormat = new SimpleDateFormat(
			"yyyy-MM-dd");
	
	public DateSerializer(String[] attributeNames, Class<? extends Object> sourceClass, SerializerMap sourceSerializerMap) {
		super(attributeNames, sourceSerializerMap);
		generateGetterAndSetter(sourceClass, IdcDate.class);
	}
	
	/**
	 * Internal method for deserializing date strings into an IdcDate
	 * on the target bean
	 * 
	 * @throws Exception
	 */
	@Override
	public Object deserialize(JsonParser parser, Object target, int compactionLevel)
			throws Exception {
		String value = parser.getText();
		// A missing text value leaves the property untouched.
		if (value == null) {
			return target;
		}
		if (setter == null) {
			logNullSetter(target);
			return target;
		}

		if (log.isDebugEnabled())
			log.debug("Deserialize: " + target.getClass().getName() + "."
					+ setter.getName() + "=" + value);
		IdcDate date = null;
		// DateFormat isn't thread safe
		synchronized (defaultDateParsingFormat) {
			date = DateTimeFactory.newDate(value,
					defaultDateParsingFormat);
			setter.invoke(target, date);
		}
		return target;
	}

	/**
	 * Internal method for serializing an IdcDate from a java bean as a
	 * formatted string
	 */
	@Override
	public void serialize(Object source, JsonGenerator target, int compactionLevel)
			throws Exception {
		if (log.isDebugEnabled())
			log.debug("Pre-Serialize: " + source.getClass().getName() + "."
					+ getter.getName());
		IdcDate date = (IdcDate) getter.invoke(source);
		// getFormattedDate(10) must produce the same yyyy-MM-dd layout the parser expects, or
		// values will not read back.
		if (date != null)
			target.writeStringField(attributeNames[compactionLevel], date
					.getFormattedDate(10));
		if (log.isDebugEnabled())
			log.debug("Serialize: " + source.getClass().getName() + "."
					+ getter.getName() + "=" + (date != null ? date.toString() : date));
	}
}
