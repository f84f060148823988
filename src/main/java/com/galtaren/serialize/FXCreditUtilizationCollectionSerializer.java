/*
 * Serializes a collection of FXCreditUtilizationEvent objects, supplying one
 * FXCreditUtilzationSerializer as the element serializer through getSerializer.
 */
package com.galtaren.serialize;

import com.galtaren.persistence.Entity;

public class FXCreditUtilizationCollectionSerializer extends EntityCollectionSerializer implements Serializer{

    /**
     * Built with a null source class and its own SerializerMap; elements are named
     * "FXCreditUtilizationEvent" or "CU" by compaction level.
     */
    private FXCreditUtilzationSerializer fxCreditUtilSer = new FXCreditUtilzationSerializer(new String[]{"FXCreditUtilizationEvent", "CU"}, null, new SerializerMap());

    public FXCreditUtilizationCollectionSerializer(String[] attributeNames,
                                                   Class<? extends Entity> sourceClass,
                                                   SerializerMap sourceSerializerMap) {
        super(attributeNames, sourceClass, sourceSerializerMap);
    }


    @Override
    protected Serializer getSerializer() {
        return fxCreditUtilSer;
    }
}
