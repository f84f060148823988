/*
 * Handles a property of sourceClass that refers to a CptyTrade, fixing CptyTrade and CptyTradeC as
 * the target types and carrying the trade's objectID as a long.
 */
package com.galtaren.serialize;

import com.galtaren.finance.trade.CptyTrade;
import com.galtaren.finance.trade.CptyTradeC;

import org.codehaus.jackson.JsonParser;

public class CptyTradeReferenceSerializer extends EntityReferenceSerializer {	

	public NumberSerializer OBJECTID = new NumberSerializer (new String[] {"objectID", "id"},
			CptyTradeC.class,
			serializerMap,
			JsonParser.NumberType.LONG);			

	public CptyTradeReferenceSerializer(String[] attributeNames,
			Class<? extends Object> sourceClass, SerializerMap serializerMap) {
		super(attributeNames, sourceClass,  CptyTrade.class, CptyTradeC.class, serializerMap);	
	}


	/**
	 * Deserialized references are always built as CptyTradeC.
	 */
	@Override
	protected Object createNewInstance() {
		return new CptyTradeC();
	}

}
