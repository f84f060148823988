/*
 * Consolidating price book that keys bids and offers by rate in two sorted maps, so each rate
 * holds at most one Price per side. When a second price arrives at a rate already present, it is
 * merged into the stored Price through mergePrice with the factory. The first Price stored at a
 * rate therefore becomes the accumulator and is changed in place. The best bid and best offer are
 * cached lazily and dropped on every add.
 */
package com.galtaren.broker.price;

import com.galtaren.broker.aggregate.QuoteAggregatorFactory;

import java.util.Collection;
import java.util.Collections;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Price book with bids/offers at TreeMap with price as the key. Consolidates amounts at the same rate.
 *
 */
public class PriceMapC extends PriceBookC implements PriceBook {

    /* (non Javadoc)
     * @see com.galtaren.broker.price.PriceBook#getBids()
     */
    private final SortedMap<Double, Price> bids;
    /* (non Javadoc)
     * @see com.galtaren.broker.price.PriceBook#getOffers()
     */
    private final SortedMap<Double, Price> offers;
    /* (non Javadoc)
     * @see com.galtaren.broker.price.PriceBook#getBestBidPrice()
     */
    private Price bestBidPrice = null;
    /* (non Javadoc)
     * @see com.galtaren.broker.price.PriceBook#getBestOfferPrice()
     */
    private Price bestOfferPrice = null;

    public PriceMapC(QuoteAggregatorFactory factory) {
        super(factory);
        // Reverse key order puts the highest rate first. For example, bids at 1.10 and 1.12
        // iterate 1.12 then 1.10. Offers keep natural order, so the lowest rate comes first.
        bids = new TreeMap<Double, Price>(Collections.<Double>reverseOrder());
        offers = new TreeMap<Double, Price>();
    }

    /* (non Javadoc)
     * @see com.galtaren.broker.price.PriceBook#getBids()
     */
    public Collection<Price> getBids() {
        // Returns the map's live values view in rate order, so later adds show up in it.
        return bids.values();
    }

    /* (non Javadoc)
     * @see com.galtaren.broker.price.PriceBook#getOffers()
     */
    public Collection<Price> getOffers() {
        return offers.values();
    }

    /**
     * Both cached best prices are cleared, even when only one side changed.
     */
    private void reset() {
        bestBidPrice = null;
        bestOfferPrice = null;
    }

    /* (non Javadoc)
     * @see com.galtaren.broker.price.PriceBook#addBid(com.galtaren.broker.price.Price)
     */
    public void addBid(Price bid) {
        if (log.isDebugEnabled()) {
            StringBuilder s = new StringBuilder(200);
            s.append(super.toString()).append(".addBid{");
            s.append("bid=").append(bid);
            s.append('}');
            log.debug(s.toString());
        }
        if (bid != null) {
            // Reset comes before the lookup because either branch can change the best entry: a new
            // rate may rank first, or a merge may change the amount of the cached Price.
            reset();
            // Looked up by autoboxed Double, so only rates equal under Double.equals are
            // consolidated.
            Price price = bids.get(bid.getRate());
            if (price == null) {
                bids.put(bid.getRate(), bid);
            } else {
                // The stored Price adds the incoming amount (clipped to its capacity), quote,
                // higher-priority LP name and multi-provider flag. The incoming object itself is
                // not kept. This needs a non-null factory.
                price.mergePrice(factory, bid);
            }
        }
    }
    /* (non Javadoc)
     * @see com.galtaren.broker.price.PriceBook#addOffer(com.galtaren.broker.price.Price)
     */
    public void addOffer(Price offer) {
        if (log.isDebugEnabled()) {
            StringBuilder s = new StringBuilder(200);
            s.append(super.toString()).append(".addOffer{");
            s.append("offer=").append(offer);
            s.append('}');
            log.debug(s.toString());
        }
        if (offer != null) {
            reset();
            Price price = offers.get(offer.getRate());
            if (price == null) {
                offers.put(offer.getRate(), offer);
            } else {
                price.mergePrice(factory, offer);
            }
        }
    }

    /* (non Javadoc)
     * @see com.galtaren.broker.price.PriceBook#getBestBidPrice()
     */
    public Price getBestBidPrice() {
        // Takes the first value, the highest bid rate, and keeps it until the next add. Returns
        // null while the map is empty.
        if (bestBidPrice == null && !bids.isEmpty()) {
            bestBidPrice = bids.values().iterator().next();
        }
        return bestBidPrice;
    }

    /* (non Javadoc)
     * @see com.galtaren.broker.price.PriceBook#getBestOfferPrice()
     */
    public Price getBestOfferPrice() {
        // Same lazy caching as for bids; the first offer is the lowest rate.
        if (bestOfferPrice == null && !offers.isEmpty()) {
            bestOfferPrice = offers.values().iterator().next();
        }
        return bestOfferPrice;
    }
}
