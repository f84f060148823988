package com.galtaren.serialize;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Serializes an attribute whose value may be one of several concrete classes. Each concrete class
 * has its own child serializer, registered with {@link #addSerializer}; the attribute is written
 * as an object holding one field, named by the child serializer, e.g.
 * <code>"counterpartyA": {"legalEntity": "1234"}</code>, so that the reader knows which child to
 * use.
 */
public abstract class ParentEntitySerializer extends BaseEntitySerializer implements Serializer {

    /**
     * Child serializers by the concrete class that they handle.
     */
    protected Map<Class<?>, BaseEntitySerializer> serializers = new HashMap<Class<?>, BaseEntitySerializer>();

    protected ParentEntitySerializer(String[] attributeNames, SerializerMap sourceSerializerMap) {
        super(attributeNames, sourceSerializerMap);
    }

    /**
     * The child is expected to be registered in this serializer's own serializerMap, under the
     * names that the reader finds it by.
     */
    protected void addSerializer(Class<?> concreteClass, BaseEntitySerializer serializer) {
        serializers.put(concreteClass, serializer);
    }

    /**
     * The child for the class of the value, or else for its nearest superclass that has one.
     */
    protected BaseEntitySerializer getSerializer(Class<?> valueClass) {
        // Only superclasses are walked, not interfaces, so a child registered under an interface
        // is never found. For example, a value of class B extending A uses A's child when B has
        // none.
        for (Class<?> c = valueClass; c != null; c = c.getSuperclass()) {
            BaseEntitySerializer s = serializers.get(c);
            if (s != null) return s;
        }
        return null;
    }

    /**
     * Writes the value as an object holding the one field of the child for its class.
     */
    @Override
    public void serializeEntity(Object value, JsonGenerator target, int compactionLevel) throws Exception {
        // value must not be null, since its class picks the child.
        BaseEntitySerializer serializer = getSerializer(value.getClass());
        if (serializer == null) {
            log.warn("No serializer found for: " + value.getClass().getName() + " in " + getName());
            // An unmatched class writes nothing, not even the field name.
            return;
        }
        target.writeObjectFieldStart(attributeNames[compactionLevel]);
        serializer.serializeEntity(value, target, compactionLevel);
        target.writeEndObject();
    }

    /**
     * Expects the parser on the start of the object written by serialize; leaves it on its end.
     */
    @Override
    public Object deserialize(JsonParser parser, Object target, int compactionLevel) throws Exception {
        if (target == null) {
            throw new NullPointerException("Cannot deserialize to a null target entity.");
        }
        // Each pass must leave the parser on the last token of a value, so the next nextToken
        // lands on a field name or the closing END_OBJECT.
        while (parser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = parser.getCurrentName();
            // The lookup goes through this serializer's own serializerMap, not the serializers
            // map, which is why children must be registered in both.
            Serializer serializer = serializerMap.getSerializer(fieldName, compactionLevel);
            // Move from the field name to its value
            parser.nextToken();
            if (serializer instanceof BaseEntitySerializer) {
                deserializeFromSerializer(parser, target, compactionLevel, (BaseEntitySerializer) serializer);
            } else {
                log.info("No serializer found for: " + target.getClass().getName() + "." + fieldName);
                // The unknown value is skipped so that the next field name is read in step.
                skipToEndOfValueBoundary(parser);
            }
        }
        return target;
    }

    /**
     * Builds a new instance of the child's class from the object at the parser and sets it on the
     * target.
     */
    protected void deserializeFromSerializer(
                JsonParser parser,
                Object target,
                int compactionLevel,
                BaseEntitySerializer serializer) throws IllegalAccessException,
                                                        InvocationTargetException,
                                                        IOException,
                                                        JsonParseException,
                                                        Exception {
        // The child builds and fills the instance even when there is no setter, so the parser
        // still moves past the value.
        Object instance = serializer.createNewInstance();
        serializer.deserializeToObject(parser, instance, compactionLevel);
        if (setter == null) {
            logNullSetter(target);
        } else {
            // Called once per field, so if the object held several fields the last one would win.
            setter.invoke(target, instance);
        }
    }

    /**
     * The concrete class is known only from the child's field name, so no instance is made up
     * front; the child makes it in {@link #deserializeFromSerializer}.
     */
    @Override
    protected Object createNewInstance() {
        throw new UnsupportedOperationException(getName() + " picks the concrete class from the child serializer's field and does not create an instance up front.");
    }
}
