package com.galtaren.broker.price;

import com.galtaren.broker.aggregate.QuoteAggregatorFactory;
import com.galtaren.broker.util.EntityUtil;

import java.util.Collection;
import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;

/**
 * Broker book implementation which maintains the prices within an eligible sorted list of prices.
 *
 */

public class SortedPriceListC extends PriceBookC
{

	/**
	 * The sorted bid prices.
	 */
	private final Set<Price> bids;
	
	/**
	 * The sorted offer prices.
	 */
	private final Set<Price> offers;
	
	/**
	 * The best bid price.
	 */
	private Price bestBidPrice = null;
	
	/**
	 * The best offer price.
	 */
	private Price bestOfferPrice = null;
	
	/**
	 * Create the broker model object.
	 * @param quoteAggregatorFactory the broker aggregator factory
	 */
	public SortedPriceListC(QuoteAggregatorFactory quoteAggregatorFactory ) {
		super(quoteAggregatorFactory) ;
		// A TreeSet drops any price that compares equal to one already held. compareTime never
		// returns 0, which keeps equal-rate prices from being lost.
		bids = new TreeSet<Price>(new BidPriceComparator());
		offers = new TreeSet<Price>(new OfferPriceComparator());
	}
	
	/**
	 * Reset the model.
	 */
	private void reset()
	{
		// Clears the best-price caches; later calls to getBestBidPrice and getBestOfferPrice
		// recompute them from the sets.
		bestBidPrice = null;
		bestOfferPrice = null;
	}

	/**
	 * Get the prices on the bid side.
	 * @return the prices on the bid side
	 */
	public Collection<Price> getBids()
	{
		
		// Returns the live set, so a change made by a caller alters the book and its ordering.
		return bids;
	}

	/**
	 * Get the prices on the offer side.
	 * @return the prices on the offer side
	 */
	public Collection<Price> getOffers()
	{
		return offers;
	}

	/**
	 * Add a price onto the list.
	 * @param bid the price added to the bid side
	 */
	public void addBid(Price bid)
	{
		if(log.isDebugEnabled())
		{
			StringBuilder s = new StringBuilder(200);
			s.append(super.toString());
			s.append(".addBid{");
			s.append(bid);
			s.append('}');
			log.debug(s.toString());
		}
		if(bid != null)
		{
			// The best-price cache is cleared here, so a price that is better than a cached
			// best is reported by the next call.
			bids.add(bid);
			reset();
		}
	}
	
	/**
	 * Add a price onto the list.
	 * @param offer the price added to the offer side
	 */
	public void addOffer(Price offer)
	{
		if(log.isDebugEnabled())
		{
			StringBuilder s = new StringBuilder(200);
			s.append(super.toString());
			s.append(".addOffer{");
			s.append(offer);
			s.append('}');
			log.debug(s.toString());
		}
		if(offer != null)
		{
			offers.add(offer);
			reset();
		}
	}

	/**
	 * Bid price comparator.
	 * The bid price comparator is based on descending order of rate on the bid.
	 */
	public class BidPriceComparator implements Comparator<Price>
	{
		public int compare(Price price1, Price price2)
		{			
		    int compare;
			// ensure the highest bid value is listed first
			if (price1.getRate() > price2.getRate()) {
				compare = -1;
			} else if (price1.getRate() < price2.getRate()) {
                compare = 1;
            } else {
				// Ties on rate fall through to LP priority and then to time, so no two prices ever
				// count as duplicates.
				compare = comparePrice(price1, price2);
			} 
			
            return compare;
		}
	}
	
	/**
	 * Offer price comparator.
	 * The offer price comparator is based on ascending order of rate on the offer.
	 */
	public class OfferPriceComparator implements Comparator<Price>
	{
		public int compare(Price price1, Price price2)
		{
		    int compare;
			// ensure the lowest offer value is listed first
			if (price1.getRate() > price2.getRate()) {
				compare = 1;
			} else if (price1.getRate() < price2.getRate()) {
                compare = -1;
            } else {
				compare = comparePrice(price1, price2);
			} 
            
            return compare;
		}
	}	
	
	/**
	 * Compares two prices of equal rate, by LP priority if supported, otherwise by time.
	 * @param price1
	 *            the first price
	 * @param price2
	 *            the second price
	 * @return int
	 */
	private int comparePrice(Price price1, Price price2)
	{
	        int compare;
	        
	        boolean isLPPriorityBasedSortingSupported = factory.isLPPriorityBasedSortingSupported();
	        if (isLPPriorityBasedSortingSupported)
	        {
	            // A lower priority index ranks first.
	            long lp1PriorityIndex = factory.getLPPriorityIndex(price1.getLPName());
	            long lp2PriorityIndex = factory.getLPPriorityIndex(price2.getLPName());
	            
	            if (lp1PriorityIndex < lp2PriorityIndex) {
	                // price 1 should come before price 2
	                compare = -1;
	            } else if (lp1PriorityIndex > lp2PriorityIndex) {
	                // price 2 should come before price 1
	                compare = 1;
	            } else {
	                // both priority index is the same
	                compare = compareTime(price1, price2);
	            }
	           
	        }
	        else
	        {
	            compare = compareTime(price1, price2);
	        }
	        return compare;
	}

    /**
     * Compare the creation date time between two prices. Price with larger creation time will be given priority
     * 
     * @param price1 first price
     * @param price2 second price
     * @return negative if price1 comes first, positive if price2 comes first
     */
    private int compareTime(Price price1, Price price2)
    {
        EntityUtil entityUtil = EntityUtil.getInstance();
        long time1 = entityUtil.getQuoteCreationTime(price1.getQuote());
        long time2 = entityUtil.getQuoteCreationTime(price2.getQuote());
        int compare;
        // The newer quote ranks first.
        if(time1 < time2) {
            compare = 1;
        }
        else if (time1 > time2) {
            compare = -1;
        }
        else { 
            // time1 = time2
            compare = price1.getAmount() > price2.getAmount() ? 1 : -1;
        }
        return compare;
    }
	
	/**
	 * Gets the best bid price.
	 * @return the best bid price
	 */
	public Price getBestBidPrice()
	{
		// Computed once and cached; an empty book gives null.
		if(bestBidPrice == null && !bids.isEmpty()){
				bestBidPrice = bids.iterator().next();
		}
		return bestBidPrice;
	}
	
	/**
	 * Gets the best offer price.
	 * @return the best offer price
	 */
	public Price getBestOfferPrice()
	{
		if(bestOfferPrice == null && !offers.isEmpty())
		{
			bestOfferPrice = offers.iterator().next();
		}
		return bestOfferPrice;
	}



}
