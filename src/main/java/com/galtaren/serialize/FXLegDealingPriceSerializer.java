/*
 * Describes how an FX leg dealing price is mapped: one field serializer per property, each built
 * with a full name and a short name, the concrete FXLegDealingPriceC as its class, and the
 * inherited serializerMap. Java runs these field initializers after the super constructor call and
 * before the rest of the constructor body, so all of them exist by the time
 * generateGetterAndSetter is called for the FXLegDealingPrice type. New target objects come from
 * createNewInstance as plain FXLegDealingPriceC instances. Nested values go through their own
 * serializers: tenors, dates, currencies by short name, and the price element through
 * FXPriceElementSerializer.
 */
package com.galtaren.serialize;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyC;
import com.galtaren.finance.dealing.fx.FXLegDealingPrice;
import com.galtaren.finance.dealing.fx.FXLegDealingPriceC;
import com.galtaren.persistence.Entity;

import org.codehaus.jackson.JsonParser;

/**
 * Serializer for the FXLegDealingPrice
 */
@SuppressWarnings("unchecked")
public class FXLegDealingPriceSerializer extends BaseEntitySerializer implements Serializer
{
    /**
     * Class object handed to every field serializer below except ENTITY; instance initializers run
     * in textual order, so it must stay above them or they would read it as null.
     */
    private Class<FXLegDealingPriceC> C = FXLegDealingPriceC.class;

    protected StringSerializer NAME = new StringSerializer(
        new String[] { "name", "n" }, C, serializerMap);

    /**
     * Unlike the other fields it is public and takes no source class, only its names and the map.
     */
    public EntitySerializer ENTITY = new EntitySerializer(
        new String[] { "Entity", "E" }, serializerMap);

    /**
     * INT is used for mode, type and index codes such as this one, and for groupIndex and
     * TRIGGER_PRICE_TYPE below; amounts and rates use DOUBLE.
     */
    protected NumberSerializer BID_OFFER = new NumberSerializer(
            new String[] { "bidOfferMode", "bo" }, C, serializerMap,
            JsonParser.NumberType.INT);

    protected NumberSerializer ACCEPTED_BID_OFFER = new NumberSerializer(
            new String[] { "acceptedPriceBidOfferMode", "abo" }, C, serializerMap,
            JsonParser.NumberType.INT);

    protected TenorSerializer TENOR = new TenorSerializer(new String[] {
        "tenor", "t" }, C, serializerMap);
    
    /**
     * The short name is the compile-time constant "dCP"; the concatenation changes nothing at run
     * time.
     */
    protected StringSerializer DEALT_CURRENCY_PROPERTY = new StringSerializer(
            new String[] { "dealtCurrencyProperty", "dC"+"P" }, C, serializerMap);

    /**
     * Currencies are carried by short name, with Currency as the declared type and CurrencyC as
     * the concrete class; SETTLED_CURRENCY below does the same.
     */
    protected ShortnameSerializer DEALT_CURRENCY = new ShortnameSerializer(
            new String[] { "dealtCurrency", "dltC" }, C, Currency.class, CurrencyC.class,
            serializerMap);

    protected ShortnameSerializer SETTLED_CURRENCY = new ShortnameSerializer(
            new String[] { "settledCurrency", "stldC" }, C,  Currency.class, CurrencyC.class,
            serializerMap);

    /**
     * Dealt, settled and filled amounts use DOUBLE, so fractional amounts are read as floating
     * point rather than truncated to an integer type.
     */
    protected NumberSerializer DEALT_AMOUNT = new NumberSerializer(
            new String[] { "dealtAmount", "dltA"}, C, serializerMap,
            JsonParser.NumberType.DOUBLE);

    protected NumberSerializer SETTLED_AMOUNT = new NumberSerializer(
            new String[] { "settledAmount", "stldA" }, C, serializerMap,
            JsonParser.NumberType.DOUBLE);
    
