package com.galtaren.message.dealing;

import com.galtaren.message.EntityReference;

/**
 * Reference to a request's DealingPrice, plus which side was accepted and the matching price in
 * the accepted quote.
 */
public interface AcceptedDealingPriceReference extends EntityReference {

    /**
     * Bid/offer mode of the accepted price; -1 in the default implementation means not set.
     */
    public int getAcceptedPriceBidOfferMode();

    public void setAcceptedPriceBidOfferMode(int mode);

    /**
     * For fully executable price, this represents the DealingPrice in the
     * Quote.
     * <p>
     * 
     * @return The DealingPrice Reference
     */
    public EntityReference getAcceptedQuotePriceReference();

    public void setAcceptedQuotePriceReference(EntityReference ref);
}
