package com.galtaren.serialize;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Writes a Map as an array of single-entry objects, for example {a=1} becomes [{"a":"1"}], and
 * reads it back into a HashMap of strings.
 */
public class MapSerializer extends BaseSerializer {

	public MapSerializer(String[] attributeNames, Class<? extends Object> sourceClass, SerializerMap sourceSerializerMap) {
		super(attributeNames, sourceSerializerMap);
		super.generateGetterAndSetter(sourceClass, Map.class);
	}

	public void serialize(Map source, JsonGenerator target, int compactionLevel) throws Exception {

		target.writeArrayFieldStart(attributeNames[compactionLevel]);
		Set<Map.Entry> entries = source.entrySet();
		Iterator<Map.Entry> entryIterator = entries.iterator();
		while (entryIterator.hasNext()) {
			Map.Entry entry = entryIterator.next();
			String key = entry.getKey().toString();
			// A null value is written as a JSON null field rather than dropping the entry.
			String value = null;
			if (entry.getValue() != null) {
				value = entry.getValue().toString();
			}

			target.writeStartObject();
			target.writeStringField(key, value);
			target.writeEndObject();
		}
		target.writeEndArray();
	}

	public void serialize(Object source, JsonGenerator target, int compactionLevel) throws Exception {

		if (getter == null) {
			logNullGetter(source);
			return;
		}
		Map map = (Map) getter.invoke(source);

		if (map == null) {
			log.debug(getter.toString() + " resolved to NULL on source: " + source.toString());
			return;
		}
		serialize(map, target, compactionLevel);
	}

	/**
	 * deserialize - from json to java.util.Map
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
		if (token != JsonToken.START_ARRAY) {
			throw new JsonParseException("Excepted START_ARRAY, but found: " + token.name() + "->" + token.toString(), parser.getCurrentLocation());
		}

		if (log.isDebugEnabled())
			log.debug("Deserialize: java.util.Map START");

		// each array element is an object holding a single key/value pair
		Map map = new HashMap();
		// Token order per element: START_OBJECT, FIELD_NAME, value, END_OBJECT. The three
		// nextToken calls step through exactly one single-pair object, so an object with more than
		// one pair desynchronizes the loop.
		while (parser.nextToken() != JsonToken.END_ARRAY) {
			parser.nextToken();
			String key = parser.getCurrentName();
			parser.nextToken();
			String value = parser.getCurrentToken() == JsonToken.VALUE_NULL ? null : parser.getText();
			// Duplicate keys across elements keep the last value, and non-null values are stored as
			// text.
			map.put(key, value);
			parser.nextToken();
		}
		
		// set the Map on the target
		if (setter == null) {
			logNullSetter(target);
		} else
			setter.invoke(target, map);

		if (log.isDebugEnabled())
			log.debug("Deserialize: java.util.Map END");

		return target;
	}

}
