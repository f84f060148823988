package com.galtaren.spaces.serialize;


import com.galtaren.spaces.serialize.generator.Generator;
import com.galtaren.spaces.serialize.parser.Parser;

/**
 * Writes a whole number; reads it back as the setter's numeric type.
 */
public class LongSerializer extends BaseSerializer {

    protected void writeValue(Generator target, Object value, FieldInfo fi,
                              Class<? extends SerializationView> serializationView) throws Exception {
        // Written as a long, so a fraction is dropped: 2.9 is written as 2.
        target.writeNumber(((Number) value).longValue());
    }

    protected Object readValue(Parser parser, Class<?> type, FieldInfo fi,
                               Class<? extends SerializationView> serializationView) throws Exception {
        // An untyped read gives a Long.
        return NumberSerializer.convert(parser.getLongValue(), type == Object.class ? Long.class : type);
    }
}
