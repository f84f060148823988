/*
 * Maps a reference to a trade between JSON and a TradeC. It hands the trade interface and its
 * concrete class to the shared entity-reference logic, and names the transaction id field in a
 * long and a short form.
 */
package com.galtaren.serialize;

import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.TradeC;

public class TradeReferenceSerializer extends EntityReferenceSerializer {
    /**
     * This field initializer runs after the parent constructor returns, so it registers with the
     * inherited serializerMap.
     */
    public StringSerializer TRANSACTION_ID = new StringSerializer(
            new String[] { "transactionID", "txID" }, TradeC.class,
            serializerMap);

    public TradeReferenceSerializer(
            String[] attributeNames,
            Class<? extends Object> sourceClass,
            SerializerMap sourceSerializerMap
            ) {
        super(
                attributeNames, 
                sourceClass, 
                Trade.class, 
                TradeC.class, 
                sourceSerializerMap
                );
    }
    
    /**
     * New instances are always TradeC, the same concrete class given to the parent constructor.
     */
    protected Object createNewInstance() {
        return new TradeC();
    }
}
