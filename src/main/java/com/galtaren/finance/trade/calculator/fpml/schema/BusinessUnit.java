package com.galtaren.finance.trade.calculator.fpml.schema;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * FpML business unit of a party.
 */
@XmlType(name = "BusinessUnit", propOrder = {"businessUnitId", "country"})
public class BusinessUnit {

    // A plain attribute without @XmlID, unlike BusinessCenter, so references by id do not resolve
    // to this unit.
    @XmlAttribute(name = "id")
    protected String id;
    protected Unit businessUnitId;
    protected CountryCode country;

    public void setId(String value) {
        this.id = value;
    }

    public void setBusinessUnitId(Unit value) {
        this.businessUnitId = value;
    }

    public void setCountry(CountryCode value) {
        this.country = value;
    }
}
