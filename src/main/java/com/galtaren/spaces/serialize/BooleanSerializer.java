package com.galtaren.spaces.serialize;


import com.galtaren.spaces.serialize.generator.Generator;
import com.galtaren.spaces.serialize.parser.Parser;

/**
 * Writes a boolean; reads it back.
 */
public class BooleanSerializer extends BaseSerializer {

    /**
     * The value must be a Boolean; any other type fails the cast.
     */
    protected void writeValue(Generator target, Object value, FieldInfo fi,
                              Class<? extends SerializationView> serializationView) throws Exception {
        target.writeBoolean(((Boolean) value).booleanValue());
    }

    /**
     * Returns a Boolean whatever the requested type.
     */
    protected Object readValue(Parser parser, Class<?> type, FieldInfo fi,
                               Class<? extends SerializationView> serializationView) throws Exception {
        return Boolean.valueOf(parser.getBooleanValue());
    }
}
