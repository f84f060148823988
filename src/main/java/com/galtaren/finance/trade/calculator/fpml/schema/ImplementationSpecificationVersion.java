package com.galtaren.finance.trade.calculator.fpml.schema;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * FpML implementationSpecificationVersion: a text value with its coding scheme.
 */
@XmlType(name = "ImplementationSpecificationVersion")
public class ImplementationSpecificationVersion extends Scheme {

    /**
     * The coding scheme of the version text; a null scheme leaves the attribute out of the output.
     */
    @XmlAttribute(name = "implementationSpecificationVersionScheme")
    protected String implementationSpecificationVersionScheme;

    public void setImplementationSpecificationVersionScheme(String value) {
        this.implementationSpecificationVersionScheme = value;
    }
}
