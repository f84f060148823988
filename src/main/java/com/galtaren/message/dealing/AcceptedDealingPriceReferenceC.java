/*
 * References an accepted DealingPrice in a message and adds a bid/offer mode and a second
 * reference to the quote-side price. Both references are typed to DealingPrice, and guid look-ups
 * go to the dealing-price cache.
 */
package com.galtaren.message.dealing;

import com.galtaren.finance.dealing.DealingPrice;
import com.galtaren.message.EntityReference;
import com.galtaren.message.EntityReferenceC;
import com.galtaren.message.MessageFactory;
import com.galtaren.persistence.CacheFactory;
import com.galtaren.persistence.Entity;

public class AcceptedDealingPriceReferenceC extends EntityReferenceC implements AcceptedDealingPriceReference {
    /**
     * Stays -1 until a mode is set. setToRequest in AcceptedQuoteReferenceC copies it onto the
     * request's price unchanged.
     */
    int acceptedPriceBidOfferMode = -1;

    /* For fully executable price, the price in the Quote */
    EntityReference acceptedQuotePriceReference;

    public AcceptedDealingPriceReferenceC() {
        setClassName(DealingPrice.class.getName());
    }

    public int getAcceptedPriceBidOfferMode() {
        return acceptedPriceBidOfferMode;
    }

    public void setAcceptedPriceBidOfferMode(int mode) {
        acceptedPriceBidOfferMode = mode;
    }

    /**
     * Created lazily on first read, so this getter never returns null, even after the setter was
     * given null.
     */
    public EntityReference getAcceptedQuotePriceReference() {
        if (acceptedQuotePriceReference == null) {
            acceptedQuotePriceReference = MessageFactory.newEntityReference();
            acceptedQuotePriceReference.setClassName(DealingPrice.class.getName());
        }
        return acceptedQuotePriceReference;
    }

    public void setAcceptedQuotePriceReference(EntityReference ref) {
        acceptedQuotePriceReference = ref;
    }

    /** Enforce cache look-up */
    protected Entity getCacheEntityByGuid(String guid) {
        return CacheFactory.getDealingPrice(guid);
    }
}
