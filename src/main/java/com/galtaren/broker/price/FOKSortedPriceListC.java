package com.galtaren.broker.price;

import com.galtaren.broker.aggregate.QuoteAggregatorFactory;
import com.galtaren.broker.util.EntityUtil;

import java.util.Collection;
import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;

/**
 * Price book that requires provider to respond with complete amount.
 */
public class FOKSortedPriceListC extends PriceBookC {

    /* (non Javadoc)
     * @see com.galtaren.broker.price.PriceBook#getBids()
     */
    private final Set<Price> bids;

    /* (non Javadoc)
     * @see com.galtaren.broker.price.PriceBook#getOffers()
     */
    private final Set<Price> offers;
    /* (non Javadoc)
     * @see com.galtaren.broker.price.PriceBook#getBestBidPrice()
     */
    private Price bestBidPrice = null;
    /* (non Javadoc)
     * @see com.galtaren.broker.price.PriceBook#getBestOfferPrice()
     */
    private Price bestOfferPrice = null;

    /**
     * Bids sort best-first by descending rate and offers by ascending rate, so the first element
     * of each set is the best price.
     */
    public FOKSortedPriceListC(QuoteAggregatorFactory factory) {
        super(factory);
        // The comparator never returns zero, so TreeSet keeps every added bid, even two at the
        // same rate, amount and time.
        bids = new TreeSet<Price>(new BidPriceComparator());
        offers = new TreeSet<Price>(new OfferPriceComparator());
    }

    /**
     * Clears the cached best prices so the next getter reads them from the head of the sorted sets
     * again.
     */
    private void reset() {
        bestBidPrice = null;
        bestOfferPrice = null;
    }

    /* (non Javadoc)
     * @see com.galtaren.broker.price.PriceBook#getBids()
     */
    public Collection<Price> getBids() {
        // Returns the live sorted set, not a copy; iteration gives best price first.
        return bids;
    }

    public Collection<Price> getOffers() {
        return offers;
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
        // Null prices are ignored. Same-rate prices are not merged here, because the book wants
        // full-amount prices kept separate.
        if (bid != null) {
            bids.add(bid);
            reset();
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
            offers.add(offer);
            reset();
        }
    }

    /**
     * A comparator to order prices in book by descending as best price is first in the iterator.
     * In addition to order by rate (descending), order by descending amount, descending quote timestamp and ascending liquidity provider priority index.
     */
    public class BidPriceComparator
            implements Comparator<Price> {
        /**
         * Order is rate, then amount, then quote creation time, then LP priority. Bid example:
         * 1.2345 sorts before 1.2340.
         */
        public int compare(Price p1, Price p2) {
            int compare;
            if (p1.getRate() > p2.getRate()) {
                // descending rate order
                compare = -1;
            } else if (p1.getRate() < p2.getRate()) {
                // descending rate order
                compare = 1;
            } else {
                // At equal rate, the larger amount comes first.
                compare = compareAmount(p1, p2);
            }

            return compare;
        }
    }

    /**
     * A comparator to order prices in book by ascending as best price is first in the iterator.
     * In addition to order by rate (ascending), order by descending amount, descending quote timestamp and ascending liquidity provider priority index.
     */
    public class OfferPriceComparator
            implements Comparator<Price> {
        /**
         * Same tie-breaks as bids; only the rate direction is reversed. Offer example: 1.2340
         * sorts before 1.2345.
         */
        public int compare(Price p1, Price p2) {
            int compare;

            if (p1.getRate() > p2.getRate()) {
                // ascending order
                compare = 1;
            } else if (p1.getRate() < p2.getRate()) {
                // ascending order
                compare = -1;
            } else {
                // At equal rate, the larger amount comes first.
                compare = compareAmount(p1, p2);
            }

            return compare;
        }
    }

