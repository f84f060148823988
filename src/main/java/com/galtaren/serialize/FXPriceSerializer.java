/*
 * Maps an FX price as three nested rates, bid, offer and mid, each through an FXRateSerializer
 * whose source class is the FXPrice interface. The constructor generates getters and setters from
 * the caller's class to FXPrice, and new instances are FXPriceC.
 */
package com.galtaren.serialize;

import com.galtaren.finance.price.fx.FXPrice;
import com.galtaren.finance.price.fx.FXPriceC;
import com.galtaren.persistence.Entity;

/**
 * Serializer for the FX price
 */

@SuppressWarnings("unchecked")
public class FXPriceSerializer extends BaseEntitySerializer implements Serializer
{
    protected FXRateSerializer bidFxRate = new FXRateSerializer(
            new String[] {"bidFXRate", "bFXR"}, FXPrice.class, serializerMap);

    protected FXRateSerializer offerFxRate = new FXRateSerializer(
            new String[] {"offerFXRate", "oFXR"}, FXPrice.class, serializerMap);

    /**
     * The mid rate uses the plain FXRateSerializer, whose createNewInstance returns FXRateC, where
     * FXPaymentSerializer uses FXMidRateSerializer for its mid rate.
     */
    protected FXRateSerializer midFxRate = new FXRateSerializer(
            new String[] {"midFXRate", "mFXR"}, FXPrice.class, serializerMap);
    
    /**
     * Instantiates a new FX price serializer.
     *
     * @param dbAttributeNames
     * @param sourceClass
     * @param sourceSerializerMap
     */
    public FXPriceSerializer(String[] dbAttributeNames, Class<? extends Entity> sourceClass, SerializerMap sourceSerializerMap)
    {
        super(dbAttributeNames, sourceSerializerMap);
        super.generateGetterAndSetter(sourceClass, FXPrice.class);
    }

    @Override
    protected Object createNewInstance()
    {

        return new FXPriceC();
    }

}
