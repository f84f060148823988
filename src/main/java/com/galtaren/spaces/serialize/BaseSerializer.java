package com.galtaren.spaces.serialize;

import com.fasterxml.jackson.core.JsonToken;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.spaces.serialize.generator.Generator;
import com.galtaren.spaces.serialize.parser.Parser;

/**
 * Base of the field serializers. A field is written from its getter under its short name and read
 * back through its setter; with no FieldInfo the source itself is written, or read and returned, as
 * a bare value (an element of a collection). A subclass writes and reads the bare value; one that
 * is built with the class of another serializer takes that serializer's JSON form.
 */
public class BaseSerializer {
    protected Log log = LogFactory.getLog(getClass());

    private final Class<? extends BaseSerializer> valueSerializerClass;

    protected BaseSerializer() {
        this(null);
    }

    /**
     * @param valueSerializerClass the serializer whose JSON form the values take
     */
    protected BaseSerializer(Class<? extends BaseSerializer> valueSerializerClass) {
        this.valueSerializerClass = valueSerializerClass;
    }

    /**
     * With no FieldInfo the source itself is the value, so it must be non-null; writeValue is
     * never given null here.
     */
    public void serialize(Object source, Generator target, FieldInfo fi,
                          Class<? extends SerializationView> serializationView) throws Exception {
        if (fi != null) {
            serialize(source, target, fi, fi.getName(), serializationView);
        } else {
            writeValue(target, source, null, serializationView);
        }
    }

    public void serialize(Object source, Generator target, FieldInfo fi, String fieldName,
                          Class<? extends SerializationView> serializationView) throws Exception {
        // A field with no getter is left out with a warning; the rest of the document is still
        // written.
        if (fi.getReadMethod() == null) {
            logNullGetter(fi);
            return;
        }
        Object value = fi.getReadMethod().invoke(source);
        // A null value is written as an explicit null only when the field asks for it; otherwise
        // the field is absent from the document.
        if (value == null) {
            if (fi.isSerializeIfNull()) {
                target.writeNullField(fieldName);
            }
            return;
        }
        target.writeFieldName(fieldName);
        writeValue(target, value, fi, serializationView);
    }

    /**
     * Reads the value at the parser's current token. With a FieldInfo the value is set on the
     * target, which is returned; without, the value is returned.
     */
    public Object deserialize(Parser parser, Object target, FieldInfo fi,
                              Class<? extends SerializationView> serializationView) throws Exception {
        // A bare value is read with no target type, so each subclass picks its own default class
        // for Object.
        if (fi == null) {
            return readValue(parser, Object.class, null, serializationView);
        }
        // Skipping the children moves the parser past a nested object or array, so the next field
        // name is read in step.
        if (fi.getWriteMethod() == null) {
            logNullSetter(fi);
            parser.skipChildren();
            return target;
        }
        Class<?> type = fi.getType();
        Object value = parser.getCurrentToken() == JsonToken.VALUE_NULL ? null : readValue(parser, type, fi, serializationView);
        // Reflection cannot pass null to a primitive parameter, so a null read leaves a primitive
        // field at its current value.
        if (value == null && type.isPrimitive()) {
            return target;
        }
        fi.getWriteMethod().invoke(target, value);
        return target;
    }

    /**
     * Writes one non-null value.
     */
    protected void writeValue(Generator target, Object value, FieldInfo fi,
                              Class<? extends SerializationView> serializationView) throws Exception {
        // A serializer built with no value class that does not override this throws here.
        if (valueSerializerClass == null) {
            throw new UnsupportedOperationException(getClass().getName() + " writes no bare values");
        }
        SerializerUtil.getSerializer(valueSerializerClass).writeValue(target, value, fi, serializationView);
    }

    /**
     * Reads one value of the given type at the current token.
     */
    protected Object readValue(Parser parser, Class<?> type, FieldInfo fi,
                               Class<? extends SerializationView> serializationView) throws Exception {
        if (valueSerializerClass == null) {
            throw new UnsupportedOperationException(getClass().getName() + " reads no bare values");
        }
        return SerializerUtil.getSerializer(valueSerializerClass).readValue(parser, type, fi, serializationView);
    }

    protected void logNullGetter(FieldInfo fi) {
        log.warn("No getter for field " + fi.getFieldName() + " (" + fi.getName() + "); not serialized");
    }

    protected void logNullSetter(FieldInfo fi) {
        log.warn("No setter for field " + fi.getFieldName() + " (" + fi.getName() + "); not deserialized");
    }
}
