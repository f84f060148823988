package com.galtaren.finance.trade.calculator.fpml.schema;

import javax.xml.bind.annotation.XmlType;

/**
 * FpML implementation specification of a message header: its version.
 */
@XmlType(name = "ImplementationSpecification", propOrder = {"version"})
public class ImplementationSpecification {

    // The only child element; when null, the specification is written empty.
    protected ImplementationSpecificationVersion version;

    public void setVersion(ImplementationSpecificationVersion value) {
        this.version = value;
    }
}
