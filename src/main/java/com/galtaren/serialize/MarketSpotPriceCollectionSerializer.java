/*
 * Serializes a collection of market spot prices by handing every element to one
 * MarketSpotPriceSerializer, which getSerializer returns. That serializer is built with a null
 * source class and its own fresh SerializerMap.
 */
package com.galtaren.serialize;

import com.galtaren.persistence.Entity;

public class MarketSpotPriceCollectionSerializer extends EntityCollectionSerializer{

	MarketSpotPriceSerializer marketSpotPriceSerializer = null;
	
	public MarketSpotPriceCollectionSerializer(String[] attributeNames, 
	        Class<? extends Entity> sourceClass, SerializerMap sourceSerializerMap) {
		super(attributeNames, sourceClass, sourceSerializerMap);
		marketSpotPriceSerializer=new MarketSpotPriceSerializer(new String[] { "marketSpotPrice", "msp" }, null, new SerializerMap());
	}

	@Override
	protected Serializer getSerializer() {
		return marketSpotPriceSerializer;
	}

}
