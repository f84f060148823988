/*
 * Extends a quote reference with a list of accepted dealing-price references and writes the
 * acceptance back onto the live Request and its prices. setToRequest resolves the request and the
 * quote through their references and marks the quote accepted on the request. Then, for each price
 * pair, it links the request's price to the accepted quote price along with its bid/offer mode.
 */
package com.galtaren.message.dealing;

import com.galtaren.finance.dealing.DealingPrice;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.Request;
import com.galtaren.persistence.CacheFactory;
import com.galtaren.persistence.Entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class AcceptedQuoteReferenceC extends QuoteReferenceC implements AcceptedQuoteReference {
    private Collection acceptedDealingPriceReferences;

    /**
     * Creates the list lazily. The setter and the adder both go through this getter, so they never
     * see a null field.
     */
    public Collection getAcceptedDealingPriceReferences() {
        if (acceptedDealingPriceReferences == null) {
            acceptedDealingPriceReferences = new ArrayList<>();
        }
        return acceptedDealingPriceReferences;
    }

    /**
     * Replaces the contents in place rather than swapping the collection, so callers already
     * holding the list see the new elements. A null argument just empties it.
     */
    public void setAcceptedDealingPriceReferences(Collection c) {
        getAcceptedDealingPriceReferences().clear();
        if (c != null) {
            getAcceptedDealingPriceReferences().addAll(c);
        }
    }

    /**
     * Null entries are dropped.
     */
    public void addAcceptedDealingPriceReference(AcceptedDealingPriceReference adp) {
        if (adp != null) {
            getAcceptedDealingPriceReferences().add(adp);
        }
    }

    public void setToRequest() {
        Request r = (getRequest() == null) ? null : (Request) getRequest().getRegisteredObject();
        Quote q = (getQuote() == null) ? null : (Quote) getQuote().getRegisteredObject();

        // Nothing is written unless both the request and the quote resolve to registered objects.
        if ((r == null) || (q == null)) {
            return;
        }

        r.setAcceptedQuote(q);

        // Each element must be an AcceptedDealingPriceReference, or the cast throws. Pairs where
        // either price does not resolve are skipped, and the rest are applied in list order.
        Iterator it = getAcceptedDealingPriceReferences().iterator();
        while (it.hasNext()) {
            AcceptedDealingPriceReference adp = (AcceptedDealingPriceReference) it.next();
            DealingPrice rdp = (adp.getEntity() == null) ? null : (DealingPrice) adp.getEntity().getRegisteredObject();
            DealingPrice qdp = ((adp.getAcceptedQuotePriceReference() == null)
                    || (adp.getAcceptedQuotePriceReference().getEntity() == null))
                    ? null : (DealingPrice) adp.getAcceptedQuotePriceReference().getEntity().getRegisteredObject();

            if ((rdp == null) || (qdp == null)) {
                continue;
            }
            rdp.setAcceptedDealingPrice(qdp);
            rdp.setAcceptedPriceBidOfferMode(adp.getAcceptedPriceBidOfferMode());
        }
    }

    /** Enforce cache look-up */
    protected Entity getCacheEntityByGuid(String guid) {
        return CacheFactory.getQuote(guid);
    }
}
