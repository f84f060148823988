package com.galtaren.spaces.serialize;


import com.galtaren.spaces.serialize.generator.Generator;
import com.galtaren.spaces.serialize.parser.Parser;

/**
 * Writes an enum constant by name; reads it back as a constant of the setter's enum type.
 */
public class EnumSerializer extends BaseSerializer {

    protected void writeValue(Generator target, Object value, FieldInfo fi,
                              Class<? extends SerializationView> serializationView) throws Exception {
        target.writeString(((Enum<?>) value).name());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    protected Object readValue(Parser parser, Class<?> type, FieldInfo fi,
                               Class<? extends SerializationView> serializationView) throws Exception {
        String name = parser.getText();
        // A non-enum target takes the text as is; a name with no constant in the enum throws
        // IllegalArgumentException from Enum.valueOf.
        if (name == null || !type.isEnum()) {
            return name;
        }
        return Enum.valueOf((Class<Enum>) type, name);
    }
}
