package com.galtaren.message.dealing;

import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.Request;
import com.galtaren.message.EntityReference;

/**
 * Reference to a Quote that also carries a reference to its parent Request and the transaction id.
 */
public interface QuoteReference extends EntityReference {
    public String getRequestId();

    public void setRequestId(String id);

    public Quote getQuote();

    public void setQuote(Quote q);

    public Request getRequest();

    /**
     * The request is held as its own reference so it can be resolved apart from the quote.
     */
    public EntityReference getRequestReference();

    public void setRequestReference(EntityReference ref);

    public String getTransactionId();

    public void setTransactionId(String transactionId);
}