    protected NumberSerializer FILLED_AMOUNT = new NumberSerializer(
            new String[] { "filledAmount", "fldA" }, C, serializerMap,
            JsonParser.NumberType.DOUBLE);

    protected NumberSerializer EXECUTION_TYPE = new NumberSerializer(
    		new String[] { "executionType", "xT" }, C, serializerMap,
    				JsonParser.NumberType.INT);

    protected DateSerializer VALUE_DATE = new DateSerializer(new String[] {
        "valueDate", "vD" }, C, serializerMap);

    /**
     * Hands the nested price element to FXPriceElementSerializer, which in turn holds an
     * FXPriceSerializer for the FXPrice inside it.
     */
    protected FXPriceElementSerializer FX_PRICE_ELEMENT = new FXPriceElementSerializer(
        new String[] { "fXPriceElement", "fxPE" }, C,
        serializerMap);

    protected NumberSerializer AVERAGE_RATE = new NumberSerializer(
            new String[] { "averageRate", "aR"}, C,
            serializerMap, JsonParser.NumberType.DOUBLE);

    protected NumberSerializer PRICE_IMPROVEMENT = new NumberSerializer(
            new String[] { "priceImprovement", "pI"},  C,
            serializerMap, JsonParser.NumberType.DOUBLE);

    /**
     * The full name passed here is "bestMarketPrice" although the field is called
     * BEST_MARKET_RATE; the string, not the Java field name, is what the serializer receives.
     */
    protected NumberSerializer BEST_MARKET_RATE = new NumberSerializer(
            new String[] { "bestMarketPrice", "bmP"}, C,
            serializerMap, JsonParser.NumberType.DOUBLE);

    protected NumberSerializer STOP_PRICE = new NumberSerializer(
            new String[] { "stopPrice", "sP" }, C,
            serializerMap, JsonParser.NumberType.DOUBLE);

    protected BooleanSerializer STOP_LOSS_TRIGGERED = new BooleanSerializer(
            new String[] { "stopLossTriggered", "slT" }, C, serializerMap);

    protected NumberSerializer groupIndex = new NumberSerializer(
            new String[] { "groupIndex", "gI" }, C, serializerMap,
            JsonParser.NumberType.INT);

    protected NumberSerializer TRIGGER_PRICE_TYPE = new NumberSerializer(
            new String[] { "triggerPriceType", "trTyp" },  C,
            serializerMap, JsonParser.NumberType.INT);

    protected NumberSerializer MAX_SHOW_AMTOUNT = new NumberSerializer(
            new String[] { "maxShowAmount", "maxA" }, C,
            serializerMap, JsonParser.NumberType.DOUBLE);
    
    protected NumberSerializer MINIMUM_DEALT_AMTOUNT = new NumberSerializer(
            new String[] { "minDealtAmount", "minA" }, C,
            serializerMap, JsonParser.NumberType.DOUBLE);

    protected NumberSerializer MARKET_RANGE = new NumberSerializer(
            new String[] { "marketRange", "mR" }, C,
            serializerMap, JsonParser.NumberType.DOUBLE);

    protected NumberSerializer STOP_LOSS_INITIAL_TRIGGER_RATE = new NumberSerializer(
            new String[] { "stopLossInitialTriggerRate", "slitR" }, C,
            serializerMap, JsonParser.NumberType.DOUBLE);

    protected NumberSerializer STOP_LOSS_TRIGGER_RATE = new NumberSerializer(
            new String[] { "stopLossTriggerRate", "sltR"}, C,
            serializerMap, JsonParser.NumberType.DOUBLE);
    
    protected NumberSerializer STOP_LOSS_TRIGGER_POINTS = new NumberSerializer(
            new String[] { "stopLossTriggerPoints", "sltPt" }, C,
            serializerMap, JsonParser.NumberType.DOUBLE);
    
