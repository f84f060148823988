package com.galtaren.finance.trade.calculator.fpml.schema;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlType;

/**
 * FpML party trade identifier: a trade identifier of one party, with the trades it came from.
 */
@XmlType(name = "PartyTradeIdentifier", propOrder = {"partyReference", "originatingTradeId"})
public class PartyTradeIdentifier extends TradeIdentifier {

    // JAXB writes these two fields after the inherited issuer and trade ids, so each party's
    // reference follows its own ids.
    protected PartyReference partyReference;
    protected List<TradeIdentifier> originatingTradeId;

    public void setPartyReference(PartyReference value) {
        this.partyReference = value;
    }

    // Created on the first call, so callers never get null.
    public List<TradeIdentifier> getOriginatingTradeId() {
        if (originatingTradeId == null) {
            originatingTradeId = new ArrayList<TradeIdentifier>();
        }
        return originatingTradeId;
    }
}
