/*
 * Writes a collection-valued entity property as a JSON array of objects and reads such an array
 * back into an ArrayList. Both directions use the element serializer a subclass returns from
 * getSerializer, cast to BaseEntitySerializer. Writing fetches the collection through the getter
 * and fills one object per non-null element. Reading creates each element with createNewInstance,
 * fills it from the parser and hands the whole list to the setter.
 */
package com.galtaren.serialize;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.Entity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public abstract class EntityCollectionSerializer extends BaseSerializer implements
		Serializer {

	
	private static Log log = LogFactory.getLog(EntityCollectionSerializer.class);


	  public EntityCollectionSerializer(String [] attributeNames,Class<? extends Entity> sourceClass, SerializerMap sourceSerializerMap) {
        super(attributeNames, sourceSerializerMap);
        // Accessors are looked up for a Collection-typed property on sourceClass.
        super.generateGetterAndSetter(sourceClass, Collection.class);
    }

	protected abstract Serializer getSerializer();
	
    /**
     * Always writes the array start and end, so an empty collection becomes an empty array under
     * the key attributeNames[compactionLevel].
     */
    public void serialize(Collection source, org.codehaus.jackson.JsonGenerator target, int compactionLevel)
          throws Exception {
        target.writeArrayFieldStart(attributeNames[compactionLevel]);
        Entity entity;
        for ( Iterator it = source.iterator(); it.hasNext(); ) {
            entity = (Entity)it.next();
            // A null element is skipped, so the array is still closed and the remaining elements
            // are written.
            if (entity == null) continue;

            // getSerializer is called again for each element. A null result drops that element
            // with a warning, while the other elements are still written.
            BaseEntitySerializer serializer = (BaseEntitySerializer) getSerializer();
            if (serializer != null) {
                target.writeStartObject();
                serializer.serializeEntity(entity, target, compactionLevel);
                target.writeEndObject();
            }
            else {
                log.warn("No serializer found for entity: " + entity.getGUID() + " of class: " + entity.getClass().getName());
            }
        }
        target.writeEndArray();
    }

    /**
     * A missing getter or a null collection writes nothing, not even an empty array, so the key is
     * absent from the output.
     */
    public void serialize(Object source, JsonGenerator target, int compactionLevel) throws Exception {
        if (getter == null) {
            logNullGetter(source);
            return;
        }

        Collection collection = (Collection)getter.invoke(source);
        if (collection == null) {
            if (log.isDebugEnabled()) log.debug(getter.toString() + " resolved to NULL on source: " + source.toString());
            return;
        }

        this.serialize(collection, target, compactionLevel);
    }

    @Override
    public Object deserialize(JsonParser parser, Object target, int compactionLevel) throws Exception {
        // The caller must leave the parser on the array's START_ARRAY token; anything else throws
        // JsonParseException.
        JsonToken token = parser.getCurrentToken();
        if (token != JsonToken.START_ARRAY) {
            throw new JsonParseException("Excepted START_ARRAY, but found: " + token.name() + "->" + token.toString(), parser.getCurrentLocation());
        }
        else {
            if (log.isDebugEnabled()) log.debug("Deserialize: java.util.Collection START");
        }


        // if there is no setter, the collection is still parsed but the
        // result is ignored and only a warning is logged
        ArrayList<Object> coll = new ArrayList<Object>();
        BaseEntitySerializer s = (BaseEntitySerializer) getSerializer();
        // Each pass first advances past the current token. An empty array ends the loop at once,
        // and the setter, if present, still gets an empty list.
        while (parser.nextToken() != JsonToken.END_ARRAY) {
        	// position between the data objects
        	s.advanceToObjectBoundary(parser, compactionLevel);
        	deserializeFromSerializer(parser, compactionLevel, coll, s);
        	// move off the object boundary or for a primitive - position to the next array token
            parser.nextToken();
        }

        if ( setter == null ) {
            logNullSetter(target);
        }
        else {
            setter.invoke(target, coll);
        }

        if (log.isDebugEnabled()) log.debug("Deserialize: java.util.Collection END");
        return target;
    }

	/**
	 * The new instance is added to coll before it is filled, and deserializeToObject fills it in
	 * place.
	 */
	protected void deserializeFromSerializer(JsonParser parser, int compactionLevel,
			ArrayList<Object> coll, BaseEntitySerializer s) throws IOException,
			JsonParseException, Exception {
		Object instance = s.createNewInstance();
		coll.add(instance);
		s.deserializeToObject(parser, instance,compactionLevel);
	}
    
}
