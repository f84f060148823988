package com.galtaren.finance.trade.calculator.fpml.schema;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * FpML partyId: a text value with its coding scheme.
 */
@XmlType(name = "PartyId")
public class PartyId extends Scheme {

    /**
     * Written as the partyIdScheme attribute beside the id text. The test compares this string
     * exactly to find account ids.
     */
    @XmlAttribute(name = "partyIdScheme")
    protected String partyIdScheme;

    public void setPartyIdScheme(String value) {
        this.partyIdScheme = value;
    }

    public String getPartyIdScheme() {
        return partyIdScheme;
    }
}
