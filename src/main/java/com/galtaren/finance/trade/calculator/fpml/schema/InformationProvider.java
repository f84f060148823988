package com.galtaren.finance.trade.calculator.fpml.schema;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * FpML informationProvider: a text value with its coding scheme.
 */
@XmlType(name = "InformationProvider")
public class InformationProvider extends Scheme {

    /**
     * Scheme of the provider code; when null, the attribute is not written.
     */
    @XmlAttribute(name = "informationProviderScheme")
    protected String informationProviderScheme;

    public void setInformationProviderScheme(String value) {
        this.informationProviderScheme = value;
    }
}
