package com.galtaren.finance.trade.calculator.fpml.schema;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * FpML messageAddress: a text value with its coding scheme.
 */
@XmlType(name = "MessageAddress")
public class MessageAddress extends Scheme {

    /**
     * Coding scheme of the address value; a null scheme is not written out.
     */
    @XmlAttribute(name = "messageAddressScheme")
    protected String messageAddressScheme;

    public void setMessageAddressScheme(String value) {
        this.messageAddressScheme = value;
    }
}
