/*
 * Implements the quote reference with a nested request reference that the constructor creates and
 * types to Request. Setting the quote entity copies its request and transaction id across. Finding
 * the quote by id first searches the request's quotes and only then falls back to the base
 * look-up.
 */
package com.galtaren.message.dealing;

import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.Request;
import com.galtaren.message.EntityReference;
import com.galtaren.message.EntityReferenceC;
import com.galtaren.message.MessageFactory;
import com.galtaren.persistence.Entity;

import java.util.Iterator;

public class QuoteReferenceC extends EntityReferenceC implements QuoteReference {
    /**
     * getRequest, getRequestId and setRequestId all read and write through this reference, so
     * replacing it drops any id set earlier.
     */
    private EntityReference requestReference;
    private String transactionId;

    public QuoteReferenceC() {
        setClassName(Quote.class.getName());
        requestReference = MessageFactory.newEntityReference();
        requestReference.setClassName(Request.class.getName());
    }

    public Quote getQuote() {
        return (Quote) getEntity();
    }

    public void setQuote(Quote q) {
        setEntity(q);
    }

    public Request getRequest() {
        return (Request) requestReference.getEntity();
    }

    public String getRequestId() {
        return requestReference.getReferenceId();
    }

    public void setRequestId(String id) {
        requestReference.setReferenceId(id);
    }

    public EntityReference getRequestReference() {
        return requestReference;
    }

    /**
     * Fills in the Request class name only when the given reference has none, and leaves an
     * existing name untouched.
     */
    public void setRequestReference(EntityReference ref) {
        requestReference = ref;
        if (ref.getClassName() == null) {
            ref.setClassName(Request.class.getName());
        }
    }

    /**
     * The entity must be a Quote. A quote without a request leaves the previous request target in
     * place, while transactionId is overwritten on every call, even with null.
     */
    public void setEntity(Entity e) {
        super.setEntity(e);
        Quote q = (Quote) e;
        if (q.getRequest() != null) {
            requestReference.setEntity(q.getRequest());
        }
        transactionId = q.getTransactionID();
    }

    /**
     * Should use requestID and parent request to look-up instead of guid alone.
     * @see com.galtaren.finance.dealing.Quote
     */
    protected Entity findEntity() {
        // For example, with reference id Q2 and a request whose quotes are Q1 and Q2, the loop
        // points qRef at Q1 and then at Q2, and returns Q2 without the base look-up.
        String qid = getReferenceId();
        if (qid == null) {
            return null;
        }
        Request r = getRequest();
        if (r != null) {
            Iterator it = r.getQuotes().iterator();
            // One scratch reference is reused for every quote, and setObject repoints it so its id
            // can be compared with the wanted id.
            EntityReference qRef = MessageFactory.newEntityReference();
            while (it.hasNext()) {
                qRef.setObject(it.next());
                if (qid.equals(qRef.getReferenceId())) {
                    return qRef.getEntity();
                }
            }
        }
        // Reached when the request does not resolve or none of its quotes matches.
        return super.findEntity();
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }
}
