package com.galtaren.finance.trade.calculator.fpml.schema;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * FpML person of a party.
 */
@XmlType(name = "Person", propOrder = {"personId", "firstName", "surname", "country", "contactInfo"})
public class Person {

    // A plain attribute. Unlike Party.id it carries no @XmlID, so a PartyReference cannot point at
    // a person.
    @XmlAttribute(name = "id")
    protected String id;
    protected List<PersonId> personId;
    // The names are plain strings, written as given.
    protected String firstName;
    protected String surname;
    protected CountryCode country;
    protected ContactInformation contactInfo;

    public void setId(String value) {
        this.id = value;
    }

    // Created on the first call, so callers never get null.
    public List<PersonId> getPersonId() {
        if (personId == null) {
            personId = new ArrayList<PersonId>();
        }
        return personId;
    }

    public void setFirstName(String value) {
        this.firstName = value;
    }

    public void setSurname(String value) {
        this.surname = value;
    }

    public void setCountry(CountryCode value) {
        this.country = value;
    }

    public void setContactInfo(ContactInformation value) {
        this.contactInfo = value;
    }
}
