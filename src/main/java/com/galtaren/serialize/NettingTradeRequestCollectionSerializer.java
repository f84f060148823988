/*
 * Serializes a collection of netting trade requests by passing every element to one
 * NettingTradeRequestSerializer, which getSerializer returns. That serializer is built with a null
 * source class and its own fresh SerializerMap.
 */
package com.galtaren.serialize;

import com.galtaren.persistence.Entity;

public class NettingTradeRequestCollectionSerializer extends EntityCollectionSerializer{

	NettingTradeRequestSerializer requestEventSerializer = null;
	
	public  NettingTradeRequestCollectionSerializer(String[] attributeNames, 
	        Class<? extends Entity> sourceClass, SerializerMap sourceSerializerMap){
		super(attributeNames, sourceClass, sourceSerializerMap);
		requestEventSerializer=new  NettingTradeRequestSerializer(new String[] { "nettingTradeRequest", "ntr" }, null, new SerializerMap());
	}

	@Override
	protected Serializer getSerializer() {
		return requestEventSerializer;
	}
}
