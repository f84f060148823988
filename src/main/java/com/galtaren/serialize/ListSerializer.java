package com.galtaren.serialize;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Writes a List attribute as a JSON array of strings and reads it back as an ArrayList of strings.
 */
public class ListSerializer extends BaseSerializer {

	public ListSerializer(String[] attributeNames, Class<? extends Object> sourceClass, SerializerMap sourceSerializerMap) {
		super(attributeNames, sourceSerializerMap);
		super.generateGetterAndSetter(sourceClass, List.class);
	}

	public void serialize(List source, JsonGenerator target, int compactionLevel) throws Exception {
		// attributeNames is indexed by compactionLevel, so the level must be a valid index into
		// the names array (0 for full name, 1 for short name here).
		target.writeArrayFieldStart(attributeNames[compactionLevel]);
		for (Object obj : source) {
			write(target, obj, compactionLevel);
		}
		target.writeEndArray();
	}

	protected void write(JsonGenerator target, Object obj, int compactionLevel) throws Exception {
		// Elements are written via toString, so a null element throws here and element types are
		// lost on the round trip.
		target.writeString(obj.toString());
	}

	public void serialize(Object source, JsonGenerator target, int compactionLevel) throws Exception {

		// A missing getter is logged and the field is skipped rather than failing the whole
		// object.
		if (getter == null) {
			logNullGetter(source);
			return;
		}
		List list = (List) getter.invoke(source);

		// A null list writes nothing at all, so on read the setter is never called and the target
		// keeps its default.
		if (list == null) {
			log.debug(getter.toString() + " resolved to NULL on source: " + source.toString());
			return;
		}
		serialize(list, target, compactionLevel);
	}

	/**
	 * deserialize - from json to java.util.List
	 * 
	 * @see com.galtaren.serialize.Serializer#deserialize(org.codehaus.jackson.
	 *      JsonParser, Object, int)
	 * 
	 * @param parser
	 *            - parser with current token being JsonToken.START_ARRAY
	 * 
	 * @param target
	 *            - the target object to which to set the field of value
	 * 
	 * @param compactionLevel
	 *            - the compaction level to use when reading fields
	 * 
	 */
	public Object deserialize(JsonParser parser, Object target, int compactionLevel) throws Exception {

		// parser entering with a START_ARRAY
		JsonToken token = parser.getCurrentToken();
		if (token != JsonToken.START_ARRAY)
			throw new JsonParseException("Excepted START_ARRAY, but found: " + token.name() + "->" + token.toString(), parser.getCurrentLocation());

		if (log.isDebugEnabled())
			log.debug("Deserialize: java.util.Map START");

		// use read method to get value to put in list
		List list = new ArrayList();
		// Each token up to END_ARRAY is one element; read returns its text, so nested arrays or
		// objects would be flattened token by token.
		while (parser.nextToken() != JsonToken.END_ARRAY) {
			list.add(read(parser, compactionLevel));
		}

		// set the list on the target
		if (setter == null) {
			logNullSetter(target);
		} else
			setter.invoke(target, list);

		if (log.isDebugEnabled())
			log.debug("Deserialize: java.util.List END");

		return target;
	}

	/**
	 * Override this together with write to store non-string elements.
	 */
	protected Object read(JsonParser jp, int compactionLevel) throws Exception {
		return jp.getText();
	}
}
