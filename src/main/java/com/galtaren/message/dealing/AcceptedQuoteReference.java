package com.galtaren.message.dealing;

import java.util.Collection;

/**
 * Quote reference that also carries, per request price, which quote price and side were accepted.
 */
public interface AcceptedQuoteReference extends QuoteReference {

    public Collection getAcceptedDealingPriceReferences();

    /**
     * This method clear up existing elements in the target collection, then
     * copy the content in the source collection.
     * <p>
     * 
     * @param c
     *            Source Collection
     */
    public void setAcceptedDealingPriceReferences(Collection c);

    /**
     * This method set back accept related information into the ORIGINAL
     * Request.
     * <p>
     */
    public void setToRequest();
}
