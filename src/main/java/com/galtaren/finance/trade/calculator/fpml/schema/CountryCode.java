package com.galtaren.finance.trade.calculator.fpml.schema;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * FpML countryCode: a text value with its coding scheme.
 */
@XmlType(name = "CountryCode")
public class CountryCode extends Scheme {

    /**
     * The coding scheme of the country value; left out of the output when null.
     */
    @XmlAttribute(name = "countryScheme")
    protected String countryScheme;

    public void setCountryScheme(String value) {
        this.countryScheme = value;
    }
}
