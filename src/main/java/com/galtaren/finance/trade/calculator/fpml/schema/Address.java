package com.galtaren.finance.trade.calculator.fpml.schema;

import javax.xml.bind.annotation.XmlType;

/**
 * FpML postal address.
 */
@XmlType(name = "Address", propOrder = {"streetAddress", "country", "postalCode"})
public class Address {

    // Fields are written in propOrder sequence: street, country, then postal code; a null one is
    // left out.
    protected StreetAddress streetAddress;
    protected CountryCode country;
    protected String postalCode;

    public void setStreetAddress(StreetAddress value) {
        this.streetAddress = value;
    }

    public void setCountry(CountryCode value) {
        this.country = value;
    }

    public void setPostalCode(String value) {
        this.postalCode = value;
    }
}
