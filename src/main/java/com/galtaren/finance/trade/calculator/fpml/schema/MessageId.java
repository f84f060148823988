package com.galtaren.finance.trade.calculator.fpml.schema;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * FpML messageId: a text value with its coding scheme.
 */
@XmlType(name = "MessageId")
public class MessageId extends Scheme {

    /**
     * Coding scheme of the message id; left out of the output when null.
     */
    @XmlAttribute(name = "messageIdScheme")
    protected String messageIdScheme;

    public void setMessageIdScheme(String value) {
        this.messageIdScheme = value;
    }
}
