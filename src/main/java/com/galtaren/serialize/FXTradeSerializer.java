/*
 * Sets up a trade serializer that picks a TradeSerializer by the runtime class of an FX trade,
 * with one entry each for swaps, single-leg trades and SSP trades, registered through
 * addSerializer. Both constructors first bind the getter and setter to a Trade-typed property of
 * the source class. They then register the same three entries, each tagged with its FXTradeType.
 */
package com.galtaren.serialize;

import com.galtaren.finance.fx.FXSSPTradeC;
import com.galtaren.finance.fx.FXSingleLegC;
import com.galtaren.finance.fx.FXSwapC;
import com.galtaren.finance.trade.Trade;

public class FXTradeSerializer extends ParentEntitySerializer {

	public FXTradeSerializer(String[] attributeNames, Class sourceClass, SerializerMap sourceSerializerMap) {
		super(attributeNames, sourceSerializerMap);
		super.generateGetterAndSetter(sourceClass, Trade.class);
		super.addSerializer(FXSwapC.class, new TradeSerializer(new String[] { "fwSwap", "fxSwp" }, null, serializerMap, TradeSerializer.FXTradeType.Swap));
		super.addSerializer(FXSingleLegC.class, new TradeSerializer(new String[] { "fxSingleLeg", "fxSL" }, null, serializerMap, TradeSerializer.FXTradeType.SingleLeg));
		super.addSerializer(FXSSPTradeC.class, new TradeSerializer(new String[] { "fxSSP", "sSP" }, null, serializerMap, TradeSerializer.FXTradeType.SSP));
	}	
	
	/**
	 * Makes the same three registrations as the first constructor, but each TradeSerializer also
	 * receives the given serialization type.
	 */
	public FXTradeSerializer(String[] attributeNames, Class sourceClass, SerializerMap sourceSerializerMap, TradeSerializer.TradeSerializationType tradeSerializationType) {
		super(attributeNames, sourceSerializerMap);
		super.generateGetterAndSetter(sourceClass, Trade.class);
		super.addSerializer(FXSwapC.class, new TradeSerializer(new String[] { "fwSwap", "fxSwp" }, null, serializerMap, TradeSerializer.FXTradeType.Swap, tradeSerializationType));
		super.addSerializer(FXSingleLegC.class, new TradeSerializer(new String[] { "fxSingleLeg", "fxSL" }, null, serializerMap, TradeSerializer.FXTradeType.SingleLeg, tradeSerializationType));
		super.addSerializer(FXSSPTradeC.class, new TradeSerializer(new String[] { "fxSSP", "sSP" }, null, serializerMap, TradeSerializer.FXTradeType.SSP, tradeSerializationType));		
	}
}
