/*
 * Deserializes collections whose elements are named entities. Instead of building new objects, it
 * resolves each element through NamedEntitySerializer's cache lookup by object id and appends it
 * to the list.
 */
package com.galtaren.serialize;

import com.galtaren.persistence.Entity;
import com.galtaren.persistence.NamedEntity;

import java.io.IOException;
import java.util.ArrayList;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;

public abstract class NamedEntityCollectionSerializer extends EntityCollectionSerializer {

    public NamedEntityCollectionSerializer(String[] attributeNames,
            Class<? extends Entity> sourceClass,
            SerializerMap sourceSerializerMap) {
        super(attributeNames, sourceClass, sourceSerializerMap);
    }

    
    
    /**
     * The cast throws if the serializer is not a NamedEntitySerializer. An id that cannot be
     * resolved adds null to the collection.
     */
    @Override
    protected void deserializeFromSerializer(
            JsonParser parser, 
            int compactionLevel, 
            ArrayList<Object> coll, 
            BaseEntitySerializer s) 
    throws IOException, JsonParseException, Exception {

        NamedEntitySerializer nes = (NamedEntitySerializer) s;
        NamedEntity ne = nes.deserializeNamedEntity(parser, compactionLevel);
        coll.add(ne);
    }
    

}
