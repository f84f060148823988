package com.galtaren.finance.dealing.serialize;

import com.galtaren.spaces.serialize.FieldInfo;
import com.galtaren.spaces.serialize.ObjectSerializer;
import com.galtaren.spaces.serialize.SerializationView;
import com.galtaren.spaces.serialize.generator.Generator;
import com.galtaren.spaces.serialize.parser.Parser;

/**
 * Serializer for the Order interface.
 * 
 */
public class OrderSerializer extends ObjectSerializer {

	/**
	 * @see com.galtaren.spaces.serialize.Serializer#serialize(java.lang.Object,
	 * com.galtaren.spaces.serialize.generator.Generator,
	 * com.galtaren.spaces.serialize.FieldInfo,
	 * java.lang.Class<? extends com.galtaren.spaces.serialize.SerializationView>)
	 * 
	 * @param source
	 *          The object that needs to be serialized.
	 * @param target
	 *          The target generator.
	 * @param fieldInfo
	 *          The field information for the field.
	 * @param serializationView
	 *          The name of the view for which this object should be serialized.
	 * @throws Exception
	 *           If there is a problem that prevents serialization.
	 */
	public void serialize(Object source, Generator target, FieldInfo fieldInfo,
	                      Class<? extends SerializationView> serializationView)
	    throws Exception {
		// The four-argument form delegates with a null field name, so both entry points produce
		// the same output.
		serialize(source, target, fieldInfo, null, serializationView);
	}

	/**
	 * @see com.galtaren.spaces.serialize.Serializer#serialize(java.lang.Object,
	 * com.galtaren.spaces.serialize.generator.Generator,
	 * com.galtaren.spaces.serialize.FieldInfo, java.lang.String,
	 * java.lang.Class<? extends com.galtaren.spaces.serialize.SerializationView>)
	 * 
	 * @param source
	 *          The object that needs to be serialized.
	 * @param target
	 *          The target generator.
	 * @param fieldInfo
	 *          The field information for the field.
	 * @param serializationView
	 *          The name of the view for which this object should be serialized.
	 * @throws Exception
	 *           If there is a problem that prevents serialization.
	 */
	public void serialize(Object source, Generator target, FieldInfo fieldInfo,
	                      String fieldName, Class<? extends SerializationView> serializationView)
	    throws Exception {
		// writes an empty object
		target.writeStartObject();
		// Whatever the source, the output is always an empty object; no field of the order is
		// written, and fieldName and serializationView are not consulted.
		target.writeEndObject();

	}

	/**
	 * Writes the specified value to the generator, replacing it with __NULL__
	 * if the value is null
	 * 
	 * @param target The generator to write to
	 * @param fieldName The name of the field to write
	 * @param value The value of the field
	 */
	private void writeStringField(Generator target, String fieldName,
			String value) throws Exception {
		// A null value is written as the literal marker "__NULL__" rather than omitted, so the
		// field name still appears in the output.
		if (value == null)
			value = "__NULL__";

		// Callers get the field written under fieldName with either the given value or the marker,
		// never a missing entry.
		target.writeStringField(fieldName, value);
	}

	/**
	 * Deserialize this object. This Serializer only supports serialization, not
	 * deserialization, so this method throws an exception.
	 * 
	 * @param parser
	 *          The source parser.
	 * @param target
	 *          The target object.
	 * @param fieldInfo
	 *          The field information for the field.
	 * @param serializationView
	 *          The name of the view for which this object should be deserialized.
	 * @return The created object.
	 * @throws Exception
	 *           If the parsing fails.
	 */
	public Object deserialize(Parser parser, Object target, FieldInfo fieldInfo,
	                          Class<? extends SerializationView> serializationView)
	    throws Exception {
		// Always throws, so this serializer can only write; any read path that reaches it fails
		// with this message.
		throw new Exception("Deserialization for this class is not supported");
	}
}
