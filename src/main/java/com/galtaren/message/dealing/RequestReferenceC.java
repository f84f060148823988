/*
 * Implements the request reference and keeps a transaction id beside the entity. setRequest routes
 * through setEntity, which copies the request's transaction id.
 */
package com.galtaren.message.dealing;

import com.galtaren.finance.dealing.Request;
import com.galtaren.message.EntityReferenceC;
import com.galtaren.persistence.Entity;

public class RequestReferenceC extends EntityReferenceC implements RequestReference {

    private String transactionId;

    public Request getRequest() {
        return (Request) getEntity();
    }

    public void setRequest(Request r) {
        setEntity(r);
    }

    /**
     * The entity must be a non-null Request. The copied transaction id replaces any value set
     * earlier through setTransactionId.
     */
    public void setEntity(Entity e) {
        super.setEntity(e);
        Request r = (Request) e;
        transactionId = r.getTransactionID();
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }
}
