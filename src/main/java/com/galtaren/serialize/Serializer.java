/*
 * Contract for attribute serializers: read a JSON value into a target, write a source's value at a
 * given compaction level, and report their names.
 */
package com.galtaren.serialize;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;

public interface Serializer {
     Object deserialize(JsonParser parser, Object target, int compactionLevel) throws Exception;
     void serialize(Object source, JsonGenerator gen, int compactionLevel) throws Exception;
     String getName();
     String getAttributeName();

}