    /**
     * Compares two prices and returns negative value if first price has a higher amount than second price.
     * Negative value indicates higher priority when ordering (descending excecution capacity).
     * @param p1 First price
     * @param p2 Second price
     * @return -1 if first price has a higher volume.Return 1 if second price has a higher volume.
     */
    private int compareAmount(Price p1, Price p2) {
        // Example: amounts 5,000,000 and 1,000,000 give -1, so the 5,000,000 price ranks first.
        int compare;
        if (p1.getAmount() > p2.getAmount()) {
            // desc amount order
            compare = -1;
        } else if (p1.getAmount() < p2.getAmount()) {
            // desc amount order
            compare = 1;
        } else {
            // Equal amounts fall through to quote creation time.
            compare = compareTime(p1, p2);
        }
        return compare;
    }

    /**
     * Compares two prices creation time and returns negative value if first price
     * has a later creation timestamp than second price.
     * Negative value indicates higher priority when ordering (descending creation timestamp).
     * @param p1 First price
     * @param p2 Second price
     * @return -1 if first price is created later. Return 1 if second price is created later.
     */
    private int compareTime(Price p1, Price p2) {
        int compare;
        // Creation time is taken from each price's quote, so both prices must carry a quote.
        long p1Time = EntityUtil.getInstance().getQuoteCreationTime(p1.getQuote());
        long p2Time = EntityUtil.getInstance().getQuoteCreationTime(p2.getQuote());

        // desc time order
        if (p1Time > p2Time) {
            compare = -1;
        } else if (p1Time < p2Time) {
            compare = 1;
        } else {
            // Equal timestamps fall through to LP priority.
            compare = compareLPPriority(p1, p2);
        }
        return compare;
    }

    /**
     * Compares two prices' liquidity providers's priority and returns negative value
     * if first price has a higher priority than second price.
     * @param p1 First price
     * @param p2 Second price
     * @return -1 if first price has a higher LP priority, otherwise +1.
     */
    private int compareLPPriority(Price p1, Price p2) {
        // Lower priority index means higher rank. Example: indices 1 and 3 give -1, so the index-1
        // LP ranks first.
        int compare = 0;
        //check if factory supports priority based sorting
        boolean isLPPriorityBasedSortingSupported = factory.isLPPriorityBasedSortingSupported();
        // Priority lookups are made only when the factory supports priority-based sorting.
        if (isLPPriorityBasedSortingSupported) {
            // get the lp priority index of first price and second price
            long p1LPPriorityIndex = factory.getLPPriorityIndex(p1.getLPName());
            long p2LPPriorityIndex = factory.getLPPriorityIndex(p2.getLPName());

            if (p1LPPriorityIndex < p2LPPriorityIndex) {
                // asc priority order
                compare = -1;
            } else if (p1LPPriorityIndex > p2LPPriorityIndex) {
                // asc priority order
                compare = 1;
                // if both lp names have the same priority index, p1 is placed after p2
            } else {
                // Ties return 1 instead of 0, so a TreeSet never treats two distinct prices as
                // equal and never drops one.
                compare = 1;
            }

        } else {
            // LP priority based sorting not supported, p1 is placed after p2
            compare = 1;
        }
        // This method never returns 0, so the whole comparator orders fully with no duplicates
        // collapsed.
        return compare;
    }

    /**
     * Best bid price - the most attractive price for bidding the currency - the highest rate/price
     * on the other currency.
     * @return Best bid Price or null
     */
    public Price getBestBidPrice() {
        // Lazily caches the head of the sorted set; returns null when there are no bids.
        if (bestBidPrice == null && !bids.isEmpty()) {
            bestBidPrice = bids.iterator().next();
        }
        return bestBidPrice;
    }

    /**
     * Best offer price - the most attractive price for offering the currency - the lowest rate/price
     * on the other currency.
     * @return Best offer Price or null
     */
    public Price getBestOfferPrice() {
        // Lazily caches the head of the sorted set; returns null when there are no offers.
        if (bestOfferPrice == null && !offers.isEmpty()) {
            bestOfferPrice = offers.iterator().next();
        }
        return bestOfferPrice;
    }
}
