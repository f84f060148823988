/*
 * Maps an FX rate: base and variable currency by short name, the rate, spot rate, spot points and
 * forward points as doubles, and the rate convention by short name. Field serializers use FXRateC
 * as their class; the constructor then generates getters and setters from the caller's class to
 * the FXRate interface. FXMidRateSerializer extends it, inheriting these fields and overriding
 * only createNewInstance.
 */
package com.galtaren.serialize;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyC;
import com.galtaren.finance.fx.FXRate;
import com.galtaren.finance.fx.FXRateC;
import com.galtaren.finance.fx.FXRateConvention;
import com.galtaren.finance.fx.FXRateConventionC;

import org.codehaus.jackson.JsonParser;

/**
 * Serializer for the FXRate
 */
@SuppressWarnings("unchecked")
public class FXRateSerializer extends BaseEntitySerializer implements Serializer {

    /**
     * These fields are public and use one-letter short names, "b" and "v" here and "r" for the
     * rate.
     */
    public ShortnameSerializer BASE_CURRENCY = new ShortnameSerializer(
            new String[] { "baseCurrency", "b" }, FXRateC.class, Currency.class,
            CurrencyC.class, serializerMap);

    public ShortnameSerializer VARIABLE_CURRENCY = new ShortnameSerializer(
            new String[] { "variableCurrency", "v" }, FXRateC.class, Currency.class,
            CurrencyC.class, serializerMap);

    public NumberSerializer RATE = new NumberSerializer(
            new String[] { "rate", "r" }, FXRateC.class, serializerMap,
            JsonParser.NumberType.DOUBLE);

    public NumberSerializer SPOT_RATE = new NumberSerializer(
                new String[] { "spotRate", "sr" }, FXRateC.class, serializerMap,
                JsonParser.NumberType.DOUBLE);
    
    public NumberSerializer SPOT_POINTS = new NumberSerializer(
                new String[] { "spotPoints", "sp" }, FXRateC.class, serializerMap,
                JsonParser.NumberType.DOUBLE);
     
    public NumberSerializer FWD_POINTS = new NumberSerializer(
            new String[] { "forwardPoints", "fp" }, FXRateC.class, serializerMap,
            JsonParser.NumberType.DOUBLE);

    /**
     * The convention is carried by short name, with FXRateConvention as the declared type and
     * FXRateConventionC as the concrete class.
     */
    public ShortnameSerializer FX_RATE_CONVENTION = new ShortnameSerializer(
            new String[] { "fXRateConvention", "fxRC" }, FXRateC.class, 
            FXRateConvention.class, FXRateConventionC.class,
            serializerMap);

    /**
     * Instantiates a new FX rate serializer.
     * 
     * @param attributeNames
     * @param sourceClass
     * @param sourceSerializerMap
     */
    public FXRateSerializer(String[] attributeNames, Class<? extends Object> sourceClass, SerializerMap sourceSerializerMap)
    {
        super(attributeNames, sourceSerializerMap);
        super.generateGetterAndSetter(sourceClass, FXRate.class);
    }

    @Override
    protected Object createNewInstance() {
        // Subclasses replace this; FXMidRateSerializer returns FXMidRateC instead.
        return new FXRateC();
    }

}
