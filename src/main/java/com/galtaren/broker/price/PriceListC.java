package com.galtaren.broker.price;

import com.galtaren.broker.aggregate.QuoteAggregatorFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * List based price book that keeps bids and offers in the order they were added.
 *
 */
public class PriceListC extends PriceBookC implements PriceBook {

    /* (non Javadoc)
     * @see com.galtaren.broker.price.PriceBook#getBids()
     */
    private final List<Price> bids;

    /* (non Javadoc)
     * @see com.galtaren.broker.price.PriceBook#getOffers()
     */
    private final List<Price> offers;
    /* (non Javadoc)
     * @see com.galtaren.broker.price.PriceBook#getBestBidPrice()
     */
    private Price bestBidPrice = null;
    /* (non Javadoc)
     * @see com.galtaren.broker.price.PriceBook#getBestOfferPrice()
     */
    private Price bestOfferPrice = null;

    /**
     * No factory is set, which is fine here because this book never looks up LP priority.
     */
    public PriceListC() {
        bids = new ArrayList<Price>();
        offers = new ArrayList<Price>();
    }

    /**
     * Constructor with aggregator factory
     * @param factory aggregator factory
     */
    public PriceListC(QuoteAggregatorFactory factory) {
        super(factory);
        bids = new ArrayList<Price>();
        offers = new ArrayList<Price>();
    }

    /**
     * Constructor
     * @param factory factory
     * @param capacity initial capacity of bids and offers
     */
    public PriceListC(QuoteAggregatorFactory factory, int capacity) {
        // Both lists are presized to the same capacity.
        super(factory);
        bids = new ArrayList<Price>(capacity);
        offers = new ArrayList<Price>(capacity);
    }

    /* (non Javadoc)
     * @see com.galtaren.broker.price.PriceBook#getBids()
     */
    public List<Price> getBids() {
        // Returns the live list in insertion order; entries are neither sorted nor merged.
        return bids;
    }

    /* (non Javadoc)
     * @see com.galtaren.broker.price.PriceBook#getOffers()
     */
    public List<Price> getOffers() {
        return offers;
    }

    /**
     * Clears the best-price fields; each add calls it before appending.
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
            s.append(super.toString());
            s.append(".addBid{");
            s.append(bid);
            s.append('}');
            log.debug(s.toString());
        }
        if (bid != null) {
            // Clears both cached best prices whenever a bid is added.
            reset();
            bids.add(bid);
        }
    }
    /* (non Javadoc)
     * @see com.galtaren.broker.price.PriceBook#addOffer(com.galtaren.broker.price.Price)
     */
    public void addOffer(Price offer) {
        if (log.isDebugEnabled()) {
            StringBuilder s = new StringBuilder(200);
            s.append(super.toString());
            s.append(".addOffer{");
            s.append(offer);
            s.append('}');
            log.debug(s.toString());
        }
        if (offer != null) {
            // Clears both cached best prices whenever an offer is added.
            reset();
            offers.add(offer);
        }
    }

    /* (non Javadoc)
     * @see com.galtaren.broker.price.PriceBook#getBestBidPrice()
     */
    public Price getBestBidPrice() {
        // Returns the field as stored; this class computes nothing from the list.
        return bestBidPrice;
    }

    /* (non Javadoc)
     * @see com.galtaren.broker.price.PriceBook#getBestOfferPrice()
     */
    public Price getBestOfferPrice() {
        // Returns the field as stored; this class computes nothing from the list.
        return bestOfferPrice;
    }
}
