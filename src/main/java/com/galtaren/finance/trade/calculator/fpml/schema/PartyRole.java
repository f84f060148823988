package com.galtaren.finance.trade.calculator.fpml.schema;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * FpML partyRole: a text value with its coding scheme.
 */
@XmlType(name = "PartyRole")
public class PartyRole extends Scheme {

    /**
     * Written as the partyRoleScheme attribute beside the role text held in Scheme.value.
     */
    @XmlAttribute(name = "partyRoleScheme")
    protected String partyRoleScheme;

    public void setPartyRoleScheme(String value) {
        this.partyRoleScheme = value;
    }
}
