/*
 * Writes a Tenor property as its string form and rebuilds it on read by passing the JSON text to
 * the Tenor constructor.
 */
package com.galtaren.serialize;

import com.galtaren.finance.trade.Tenor;
import com.galtaren.persistence.Dependent;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;

public class TenorSerializer extends BaseSerializer implements Serializer {

	public TenorSerializer(String[] attributeNames,
			Class<? extends Object> sourceClass,
			SerializerMap sourceSerializerMap) {
		super(attributeNames, sourceSerializerMap);
		super.generateGetterAndSetter(sourceClass, Tenor.class);
	}

	public Object deserialize(JsonParser parser, Object target, int compactionLevel) throws Exception {
		String value = parser.getText();
		// Null text leaves the target untouched; this is checked before the setter check.
		if (value == null) return target;
		if (setter == null) { logNullSetter(target); return target;}
		Tenor t = new Tenor(value);
		setter.invoke(target, t);
		return target;
	}

	public void serialize(Object source, JsonGenerator target, int compactionLevel) throws Exception {
		// A null tenor writes no field.
		Tenor t = (Tenor) getter.invoke(source);
		if (t != null) {
			target.writeStringField(attributeNames[compactionLevel], t.toString());
		}
	}

	/**
	 * This overload is picked at compile time when the caller's static type is Dependent, and it
	 * writes exactly as the Object version does.
	 */
	public void serialize(Dependent source, JsonGenerator target, int compactionLevel) throws Exception {
		Tenor t = (Tenor) getter.invoke(source);
		if (t != null) {
			target.writeStringField(attributeNames[compactionLevel], t.toString());
		}
	}
}
