package com.galtaren.finance.trade.calculator.fpml.schema;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * FpML tradeId: a text value with its coding scheme.
 */
@XmlType(name = "TradeId")
public class TradeId extends Scheme {

    /**
     * Written as the tradeIdScheme attribute beside the trade id text.
     */
    @XmlAttribute(name = "tradeIdScheme")
    protected String tradeIdScheme;

    public void setTradeIdScheme(String value) {
        this.tradeIdScheme = value;
    }
}
