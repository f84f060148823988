package com.galtaren.finance.trade.calculator.fpml.schema;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlType;

/**
 * FpML party: its ids, name, country, organization type, contact, business units and persons.
 */
@XmlType(name = "Party", propOrder = {"partyId", "partyName", "country", "organizationType", "contactInfo", "businessUnit", "person"})
public class Party {

    // @XmlID makes this the key that PartyReference hrefs point to. A referenced party is written
    // out by this value.
    @XmlAttribute(name = "id")
    @XmlID
    protected String id;
    // The propOrder above fixes the element order, so a field added here must also be listed there
    // in schema order.
    protected List<PartyId> partyId;
    protected PartyName partyName;
    protected CountryCode country;
    protected OrganizationType organizationType;
    protected ContactInformation contactInfo;
    protected List<BusinessUnit> businessUnit;
    protected List<Person> person;

    public String getId() {
        return id;
    }

    public void setId(String value) {
        this.id = value;
    }

    // The list is created on the first call, so callers never get null and can add to the returned
    // list directly.
    public List<PartyId> getPartyId() {
        if (partyId == null) {
            partyId = new ArrayList<PartyId>();
        }
        return partyId;
    }

    public void setPartyName(PartyName value) {
        this.partyName = value;
    }

    public void setCountry(CountryCode value) {
        this.country = value;
    }

    public void setOrganizationType(OrganizationType value) {
        this.organizationType = value;
    }

    public void setContactInfo(ContactInformation value) {
        this.contactInfo = value;
    }

    // Created on the first call, like getPartyId.
    public List<BusinessUnit> getBusinessUnit() {
        if (businessUnit == null) {
            businessUnit = new ArrayList<BusinessUnit>();
        }
        return businessUnit;
    }

    // Created on the first call, like getPartyId.
    public List<Person> getPerson() {
        if (person == null) {
            person = new ArrayList<Person>();
        }
        return person;
    }
}
