package com.galtaren.spaces.serialize;


import com.galtaren.spaces.serialize.generator.Generator;
import com.galtaren.spaces.serialize.parser.Parser;

/**
 * Writes a character as a one-character string; reads back its first character.
 */
public class CharacterSerializer extends BaseSerializer {

    protected void writeValue(Generator target, Object value, FieldInfo fi,
                              Class<? extends SerializationView> serializationView) throws Exception {
        target.writeString(value.toString());
    }

    protected Object readValue(Parser parser, Class<?> type, FieldInfo fi,
                               Class<? extends SerializationView> serializationView) throws Exception {
        String text = parser.getText();
        return text == null || text.length() == 0 ? null : Character.valueOf(text.charAt(0));
    }
}