    protected NumberSerializer ACCEPTED_DEALT_CURRENCY_AMOUNT = new NumberSerializer(
            new String[] { "acceptedDealtCurrencyAmount", "adca" }, C,
            serializerMap, JsonParser.NumberType.DOUBLE);
    
    protected NumberSerializer ACCEPTED_SETTLED_CURRENCY_AMOUNT = new NumberSerializer(
            new String[] { "acceptedSettledCurrencyAmount", "asca" }, C,
            serializerMap, JsonParser.NumberType.DOUBLE);

    protected NumberSerializer VERIFIED_DEALT_CURRENCY_AMOUNT = new NumberSerializer(
            new String[] { "verifiedDealtCurrencyAmount", "vdca" }, C,
            serializerMap, JsonParser.NumberType.DOUBLE);

    protected NumberSerializer VERIFIED_SETTLED_CURRENCY_AMOUNT = new NumberSerializer(
            new String[] { "verifiedSettledCurrencyAmount", "vsca" }, C,
            serializerMap, JsonParser.NumberType.DOUBLE);

    protected NumberSerializer ORIGNAL_ORDER_AMOUNT = new NumberSerializer(
            new String[] { "originalOrderAmount", "ooa" }, C,
            serializerMap, JsonParser.NumberType.DOUBLE);

    protected NumberSerializer ORIGNAL_ORDER_RATE = new NumberSerializer(
            new String[] { "originalOrderRate", "oor"}, C,
            serializerMap, JsonParser.NumberType.DOUBLE);
    
    protected NumberSerializer TOB_BIDRATE_TERMINAL_STATE = new NumberSerializer(
            new String[] { "TOBBidRateAtTerminalState", "tbr"}, C,
            serializerMap, JsonParser.NumberType.DOUBLE);
    
    protected NumberSerializer TOB_OFFERRATE_TERMINAL_STATE = new NumberSerializer(
            new String[] { "TOBOfferRateAtTerminalState", "tor"}, C,
            serializerMap, JsonParser.NumberType.DOUBLE);
    
    /**
     * FIXING_DATE and FIXING_TENOR use the same "fD" and "fT" short names that FXPaymentSerializer
     * uses for its fixing fields.
     */
    protected DateSerializer FIXING_DATE = new DateSerializer(
    		new String[]{"fixingDate", "fD"}, C, serializerMap);
    
    protected TenorSerializer FIXING_TENOR = new TenorSerializer(
    		new String[]{"fixingTenor", "fT"}, C, serializerMap);
 
    
    /**
     * Both entries of the name array are the full name, so this field and ORIGINALMINFILLAMOUNT
     * have no shorter alias.
     */
    protected NumberSerializer ORIGINALMAXSHOWAMOUNT = new NumberSerializer(
    		new String[]{"originalMaxShowAmount", "originalMaxShowAmount"}, C, serializerMap,
    		JsonParser.NumberType.DOUBLE);
    
    protected NumberSerializer ORIGINALMINFILLAMOUNT = new NumberSerializer(
    		new String[]{"originalMinFillAmount", "originalMinFillAmount"}, C, serializerMap,
    		JsonParser.NumberType.DOUBLE);
    
    /**
     * Instantiates a new FX leg dealing price serializer. 
     * 
     * @param dbAttributeNames
     * @param sourceClass
     * @param sourceSerializerMap
     */
    public FXLegDealingPriceSerializer(String[] dbAttributeNames, Class<? extends Entity> sourceClass, SerializerMap sourceSerializerMap)
    {
		// Must come first; the field initializers above run only after this call returns.
		super(dbAttributeNames, sourceSerializerMap);
		// Receives the caller's source class and the FXLegDealingPrice interface, while the field
		// serializers were given the concrete FXLegDealingPriceC.
		super.generateGetterAndSetter(sourceClass, FXLegDealingPrice.class);
        
    }
    
    @Override
    protected Object createNewInstance()
    {
       	// Each call returns a new, separate FXLegDealingPriceC.
       	return new FXLegDealingPriceC();
    }
}
