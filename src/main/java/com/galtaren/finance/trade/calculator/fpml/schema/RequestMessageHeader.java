package com.galtaren.finance.trade.calculator.fpml.schema;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlType;

/**
 * FpML message header of a request: message id, sender, receivers, creation time and
 * implementation specification.
 */
@XmlType(name = "RequestMessageHeader", propOrder = {"messageId", "sentBy", "sendTo", "creationTimestamp", "implementationSpecification"})
public class RequestMessageHeader {

    // The propOrder above fixes the header element order.
    protected MessageId messageId;
    protected MessageAddress sentBy;
    // The one sender is a single field, while receivers form a list that may hold several entries
    // or none.
    protected List<MessageAddress> sendTo;
    // Kept as a String and written exactly as set, so the caller supplies the text form.
    protected String creationTimestamp;
    protected ImplementationSpecification implementationSpecification;

    public void setMessageId(MessageId value) {
        this.messageId = value;
    }

    public void setSentBy(MessageAddress value) {
        this.sentBy = value;
    }

    // Created on the first call, so callers never get null.
    public List<MessageAddress> getSendTo() {
        if (sendTo == null) {
            sendTo = new ArrayList<MessageAddress>();
        }
        return sendTo;
    }

    public void setCreationTimestamp(String value) {
        this.creationTimestamp = value;
    }

    public void setImplementationSpecification(ImplementationSpecification value) {
        this.implementationSpecification = value;
    }
}
