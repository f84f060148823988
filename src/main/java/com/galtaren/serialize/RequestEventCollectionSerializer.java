/*
 * Serializes a collection of request events through one RequestEventSerializer. It is created in
 * the constructor with its own new SerializerMap, a null source class, and RequestEvent and
 * RequestEventC as target types.
 */
package com.galtaren.serialize;

import com.galtaren.finance.dealing.RequestEvent;
import com.galtaren.finance.dealing.RequestEventC;
import com.galtaren.persistence.Entity;

public class RequestEventCollectionSerializer extends EntityCollectionSerializer {

    /**
     * Stays null until the constructor body runs, which happens after the superclass constructor
     * has returned.
     */
    RequestEventSerializer requestEventSerializer = null;

    public RequestEventCollectionSerializer(String[] attributeNames,
                                            Class<? extends Entity> sourceClass,
                                            SerializerMap sourceSerializerMap) {

        super(attributeNames, sourceClass, sourceSerializerMap);
        requestEventSerializer = new RequestEventSerializer(new String[] { "requestEvent", "re" }, null, RequestEvent.class, RequestEventC.class, new SerializerMap());
    }

    protected Serializer getSerializer() {
        return requestEventSerializer;

    }

}
