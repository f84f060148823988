/*
 * Maps an FX leg: its name, entity, trade leg classification by short name, the nested payment
 * through FXPaymentSerializer, USI strings and the maker's unfilled amount. Field serializers are
 * built against FXLegC after the super call, then the constructor generates getters and setters
 * from the caller's class to FXLegC.
 */
package com.galtaren.serialize;

import com.galtaren.finance.fx.FXLegC;
import com.galtaren.finance.trade.TradeLegClassification;
import com.galtaren.finance.trade.TradeLegClassificationC;

import org.codehaus.jackson.JsonParser;

public class FXLegSerializer extends BaseEntitySerializer {

    protected EntitySerializer ENTITY = new EntitySerializer(new String[] {  "Entity","E" }, serializerMap);
    
    protected StringSerializer NAME = new StringSerializer(
            new String[] { "name", "n" }, FXLegC.class, serializerMap);
    
	protected ShortnameSerializer TRADE_LEG_CLASSIFICATION = new ShortnameSerializer(
			new String[] { "tradeLegClassification", "tLClsf" }, FXLegC.class, TradeLegClassification.class,
			TradeLegClassificationC.class, serializerMap);    

	/**
	 * Nested payment parameters go through FXPaymentSerializer, which creates them with FXFactory.
	 */
	protected FXPaymentSerializer FXPAYMENT =  new FXPaymentSerializer(
			new String[]{ "fXPayment", "fxP" }, FXLegC.class, serializerMap);

	/**
	 * Both names are "USI", so this field has no shorter alias.
	 */
	protected StringSerializer USI = new StringSerializer(new String[] { 
			"USI", "USI" }, FXLegC.class, serializerMap);
	
	public StringSerializer USINamespace = new StringSerializer(new String[] { 
			"USINamespace", "USINS" }, FXLegC.class, serializerMap);
	
	public StringSerializer USIIdentifier = new StringSerializer(new String[] { 
			"USIIdentifier", "USIID" }, FXLegC.class, serializerMap);
	
	protected NumberSerializer MAKER_UNFILLED_AMT = new NumberSerializer(
			new String[] { "makerUnfilledAmount", "makerUnfilledAmt"}, FXLegC.class, serializerMap, JsonParser.NumberType.DOUBLE);    

	public FXLegSerializer(String[] attrs, Class c, SerializerMap map) {
		super(attrs, map);
        super.generateGetterAndSetter(c, FXLegC.class);
	}

	@Override
	protected Object createNewInstance() {
		return new FXLegC();
	}

}
