package com.galtaren.spaces.serialize;

import com.fasterxml.jackson.core.JsonToken;
import com.galtaren.spaces.serialize.generator.Generator;
import com.galtaren.spaces.serialize.parser.Parser;

/**
 * Writes a value as a nested document of its annotated fields, and reads it back as an object of
 * the field's implementation class, else its declared type. Plain strings, numbers and booleans
 * are written as they are.
 */
public class ObjectSerializer extends BaseSerializer {

    public ObjectSerializer() {
        super();
    }

    protected void writeValue(Generator target, Object value, FieldInfo fi,
                              Class<? extends SerializationView> serializationView) throws Exception {
        // With no FieldInfo the declared type is null, so the nested document names no class.
        writeElement(target, value, declaredType(fi, null), serializationView);
    }

    /**
     * Writes one value whose declared type is given; a document names its class where it differs.
     */
    void writeElement(Generator target, Object value, Class<?> declaredType,
                      Class<? extends SerializationView> serializationView) throws Exception {
        // A Character is written as a string and reads back as a String, not a Character.
        if (value instanceof String || value instanceof Character) {
            target.writeString(value.toString());
        } else if (value instanceof Number) {
            SerializerUtil.getSerializer(NumberSerializer.class).writeValue(target, value, null, serializationView);
        } else if (value instanceof Boolean) {
            target.writeBoolean(((Boolean) value).booleanValue());
        } else if (value instanceof Enum) {
            target.writeString(((Enum<?>) value).name());
        } else {
            // Anything else becomes a nested document; the value must be non-null.
            SerializerUtil.writeObject(target, value, declaredType, serializationView);
        }
    }

    protected Object readValue(Parser parser, Class<?> type, FieldInfo fi,
                               Class<? extends SerializationView> serializationView) throws Exception {
        JsonToken token = parser.getCurrentToken();
        // A nested document is created as the implementation class, else the requested type.
        if (token == JsonToken.START_OBJECT) {
            return SerializerUtil.readObject(parser, declaredType(fi, type), serializationView);
        } else if (token == JsonToken.VALUE_STRING) {
            return type.isEnum() ? SerializerUtil.getSerializer(EnumSerializer.class).readValue(parser, type, fi, serializationView) : parser.getText();
        } else if (token == JsonToken.VALUE_TRUE || token == JsonToken.VALUE_FALSE) {
            return Boolean.valueOf(parser.getBooleanValue());
        } else if (token == JsonToken.VALUE_NULL) {
            return null;
        }
        // Numbers are converted to the requested type; an Object type keeps the parser's number
        // class.
        return NumberSerializer.convert(parser.getNumber(), type);
    }

    /**
     * @return the implementation class of the field, else the given type, else the field's type
     */
    static Class<?> declaredType(FieldInfo fi, Class<?> type) {
        // The implementation class wins over both the given type and the field's type.
        if (fi != null && fi.getImplementationClass() != null) {
            return fi.getImplementationClass();
        }
        if (type != null) {
            return type;
        }
        return fi != null ? fi.getType() : null;
    }
}
