/*
 * Deserializes a named-entity attribute by delegating to a NamedEntitySerializer. The returned
 * entity is then stored on the parent object through the reflective setter inherited from
 * ParentEntitySerializer.
 */
package com.galtaren.serialize;

import com.galtaren.persistence.NamedEntity;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;

public class ParentNamedEntitySerializer extends ParentEntitySerializer {

    public ParentNamedEntitySerializer(String[] attributeNames, SerializerMap sourceSerializerMap,
            Class<? extends NamedEntity> theNamedEntity) {
        super(attributeNames, sourceSerializerMap);
    }
    
    
    @Override
    protected void deserializeFromSerializer(
                JsonParser parser, 
                Object target, 
                int compactionLevel, 
                BaseEntitySerializer serializer) throws IllegalAccessException, 
                                                        InvocationTargetException, 
                                                        IOException, 
                                                        JsonParseException, 
                                                        Exception {
        // The delegate must be a NamedEntitySerializer; any other serializer fails here with
        // ClassCastException.
        NamedEntitySerializer nes = (NamedEntitySerializer)serializer;
        
        NamedEntity ne = nes.deserializeNamedEntity(parser, compactionLevel);
        // The entity has already been read at this point, so with no setter it is only logged
        // against the target and then dropped.
        if (setter == null) {
            logNullSetter(target);
        } else {
            setter.invoke(target, ne);
        }
        
    }
}
