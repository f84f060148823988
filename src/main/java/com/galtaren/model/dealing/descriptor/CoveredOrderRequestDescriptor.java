/*
 * Extends the order request descriptor with a trading party that exists only in memory: the field
 * is transient and has no FieldSerializer annotation. reset clears the inherited order reference
 * first, then the party.
 */
package com.galtaren.model.dealing.descriptor;

import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.spaces.serialize.ClassSerializer;

@ClassSerializer(name = "cord")
public class CoveredOrderRequestDescriptor extends OrderRequestDescriptor {

    private transient TradingParty tradingParty;


    public TradingParty getTradingParty() {
        return tradingParty;
    }

    public void setTradingParty(TradingParty tradingParty) {
        this.tradingParty = tradingParty;
    }

    @Override
    public void reset()
    {
        super.reset();
        tradingParty = null;
    }
}
