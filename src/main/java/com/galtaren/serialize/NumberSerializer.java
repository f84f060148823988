package com.galtaren.serialize;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonParser.NumberType;
import org.codehaus.jackson.JsonToken;

/**
 * Binds an int, long or double property (primitive or boxed) and writes it as a JSON number;
 * the number type given at construction picks the Java type.
 */
public class NumberSerializer extends BaseSerializer implements Serializer {

	private static Log log = LogFactory.getLog(NumberSerializer.class);

	/**
	 * Fixed at construction. It picks both the accessor type and which parser getter reads the
	 * value.
	 */
	protected NumberType numberType;

	public NumberSerializer(String[] attributeNames, Class<? extends Object> sourceClass, SerializerMap sourceSerializerMap, NumberType numberType) {
		super(attributeNames, sourceSerializerMap);
		this.numberType = numberType;

		// The primitive type is tried first; the boxed type is used when either accessor is
		// missing.
		super.generateGetterAndSetter(sourceClass, primitiveClass(numberType), false);
		if (setter == null || getter == null) {
			super.generateGetterAndSetter(sourceClass, boxedClass(numberType));
		}
	}

	private static Class<?> primitiveClass(NumberType type) {
		switch (type) {
		case INT: return int.class;
		case LONG: return long.class;
		// Every other type, including FLOAT, BIG_INTEGER and BIG_DECIMAL, is treated as double.
		default: return double.class;
		}
	}

	private static Class<?> boxedClass(NumberType type) {
		switch (type) {
		case INT: return Integer.class;
		case LONG: return Long.class;
		default: return Double.class;
		}
	}

	@Override
	public Object deserialize(JsonParser parser, Object target, int compactionLevel) throws Exception {
		// A JSON null leaves the property as it is.
		if (parser.getCurrentToken() == JsonToken.VALUE_NULL) return target;
		Number value;
		switch (numberType) {
		// getIntValue throws for a number outside the int range, e.g. 3000000000.
		case INT: value = parser.getIntValue(); break;
		case LONG: value = parser.getLongValue(); break;
		default: value = parser.getDoubleValue(); break;
		}
		// The value was already read, so a malformed number throws even when there is no setter.
		if (setter == null) { logNullSetter(target); return target;}
		if (log.isDebugEnabled()) log.debug("Deserialize: " + target.getClass().getName() + "." + setter.getName() + "=" + value);
		setter.invoke(target, value);
		return target;
	}

	@Override
	public void serialize(Object source, JsonGenerator target, int compactionLevel) throws Exception {
		if (getter == null) { logNullGetter(source); return;}
		if (log.isDebugEnabled()) log.debug("Pre-Serialize: " + getter + " (" + attributeNames[0] + ")");
		String fieldName = attributeNames[compactionLevel];
		Number value = (Number) getter.invoke(source);
		// A null boxed value writes no field.
		if (value == null) return;
		switch (numberType) {
		// Narrowed to the declared type, e.g. a Double 2.9 on an INT field is written as 2.
		case INT: target.writeNumberField(fieldName, value.intValue()); break;
		case LONG: target.writeNumberField(fieldName, value.longValue()); break;
		default: target.writeNumberField(fieldName, value.doubleValue()); break;
		}
		if (log.isDebugEnabled()) log.debug("Serialize: " + source.getClass().getName() + "." + getter.getName() + "=" + value);
	}
}
