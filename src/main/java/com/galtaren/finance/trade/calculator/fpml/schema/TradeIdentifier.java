package com.galtaren.finance.trade.calculator.fpml.schema;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

/**
 * FpML trade identifier: the issuer and its trade ids.
 */
@XmlType(name = "TradeIdentifier", propOrder = {"issuer", "tradeIdOrVersionedTradeId"})
public class TradeIdentifier {

    protected IssuerId issuer;
    // Only tradeId is mapped, so every entry in this Object list must be a TradeId for it to be
    // written.
    @XmlElements({@XmlElement(name = "tradeId", type = TradeId.class)})
    protected List<Object> tradeIdOrVersionedTradeId;

    public void setIssuer(IssuerId value) {
        this.issuer = value;
    }

    // Created on the first call, so callers never get null.
    public List<Object> getTradeIdOrVersionedTradeId() {
        if (tradeIdOrVersionedTradeId == null) {
            tradeIdOrVersionedTradeId = new ArrayList<Object>();
        }
        return tradeIdOrVersionedTradeId;
    }

    /**
     * Sets the first trade id, replacing the one already there.
     */
    public void setTradeId(TradeId value) {
        // Only index 0 is replaced and later ids are kept. On an empty list the id is appended,
        // because set(0) would throw there.
        List<Object> tradeIds = getTradeIdOrVersionedTradeId();
        if (tradeIds.isEmpty()) {
            tradeIds.add(value);
        } else {
            tradeIds.set(0, value);
        }
    }
}
