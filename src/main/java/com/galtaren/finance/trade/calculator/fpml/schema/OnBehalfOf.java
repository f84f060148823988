package com.galtaren.finance.trade.calculator.fpml.schema;

import javax.xml.bind.annotation.XmlType;

/**
 * FpML onBehalfOf: the party a message is sent on behalf of.
 */
@XmlType(name = "OnBehalfOf", propOrder = {"partyReference"})
public class OnBehalfOf {

    // Written as an href to the @XmlID of the party object this reference holds.
    protected PartyReference partyReference;

    public void setPartyReference(PartyReference value) {
        this.partyReference = value;
    }
}
