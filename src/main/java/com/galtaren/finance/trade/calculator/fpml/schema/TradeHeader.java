package com.galtaren.finance.trade.calculator.fpml.schema;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlType;

/**
 * FpML trade header: the trade identifiers and information of each party, the trade and cleared
 * dates.
 */
@XmlType(name = "TradeHeader", propOrder = {"partyTradeIdentifier", "partyTradeInformation", "tradeDate", "clearedDate"})
public class TradeHeader {

    // There is one identifier entry and one information entry per party, each holding its own
    // party reference.
    protected List<PartyTradeIdentifier> partyTradeIdentifier;
    protected List<PartyTradeInformation> partyTradeInformation;
    // The trade and cleared dates are independent, and either one may stay null and be left out.
    protected IdentifiedDate tradeDate;
    protected IdentifiedDate clearedDate;

    // Created on the first call, so callers never get null.
    public List<PartyTradeIdentifier> getPartyTradeIdentifier() {
        if (partyTradeIdentifier == null) {
            partyTradeIdentifier = new ArrayList<PartyTradeIdentifier>();
        }
        return partyTradeIdentifier;
    }

    // Created on the first call, like getPartyTradeIdentifier.
    public List<PartyTradeInformation> getPartyTradeInformation() {
        if (partyTradeInformation == null) {
            partyTradeInformation = new ArrayList<PartyTradeInformation>();
        }
        return partyTradeInformation;
    }

    public void setTradeDate(IdentifiedDate value) {
        this.tradeDate = value;
    }

    public void setClearedDate(IdentifiedDate value) {
        this.clearedDate = value;
    }
}
