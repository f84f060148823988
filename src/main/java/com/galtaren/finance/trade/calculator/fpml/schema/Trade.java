package com.galtaren.finance.trade.calculator.fpml.schema;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlType;

/**
 * FpML trade: its header, its product (fxSingleLeg or fxSwap) and the brokers.
 */
@XmlType(name = "Trade", propOrder = {"tradeHeader", "product", "brokerPartyReference"})
public class Trade {

    protected TradeHeader tradeHeader;
    @XmlElementRefs({
        @XmlElementRef(name = "fxSingleLeg", namespace = "http://www.fpml.org/FpML-5/recordkeeping", type = JAXBElement.class),
        @XmlElementRef(name = "fxSwap", namespace = "http://www.fpml.org/FpML-5/recordkeeping", type = JAXBElement.class)})
    protected JAXBElement<? extends Product> product;
    protected List<PartyReference> brokerPartyReference;

    public void setTradeHeader(TradeHeader value) {
        this.tradeHeader = value;
    }

    public void setProduct(JAXBElement<? extends Product> value) {
        this.product = value;
    }

    public List<PartyReference> getBrokerPartyReference() {
        if (brokerPartyReference == null) {
            brokerPartyReference = new ArrayList<PartyReference>();
        }
        return brokerPartyReference;
    }
}
