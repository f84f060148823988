package com.galtaren.finance.trade.calculator.fpml.schema;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * FpML issuerId: a text value with its coding scheme.
 */
@XmlType(name = "IssuerId")
public class IssuerId extends Scheme {

    /**
     * Coding scheme of the issuer id; null leaves the attribute out.
     */
    @XmlAttribute(name = "issuerIdScheme")
    protected String issuerIdScheme;

    public void setIssuerIdScheme(String value) {
        this.issuerIdScheme = value;
    }
}
