/*
 * Serializes a collection of FX legs, supplying one FXLegSerializer named "fXLeg" or "fxL", built
 * with a null source class and its own SerializerMap.
 */
package com.galtaren.serialize;

import com.galtaren.persistence.Entity;

public class FXLegCollectionSerializer extends EntityCollectionSerializer {


    public FXLegCollectionSerializer(String[] attributeNames, Class<? extends Entity> sourceClass, SerializerMap serializerMap) {
        super(attributeNames, sourceClass, serializerMap);
    }

    FXLegSerializer fxLegSerializer = new FXLegSerializer(new String[]{"fXLeg", "fxL"}, null, new SerializerMap());

    @Override
    protected Serializer getSerializer() {
        return fxLegSerializer;
    }
}
