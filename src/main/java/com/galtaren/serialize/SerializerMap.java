/*
 * Indexes serializers by attribute name in two maps, one per compaction level, and keeps every
 * registered serializer in registration order.
 */
package com.galtaren.serialize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SerializerMap {

	public  final ArrayList<Map<String, Serializer>> serializerMaps;

	public  final ArrayList<Serializer> serializers = new ArrayList<Serializer>();

	public SerializerMap() {
		serializerMaps = new ArrayList<Map<String, Serializer>>(2);
		serializerMaps.add(new HashMap<String, Serializer>());
		serializerMaps.add(new HashMap<String, Serializer>());
	}

	/**
	 * Levels are clamped to 0..1, so level 5 reads the short-name map and -2 reads the long-name
	 * map; an unknown name yields null.
	 */
	public Serializer getSerializer(String attributeName, int compactLevel) {
		if (compactLevel > 1) compactLevel = 1;
		if (compactLevel < 0) compactLevel = 0;
		return serializerMaps.get(compactLevel).get(attributeName);
	}

	public void setupSerializerInMap(String[] attributeNames, Serializer s) {
		// Name i goes into map i, so {"quote","q"} puts "quote" in map 0 and "q" in map 1. More
		// than two names throws IndexOutOfBoundsException.
		for (int i = 0; i < attributeNames.length; i++) {
			String attributeName = attributeNames[i];
			// put runs before the check, so on a duplicate the new serializer has already replaced
			// the old one. Names placed earlier in the loop also stay in place when the exception
			// is thrown.
			Serializer oldEntry = serializerMaps.get(i).put(attributeName, s);
			if (oldEntry != null) {
				StringBuilder builder = new StringBuilder();
				builder.append("Duplicate entry found for attribute: ").append(attributeName).append(" for serializer: ").append(s.getName());
				throw new IllegalArgumentException(builder.toString());
			}
		}
		serializers.add(s);
	}

}
