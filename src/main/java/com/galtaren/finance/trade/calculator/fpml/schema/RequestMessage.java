package com.galtaren.finance.trade.calculator.fpml.schema;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Base of the FpML request messages: the fpml version, the header, the correction and correlation
 * details, the parties the message is sent on behalf of, the event, the trade and the parties.
 */
@XmlType(name = "RequestMessage", propOrder = {"header", "isCorrection", "correlationId", "sequenceNumber", "onBehalfOf", "originatingEvent", "trade", "party"})
public abstract class RequestMessage {

    // Written as an attribute on the root element. It is not part of the element order in
    // propOrder.
    @XmlAttribute(name = "fpmlVersion")
    protected String fpmlVersion;
    // The propOrder above fixes the element order from header through party, and a subclass's own
    // fields are written after these.
    protected RequestMessageHeader header;
    protected Boolean isCorrection;
    protected CorrelationId correlationId;
    // BigInteger places no upper bound on the sequence number.
    protected BigInteger sequenceNumber;
    // Each entry's reference must match the id of a party in the party list below.
    protected List<OnBehalfOf> onBehalfOf;
    protected OriginatingEvent originatingEvent;
    protected Trade trade;
    protected List<Party> party;

    public void setFpmlVersion(String value) {
        this.fpmlVersion = value;
    }

    public void setHeader(RequestMessageHeader value) {
        this.header = value;
    }

    public void setIsCorrection(Boolean value) {
        this.isCorrection = value;
    }

    public void setCorrelationId(CorrelationId value) {
        this.correlationId = value;
    }

    public void setSequenceNumber(BigInteger value) {
        this.sequenceNumber = value;
    }

    // Created on the first call, so callers never get null.
    public List<OnBehalfOf> getOnBehalfOf() {
        if (onBehalfOf == null) {
            onBehalfOf = new ArrayList<OnBehalfOf>();
        }
        return onBehalfOf;
    }

    public void setOriginatingEvent(OriginatingEvent value) {
        this.originatingEvent = value;
    }

    public void setTrade(Trade value) {
        this.trade = value;
    }

    // Created on the first call. The party ids added here are the targets of every PartyReference
    // in the message.
    public List<Party> getParty() {
        if (party == null) {
            party = new ArrayList<Party>();
        }
        return party;
    }
}
