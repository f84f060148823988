/*
 * Serializes a collection of trade request legs. The parent collection logic fetches one
 * TradeRequestSerializer through getSerializer and uses it for each element.
 */
package com.galtaren.serialize;

import com.galtaren.netting.model.TradeRequestLegC;
import com.galtaren.persistence.Entity;

public class TradeRequestLegCollectionSerializer extends EntityCollectionSerializer {
	
	/**
	 * Stays null until the constructor body runs, after super(...) has returned.
	 */
	TradeRequestSerializer tradeRequestSerializer = null;

	public TradeRequestLegCollectionSerializer(String[] attributeNames,
			Class<? extends Entity> sourceClass,
			SerializerMap sourceSerializerMap) {
        super(
                attributeNames, 
                sourceClass, 
                sourceSerializerMap
                );
        
        // The element serializer is given a new SerializerMap, not sourceSerializerMap. It treats
        // each leg as a TradeRequestLegC under the names tradeLegs or tLS.
        tradeRequestSerializer = new TradeRequestSerializer(
                new String[] { "tradeLegs", "tLS" }, 
                TradeRequestLegC.class,
                new SerializerMap()
                );
	}

	
	@Override
	protected Serializer getSerializer() {
		
		// Returns the same instance on every call.
		return tradeRequestSerializer;
	}



	
}
