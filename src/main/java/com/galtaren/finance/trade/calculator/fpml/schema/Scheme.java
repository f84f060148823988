package com.galtaren.finance.trade.calculator.fpml.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlValue;

/**
 * Base of the FpML elements that carry a text value (and, in the subclasses, the coding scheme
 * of that value as an attribute).
 */
@XmlTransient
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class Scheme {

    @XmlValue
    protected String value;

    public String getValue() {
        return value;
    }

    /**
     * A null value leaves the element empty of text.
     */
    public void setValue(String value) {
        this.value = value;
    }
}
