/*
 * Serializes a collection of quotes by handing each element to the single QuoteSerializer this
 * collection owns.
 */
package com.galtaren.serialize;

import com.galtaren.persistence.Entity;

public class QuoteCollectionSerializer extends EntityCollectionSerializer {

    public QuoteCollectionSerializer(
            String[] attributeNames,
            Class<? extends Entity> sourceClass,
            SerializerMap sourceSerializerMap) {
        super(attributeNames, sourceClass, sourceSerializerMap);
    }

    /**
     * Uses a new SerializerMap of its own rather than the collection's map, and a null source
     * class.
     */
    QuoteSerializer quoteSerializer = new QuoteSerializer(new String[] { "quote", "q" }, null, new SerializerMap());

    @Override
    protected Serializer getSerializer() {
        return quoteSerializer;
    }
}
