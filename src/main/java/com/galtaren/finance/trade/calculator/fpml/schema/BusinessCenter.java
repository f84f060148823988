package com.galtaren.finance.trade.calculator.fpml.schema;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlType;

/**
 * A business centre code; its id lets other elements refer to it.
 */
@XmlType(name = "BusinessCenter")
public class BusinessCenter extends Scheme {

    @XmlAttribute(name = "businessCenterScheme")
    protected String businessCenterScheme;

    public void setBusinessCenterScheme(String value) {
        this.businessCenterScheme = value;
    }

    @XmlAttribute(name = "id")
    @XmlID
    protected String id;

    public void setId(String value) {
        this.id = value;
    }
}
