package com.galtaren.spaces.serialize;

import com.fasterxml.jackson.core.JsonToken;
import com.galtaren.spaces.serialize.generator.Generator;
import com.galtaren.spaces.serialize.parser.Parser;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Writes a collection as an array of its elements (nested documents or plain values) and reads it
 * back as a list of the field's element type (or its implementation class). A field with no setter
 * is filled through the collection that its getter returns.
 */
public class ListSerializer extends BaseSerializer {

    public Object deserialize(Parser parser, Object target, FieldInfo fi,
                              Class<? extends SerializationView> serializationView) throws Exception {
        // With no setter the getter's collection is cleared and refilled in place, so its instance
        // is kept; a null or non-collection result falls back to the base path, which skips the
        // value.
        if (fi != null && fi.getWriteMethod() == null && fi.getReadMethod() != null && target != null) {
            Object existing = fi.getReadMethod().invoke(target);
            if (existing instanceof Collection) {
                @SuppressWarnings("unchecked")
                Collection<Object> collection = (Collection<Object>) existing;
                collection.clear();
                collection.addAll((Collection<?>) readValue(parser, null, fi, serializationView));
                return target;
            }
        }
        return super.deserialize(parser, target, fi, serializationView);
    }

    protected void writeValue(Generator target, Object value, FieldInfo fi,
                              Class<? extends SerializationView> serializationView) throws Exception {
        ObjectSerializer elements = (ObjectSerializer) SerializerUtil.getSerializer(ObjectSerializer.class);
        // When the generic type names no element class, the declared type is the field's own type,
        // so each nested document also writes its class name.
        Class<?> elementType = ObjectSerializer.declaredType(fi, elementType(fi));
        target.writeStartArray();
        for (Object element : (Collection<?>) value) {
            // Null elements are written as JSON nulls so element positions are kept.
            if (element == null) {
                target.writeNull();
            } else {
                elements.writeElement(target, element, elementType, serializationView);
            }
        }
        target.writeEndArray();
    }

    protected Object readValue(Parser parser, Class<?> type, FieldInfo fi,
                               Class<? extends SerializationView> serializationView) throws Exception {
        Collection<Object> result = newCollection();
        // A value that is not an array, null included on the in-place path, reads as an empty
        // list.
        if (parser.getCurrentToken() != JsonToken.START_ARRAY) {
            parser.skipChildren();
            return result;
        }
        ObjectSerializer elements = (ObjectSerializer) SerializerUtil.getSerializer(ObjectSerializer.class);
        Class<?> elementType = elementType(fi);
        while (parser.nextToken() != JsonToken.END_ARRAY) {
            // With no element class elements are read as Object, so nested documents depend on
            // their written class name.
            result.add(elements.readValue(parser, elementType == null ? Object.class : elementType, fi, serializationView));
        }
        return result;
    }

    protected Collection<Object> newCollection() {
        return new ArrayList<Object>();
    }

    /**
     * @return the element class of the field's generic type, or null
     */
    private static Class<?> elementType(FieldInfo fi) {
        if (fi == null) {
            return null;
        }
        Type t = fi.getGenericType();
        if (t instanceof ParameterizedType) {
            // Only the first type argument counts: List<Map<K,V>> gives Map; a wildcard or type
            // variable gives null.
            Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
            if (arg instanceof Class) {
                return (Class<?>) arg;
            }
            if (arg instanceof ParameterizedType) {
                return (Class<?>) ((ParameterizedType) arg).getRawType();
            }
        }
        return null;
    }
}
