/*
 * Supplies one FXTradeSerializer, built in the constructor, as the serializer that
 * EntityCollectionSerializer gets from getSerializer.
 */
package com.galtaren.serialize;

import com.galtaren.persistence.Entity;

/**
 * Serializes a collection of netted trades through an FXTradeSerializer
 */
@SuppressWarnings("unchecked")
public class FXTradeCollectionSerializer extends EntityCollectionSerializer
{
    protected FXTradeSerializer fxTradeSerializer;

    public FXTradeCollectionSerializer(String[] dbAttributeNames,
            Class<? extends Entity> collectionClass,
            SerializerMap sourceSerializerMap)
    {
        super(dbAttributeNames, collectionClass, sourceSerializerMap);
        // The nested serializer gets a null source class, a new SerializerMap of its own instead
        // of the caller's map, and the ESPTradeCancel type.
        this.fxTradeSerializer = new FXTradeSerializer(new String[] { "nettedTrade", "nT" }, null, new SerializerMap(), TradeSerializer.TradeSerializationType.ESPTradeCancel);
    }

    @Override
    protected Serializer getSerializer()
    {
        // Returns the same instance on every call.
        return fxTradeSerializer;
    }

}
