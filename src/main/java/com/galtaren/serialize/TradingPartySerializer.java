/*
 * Writes a named entity reference as a small JSON object holding a display name and an object id.
 * On input it looks the entity up by object id in the ReferenceDataCacheC singleton instead of
 * building one. deserialize passes the looked-up entity, possibly null, to the inherited setter on
 * the target. deserializeNamedEntity scans the current object's fields up to END_OBJECT.
 * serializeEntity writes the matching object, and createNewInstance always throws.
 */
package com.galtaren.serialize;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.persistence.cache.ReferenceDataCacheC;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class TradingPartySerializer extends NamedEntitySerializer
        implements Serializer {

    private static Log log = LogFactory.getLog(TradingPartySerializer.class);
    
    /**
     * Index 0 holds the full key and index 1 the compact key. compactionLevel picks one, so any
     * value other than 0 or 1 throws ArrayIndexOutOfBoundsException.
     */
    protected static String[] NAMED_ENTITY = { "name", "sn" };
    protected static String[] OBJECTID = { "objectID", "id" };

    public TradingPartySerializer(
            String[] attributeNames, 
            Class<? extends Object> sourceClass, 
            Class<? extends NamedEntity> targetInterfaceClass,
            Class<? extends NamedEntity> targetConcreteClass,
            SerializerMap sourceSerializerMap
            ) {
        super(
                attributeNames, 
                sourceClass, 
                targetInterfaceClass, 
                targetConcreteClass, 
                sourceSerializerMap
                );
    }
    
    public Object deserialize(
            JsonParser parser, 
            Object target,
            int compactionLevel) throws Exception {

        // Fails before any token is consumed.
        if (target == null) {
            throw new NullPointerException(
                    "Cannot deserialize to a null target entity.");
        }

        // With no bound setter, the value is skipped so the parser stays aligned for the next
        // field. The target is returned unchanged.
        if (setter == null) {
            logNullSetter(target);
            skipToEndOfValueBoundary(parser);
            return target;
        } else {
            // This could be returning NULL, which is ok. Setter should be able
            // to handle it.
            NamedEntity ne = deserializeNamedEntity(parser, compactionLevel);
            // ne is null when the id is missing or no entity is found, and the setter receives
            // that null.
            setter.invoke(target, ne);
            return target;
        }

    }
    
    public NamedEntity deserializeNamedEntity(
            JsonParser parser, 
            int compactionLevel) throws IOException, JsonParseException {

        String namedEntityStr = null;
        long objectId = 0;
        String objectIDStr = null;

        // The current field name is checked before advancing, so the parser must already sit
        // inside the object. Fields matching neither key are ignored, and the loop stops on
        // END_OBJECT.
        do {
            String fieldName = parser.getCurrentName();
            if (NAMED_ENTITY[compactionLevel].equals(fieldName)) {
                namedEntityStr = parser.getText();
            } else if (OBJECTID[compactionLevel].equals(fieldName)) {
                objectIDStr = parser.getText();
            }
        } while (parser.nextToken() != JsonToken.END_OBJECT);

        // objectId stays 0 when the id is absent or unparsable, for example "abc". The lookup
        // below still runs with 0.
        if (objectIDStr != null) {
            try {
                objectId = Long.parseLong(objectIDStr);
            } catch (Exception ex) {
                log.error("Unable to parse objectID value. " +
                    "Returning null from TradingParty deserialization.");
            }
        } else {
            log.error("Unable to parse objectID value.");
        }

        // The lookup uses the parsed id together with the inherited targetConcreteClass.
        NamedEntity tp = (NamedEntity) ReferenceDataCacheC.getInstance().
        getEntityByObjectId(
                objectId,
                targetConcreteClass
                );

        // Returns null, not an exception, when the cache has no match.
        if (tp == null) {
            log.error("Unable to retrieve Trading Party from DB.");
            return null;
        }
        
        // This guard avoids building the debug string when debug logging is off.
        if (log.isDebugEnabled()) {
            log.debug("Deserialize: " +
                "name : " + tp.getFullyQualifiedName() +
                ", objectID : " + tp.getObjectId());
        }
        
        return tp;
    }
    
    public void serializeEntity(
            Object theEntity, 
            JsonGenerator target,
            int compactionLevel
            ) throws IOException, JsonGenerationException, Exception {
        
        NamedEntity tp = (NamedEntity) theEntity;
        
        // Opens a nested object under attributeNames[compactionLevel], which is closed by
        // writeEndObject below.
        target.writeObjectFieldStart(attributeNames[compactionLevel]);
        // With a namespace, short name "ABC" and namespace short name "MAIN" are written as
        // "ABC@MAIN". Without a namespace, only "ABC" is written.
        if (tp.getNamespace() != null) {
            target.writeStringField(
                    NAMED_ENTITY[compactionLevel], 
                    new StringBuilder(60).
                        append(tp.getShortName()).
                        append('@').
                        append(tp.getNamespace().getShortName()).
                        toString()
                    );
        } else {
            target.writeStringField(
                    NAMED_ENTITY[compactionLevel], 
                    tp.getShortName()
                    );
        }
        // The id is written as a number. On input getText returns its text, which Long.parseLong
        // turns back into the id.
        target.writeNumberField(
                OBJECTID[compactionLevel], 
                tp.getObjectId()
                );
        target.writeEndObject();
        
    }
    
    protected Object createNewInstance() {
        // IllegalAccessError is an Error, so catch blocks for Exception do not intercept it.
        throw new IllegalAccessError(
                "TradingPartySerializer only returns elements from cache, " +
                "and does not create a new instance. This is a BUG!");
    }

}
