package com.galtaren.finance.trade.calculator.fpml.schema;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * FpML rateSourcePage: a text value with its coding scheme.
 */
@XmlType(name = "RateSourcePage")
public class RateSourcePage extends Scheme {

    /**
     * Written as the rateSourcePageScheme attribute beside the page text.
     */
    @XmlAttribute(name = "rateSourcePageScheme")
    protected String rateSourcePageScheme;

    public void setRateSourcePageScheme(String value) {
        this.rateSourcePageScheme = value;
    }
}
