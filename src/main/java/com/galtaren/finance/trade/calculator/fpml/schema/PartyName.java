package com.galtaren.finance.trade.calculator.fpml.schema;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * FpML partyName: a text value with its coding scheme.
 */
@XmlType(name = "PartyName")
public class PartyName extends Scheme {

    /**
     * Written as the partyNameScheme attribute beside the name text held in Scheme.value.
     */
    @XmlAttribute(name = "partyNameScheme")
    protected String partyNameScheme;

    public void setPartyNameScheme(String value) {
        this.partyNameScheme = value;
    }
}
