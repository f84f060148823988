package com.galtaren.finance.trade.calculator.fpml.schema;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * FpML correlationId: a text value with its coding scheme.
 */
@XmlType(name = "CorrelationId")
public class CorrelationId extends Scheme {

    /**
     * Names the scheme the value belongs to; a null scheme leaves the attribute out.
     */
    @XmlAttribute(name = "correlationIdScheme")
    protected String correlationIdScheme;

    public void setCorrelationIdScheme(String value) {
        this.correlationIdScheme = value;
    }
}
