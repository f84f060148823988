package com.galtaren.serialize;

import java.io.IOException;
import java.util.Iterator;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/** Base class for serialization of an entity. Two types of serialization are performed - one is
 *  to serialize a representation of the entity and the other is clone to another entity object.
 *  You can use this base class to specify all the attribute serialization that needs to be
 *  performed for an entity.
 *  <p>
 *  You can specify the attribute name(or alias) names and the class of the concrete source component instance
 *  which will be the class of the source object that will be passed down into the serialize/deserialize
 *  method. Sub classes would invoke this constructor with the right parameters to setup attribute serializers
 *  correctly.
 */
public abstract class BaseEntitySerializer extends BaseSerializer{

    /**
     * Exposes the per-level field names; index 0 is the full name and higher indexes are shorter
     * aliases chosen by the compaction level.
     */
    String[] getAttributeNames(){
        return attributeNames;
    }

    /**
     * Registration in the source map happens in the super constructor, so the attribute names must
     * be set before this call returns.
     */
    protected BaseEntitySerializer(String[] attributeNames, SerializerMap sourceSerializerMap){
        super(attributeNames, sourceSerializerMap);
    }

/**
 * Reads the entity from the source through the getter and writes it as a nested object
 * using the serializers registered for this entity.
 */
@Override
public void serialize(Object source, JsonGenerator target, int compactionLevel) throws Exception{
    if (source == null)
        return; // Nothing to serialize
	if (this.getter == null){
            logNullGetter(source);
            return; // No getter found for this attribute
        }

    Object theEntity = null; // Temporary holding place for the entity

    // Reflection call; any exception thrown by the getter propagates to the caller rather than
    // being swallowed.
    theEntity = getter.invoke(source); // Get the entity

    if (theEntity == null){
        if(log.isDebugEnabled())
            log.debug(getter.toString() + " resolved to NULL on source: " + source.toString());
        return;
    }

    // Nothing is written when the entity is null, so the field is absent from the output rather
    // than emitted as JSON null.
    serializeEntity(theEntity, target, compactionLevel);
}

/**
 * Writes the entity as a nested object keyed by the name for this compaction level, then lets each
 * child serializer add its own fields in the order of the child map.
 */
public void serializeEntity(Object theEntity, JsonGenerator target, int compactionLevel) throws IOException, JsonGenerationException, Exception{
        // The compaction level must be a valid index into the attribute names, or this throws.
        target.writeObjectFieldStart(attributeNames[compactionLevel]);
        Iterator<Serializer> sIt = serializerMap.serializers.iterator();
        while (sIt.hasNext()) {
            Serializer s = sIt.next();
            if(log.isDebugEnabled())
                log.debug("Serialize: " + theEntity.getClass().getName() + "." + s.getAttributeName());
            s.serialize(theEntity, target, compactionLevel);
        }
        target.writeEndObject();
    }

@Override
public Object deserialize(JsonParser parser, Object target, int compactionLevel) throws Exception{
    if (target == null){
        throw new NullPointerException("Cannot deserialize to a null target entity.");
    } else {
        // With no setter the value is still consumed, so the parser stays aligned with the next
        // field of the enclosing object.
        if (setter == null){
            logNullSetter(target);
            skipToEndOfValueBoundary(parser);
            return target; // No setter found for this attribute
        }

        // The new instance is attached to the target before its fields are filled, so the target
        // holds a partially built entity if a later step throws.
        Object clonedEntity = createNewInstance();
        setter.invoke(target, clonedEntity);
        deserializeToObject(parser, clonedEntity, compactionLevel);

        return target;
    }

}

/**
 * Expects the parser to be positioned on the start of the object; reads field/value pairs until
 * the matching end of the object.
 */
public void deserializeToObject(JsonParser parser, Object deSerialized, int compactionLevel) throws IOException,
        JsonParseException, Exception{
    while (parser.nextToken() != JsonToken.END_OBJECT){
        String fieldName = parser.getCurrentName();
        // Lookup uses the field name as read, which may be either the full name or an alias
        // depending on how the input was written.
        Serializer serializer = serializerMap.getSerializer(fieldName, compactionLevel);
        // Move from the field name to its value
        parser.nextToken();
        // Unknown fields are logged and skipped instead of failing, so input written with extra
        // attributes still loads.
        if (serializer == null){
            log.info("No serializer found for: " + deSerialized.getClass().getName() + "." + fieldName);
            skipToEndOfValueBoundary(parser);
        } else {
            serializer.deserialize(parser, deSerialized, compactionLevel);
        }
    }
}

/**
 * Scalar values are a single token and need no skipping; only arrays and objects have children
 * that must be consumed.
 */
protected void skipToEndOfValueBoundary(JsonParser parser) throws JsonParseException, IOException{
    JsonToken token = parser.getCurrentToken();
    if ((token == JsonToken.START_ARRAY) || (token == JsonToken.START_OBJECT)){
        parser.skipChildren();
    }
}

/**
 * Moves past this entity's field name to its start token; throws if the next field is not the name
 * for the given compaction level.
 */
public void advanceToObjectBoundary(JsonParser parser, int compactionLevel) throws IOException{
    parser.nextToken();
    String fieldName = parser.getCurrentName();
    if (!attributeNames[compactionLevel].equals(fieldName))
        throw new JsonParseException("Did not find objectName: " + attributeNames[compactionLevel] + " to advance to object library.", parser
                .getCurrentLocation());
    parser.nextToken();
}

protected abstract Object createNewInstance(); // Returns a new instance of the concrete class

}
