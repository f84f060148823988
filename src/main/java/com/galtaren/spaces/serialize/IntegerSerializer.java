package com.galtaren.spaces.serialize;


import com.galtaren.spaces.serialize.generator.Generator;
import com.galtaren.spaces.serialize.parser.Parser;

/**
 * Writes an int; reads it back as the setter's numeric type.
 */
public class IntegerSerializer extends BaseSerializer {

    protected void writeValue(Generator target, Object value, FieldInfo fi,
                              Class<? extends SerializationView> serializationView) throws Exception {
        // Narrowed to int before writing, so 3000000000L is written as -1294967296.
        target.writeNumber(((Number) value).intValue());
    }

    protected Object readValue(Parser parser, Class<?> type, FieldInfo fi,
                               Class<? extends SerializationView> serializationView) throws Exception {
        // An untyped read gives an Integer; otherwise the setter's numeric type.
        return NumberSerializer.convert(parser.getNumber(), type == Object.class ? Integer.class : type);
    }
}
