/*
 * Declares a reference to a Request entity that also carries the request's transaction id.
 */
package com.galtaren.message.dealing;

import com.galtaren.finance.dealing.Request;
import com.galtaren.message.EntityReference;

public interface RequestReference extends EntityReference {
    public String getTransactionId();

    public void setTransactionId(String transactionId);

    public Request getRequest();

    public void setRequest(Request r);
}
