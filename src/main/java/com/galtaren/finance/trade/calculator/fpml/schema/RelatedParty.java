package com.galtaren.finance.trade.calculator.fpml.schema;

import javax.xml.bind.annotation.XmlType;

/**
 * FpML related party: a party of the message in a role.
 */
@XmlType(name = "RelatedParty", propOrder = {"partyReference", "role"})
public class RelatedParty {

    // The reference is written as an href, so it must match the id of a party in the same message.
    protected PartyReference partyReference;
    protected PartyRole role;

    public void setPartyReference(PartyReference value) {
        this.partyReference = value;
    }

    public void setRole(PartyRole value) {
        this.role = value;
    }
}
