package com.galtaren.finance.trade.calculator.fpml.schema;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlType;

/**
 * FpML party reference: refers to a party of the message by its id.
 */
@XmlType(name = "PartyReference", propOrder = {})
public class PartyReference {

    // @XmlIDREF writes the held object as its @XmlID value, such as a Party's id, not as nested
    // content.
    @XmlAttribute(name = "href")
    @XmlIDREF
    protected Object href;

    public Object getHref() {
        return href;
    }

    // Takes any Object, but only an object with an @XmlID field can be written as an href.
    public void setHref(Object value) {
        this.href = value;
    }
}
