/*
 * Handles an FXCoverRate property: the common entity fields, the cover FX rate, the market FX rate
 * and the spreads string, with createNewInstance supplying a new FXCoverRateC.
 */
package com.galtaren.serialize;

import com.galtaren.finance.fx.FXCoverRate;
import com.galtaren.finance.fx.FXCoverRateC;

public class FXCoverRateSerializer extends BaseEntitySerializer implements Serializer  {
  /**
   * Source class for both FXRateSerializer fields; spreads binds to the concrete FXCoverRateC
   * instead.
   */
  private Class<FXCoverRate> C=FXCoverRate.class;
  protected EntitySerializer ENTITY = new EntitySerializer(new String[]{"Entity", "E"}, serializerMap);
  protected FXRateSerializer fxRate = new FXRateSerializer(new String[] {"fXRate","fXR"},C,serializerMap);
  protected StringSerializer spreads = new StringSerializer(new String[] {"spreads","sprd"},FXCoverRateC.class,serializerMap);
  protected FXRateSerializer MARKET_RATE = new FXRateSerializer(new String[]{"marketFxRate", "mfXR"}, C, serializerMap);
  
  public FXCoverRateSerializer(String[] attributeNames, Class<? extends Object> sourceClass, SerializerMap serializerMap){
    super(attributeNames, serializerMap);
    // Caches the accessors for an FXCoverRate-typed property of sourceClass.
    super.generateGetterAndSetter(sourceClass, FXCoverRate.class);
  }
  protected Object createNewInstance() {
    return new FXCoverRateC();
  }
 

}
