package com.galtaren.spaces.serialize;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

import com.galtaren.spaces.serialize.generator.Generator;
import com.galtaren.spaces.serialize.parser.Parser;

/**
 * Writes a number field; reads it back as the setter's numeric type. Dates are written as epoch milliseconds.
 */
public class NumberSerializer extends BaseSerializer {

    protected void writeValue(Generator target, Object value, FieldInfo fi,
                              Class<? extends SerializationView> serializationView) throws Exception {
        if (value instanceof Date) {
            target.writeNumber(((Date) value).getTime());
        } else if (value instanceof Double || value instanceof Float || value instanceof BigDecimal) {
            target.writeNumber(((Number) value).doubleValue());
        } else {
            target.writeNumber(((Number) value).longValue());
        }
    }

    protected Object readValue(Parser parser, Class<?> type, FieldInfo fi,
                               Class<? extends SerializationView> serializationView) throws Exception {
        return convert(parser.getNumber(), type);
    }

    /**
     * @return the number as the given type; a type that is no number class takes the number as read
     */
    static Object convert(Number n, Class<?> type) {
        // A null number stays null; a primitive setter then keeps its value.
        if (n == null) {
            return null;
        }
        if (type == int.class || type == Integer.class) {
            return Integer.valueOf(n.intValue());
        } else if (type == long.class || type == Long.class) {
            return Long.valueOf(n.longValue());
        } else if (type == double.class || type == Double.class) {
            return Double.valueOf(n.doubleValue());
        } else if (type == float.class || type == Float.class) {
            return Float.valueOf(n.floatValue());
        } else if (type == short.class || type == Short.class) {
            return Short.valueOf(n.shortValue());
        } else if (type == byte.class || type == Byte.class) {
            return Byte.valueOf(n.byteValue());
        } else if (type == BigDecimal.class) {
            // Built from the text of the number read, so it carries that number's digits.
            return new BigDecimal(n.toString());
        } else if (type == BigInteger.class) {
            // Goes through longValue, so a fraction is dropped.
            return BigInteger.valueOf(n.longValue());
        } else if (Date.class.isAssignableFrom(type)) {
            // A Timestamp type gets a Timestamp; every other date type gets a plain Date.
            return type == java.sql.Timestamp.class ? new java.sql.Timestamp(n.longValue()) : new Date(n.longValue());
        }
        // Object, Number or any other type gets the number in the class the parser returned.
        return n;
    }
}
