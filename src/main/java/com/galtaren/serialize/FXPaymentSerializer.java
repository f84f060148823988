/*
 * Maps FX payment parameters: two currencies by short name with their amounts, value, spot and
 * fixing dates, tenors, buy and dealt flags, accepted price and points, and three nested rates.
 * Each field serializer uses FXPaymentParameters as its class and the inherited serializerMap; the
 * constructor then generates getters and setters from the caller's class to FXPaymentParameters.
 * New instances come from FXFactory rather than a constructor.
 */
package com.galtaren.serialize;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyC;
import com.galtaren.finance.fx.FXFactory;
import com.galtaren.finance.fx.FXPaymentParameters;

import org.codehaus.jackson.JsonParser;

@SuppressWarnings("unchecked")
public class FXPaymentSerializer extends BaseEntitySerializer {

    /**
     * Declared ahead of the field serializers because instance initializers run in textual order;
     * placed below them, it would still be null when they read it.
     */
    private Class<FXPaymentParameters> C = FXPaymentParameters.class;

    protected FXRateSerializer fxRate = new FXRateSerializer(
            new String[] {"fXRate",  "fXR" }, C, serializerMap);

    /**
     * Typed as FXRateSerializer but built as FXMidRateSerializer, so its createNewInstance returns
     * FXMidRateC instead of FXRateC.
     */
    protected FXRateSerializer fxMidRate = new FXMidRateSerializer(
    		new String[] {"fXMidRate",  "fXMR" }, C, serializerMap);
    
    protected FXCoverRateSerializer fxCoverRate = new FXCoverRateSerializer(
    		new String[] {"fXCoverRate",  "fXCR" }, C, serializerMap);

    protected ShortnameSerializer currency1 = new ShortnameSerializer(
            new String[] {"currency1", "c1"}, C, Currency.class, CurrencyC.class, serializerMap);

    protected ShortnameSerializer currency2 = new ShortnameSerializer(
            new String[] {"currency2", "c2"}, C, Currency.class, CurrencyC.class, serializerMap);

    protected NumberSerializer currency1Amount = new NumberSerializer(
            new String[] {"currency1Amount", "c1A" }, C, serializerMap,  
            JsonParser.NumberType.DOUBLE);
    
    protected NumberSerializer currency2Amount = new NumberSerializer(
            new String[] {"currency2Amount", "c2A" }, C, serializerMap,  
            JsonParser.NumberType.DOUBLE);

    protected DateSerializer VALUE_DATE = new DateSerializer(new String[] {
            "valueDate", "vD" }, C, serializerMap);
    
    protected DateSerializer SPOT_DATE = new DateSerializer(new String[] {
            "spotDate", "sD" }, C, serializerMap);
    
    protected DateSerializer FIXING_DATE = new DateSerializer(new String[] {
            "fixingDate", "fD" }, C, serializerMap);
    
    /**
     * The concatenations yield the constant short names "bc1" here and "dc1" below.
     */
    protected BooleanSerializer buyingCurrency1 = new BooleanSerializer(
            new String[] {"buyingCurrency1", "b"+"c1" }, C, serializerMap);

    protected BooleanSerializer dealtCurrency1 = new BooleanSerializer(
            new String[] {"dealtCurrency1", "d"+"c1"}, C, serializerMap);

    protected TenorSerializer TENOR = new TenorSerializer(new String[] {
            "tenor", "t" }, C, serializerMap);

    protected TenorSerializer FIXING_TENOR = new TenorSerializer(new String[] {
            "fixingTenor", "fT" }, C, serializerMap);

    
    protected NumberSerializer acceptedProviderPrice = new NumberSerializer(
            new String[] { "acceptedProviderPrice", "app" }, C, serializerMap,
            JsonParser.NumberType.DOUBLE);
    
    protected NumberSerializer acceptedForwardPoints = new NumberSerializer(
            new String[] { "acceptedForwardPoints", "afp" }, C, serializerMap,
            JsonParser.NumberType.DOUBLE);
    
    /**
     * Instantiates a new FX payment serializer.
     * 
     * @param dbAttributeNames Attribute names 
     * @param c Source class holding the FX payment parameters
     * @param m the serializer map
     */
    public FXPaymentSerializer(String[] dbAttributeNames, Class c, SerializerMap m)
    {
        super(dbAttributeNames, m);
        
        // The parameter c is a raw Class, so any class may be passed as the source; the target
        // type is fixed to FXPaymentParameters.
        super.generateGetterAndSetter(c, FXPaymentParameters.class);
    }    
    
    @Override
    protected Object createNewInstance()
    {
        // Built by FXFactory.newFXPaymentParameters rather than a concrete class's constructor,
        // unlike the sibling serializers.
        return FXFactory.newFXPaymentParameters();
    }    
}
