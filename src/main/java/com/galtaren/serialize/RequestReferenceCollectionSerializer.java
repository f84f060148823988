/*
 * Serializes a collection of request references through one RequestReferenceSerializer, created in
 * the constructor with its own new SerializerMap and a null source class. getSerializer returns
 * that single instance for every element.
 */
package com.galtaren.serialize;

import com.galtaren.persistence.Entity;

public class RequestReferenceCollectionSerializer extends EntityCollectionSerializer {

    RequestReferenceSerializer requestReferenceSerializer = null;

    public RequestReferenceCollectionSerializer(String[] attributeNames,
                                            Class<? extends Entity> sourceClass,
                                            SerializerMap sourceSerializerMap) {

        super(attributeNames, sourceClass, sourceSerializerMap);
        requestReferenceSerializer = new RequestReferenceSerializer(new String[] { "requestReferennce", "rRG" }, null, new SerializerMap());
    }

    protected Serializer getSerializer() {
        return requestReferenceSerializer;

    }

}
