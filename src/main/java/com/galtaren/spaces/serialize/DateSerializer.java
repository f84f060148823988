package com.galtaren.spaces.serialize;


import com.galtaren.spaces.serialize.generator.Generator;
import com.galtaren.spaces.serialize.parser.Parser;

/**
 * Writes a date as epoch milliseconds; reads it back as a date.
 */
public class DateSerializer extends BaseSerializer {

    /**
     * Writing goes through NumberSerializer, which turns a Date into its epoch milliseconds.
     */
    public DateSerializer() {
        super(NumberSerializer.class);
    }

    protected Object readValue(Parser parser, Class<?> type, FieldInfo fi,
                               Class<? extends SerializationView> serializationView) throws Exception {
        // An untyped read gives a Date; a Timestamp setter gets a Timestamp.
        return NumberSerializer.convert(parser.getLongValue(), type == Object.class ? java.util.Date.class : type);
    }
}
