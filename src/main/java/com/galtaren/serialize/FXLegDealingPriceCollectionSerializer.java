/*
 * Serializes a collection of FX leg dealing prices, supplying one FXLegDealingPriceSerializer
 * named "fxLegDealingPrice" or "fxLDP", built with a null source class and its own SerializerMap
 * and returned through getSerializer.
 */
package com.galtaren.serialize;

import com.galtaren.persistence.Entity;

public class FXLegDealingPriceCollectionSerializer extends EntityCollectionSerializer {


  public FXLegDealingPriceCollectionSerializer(String[] attributeNames, Class<? extends Entity> sourceClass, SerializerMap serializerMap) {
    super(attributeNames, sourceClass, serializerMap);
  }

  FXLegDealingPriceSerializer fxLegDealingPriceSerializer = new FXLegDealingPriceSerializer(new String[]{"fxLegDealingPrice", "fxLDP"}, null, new SerializerMap());

  @Override
  protected Serializer getSerializer() {
    return fxLegDealingPriceSerializer;
  }
}
