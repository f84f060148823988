package com.galtaren.serialize;

import com.galtaren.finance.dealing.fx.FXDealingPriceElement;
import com.galtaren.finance.dealing.fx.FXDealingPriceElementDependentC;
import com.galtaren.persistence.Entity;

/**
 * Serializer for the dealing price element
 */

@SuppressWarnings("unchecked")
public class FXPriceElementSerializer extends BaseEntitySerializer implements Serializer
{
    /**
     * Builds the nested price against the FXDealingPriceElement interface.
     */
    public FXPriceSerializer FX_PRICE = new FXPriceSerializer(new String[] { "fXPrice", "fxP" }, FXDealingPriceElement.class, serializerMap);

    /**
     * Instantiates a new FX price element serializer.
     * 
     * @param dbAttributeNames Names
     * @param sourceClass Source class
     * @param sourceSerializerMap Parent serializer map
     */
    public FXPriceElementSerializer(String[] dbAttributeNames, Class<? extends Entity> sourceClass, SerializerMap sourceSerializerMap)
    {
        super(dbAttributeNames, sourceSerializerMap);
        // sourceClass is the owning class, such as FXLegDealingPriceC, whose fXPriceElement
        // attribute this reads and writes.
        super.generateGetterAndSetter(sourceClass, FXDealingPriceElement.class);
    }

    @Override
    protected Object createNewInstance()
    {

        // Reads create the dependent element implementation.
        return new FXDealingPriceElementDependentC();
    }

}
