package com.galtaren.broker.price;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Broker book implementation which maintains the prices within an eligible list of prices.
 *
 */
public class RFSPriceListC extends PriceListC implements PriceBook
{

    /**
     * Bid price comparator.
     * The bid price comparator is based on descending order of rate on the bid.
     * 
     *
     */
    public class BidPriceComparator implements Comparator<Price>
    {
        public int compare(Price price1, Price price2)
        {
            // ensure the highest bid value is listed first
            if (price1.getRate() > price2.getRate()) return -1;
            else if (price1.getRate() == price2.getRate()) return 0;
            else
                return 1;
        }
    }

    /**
     * Offer price comparator.
     * The offer price comparator is based on ascending order of rate on the offer.
     * 
     *
     */
    public class OfferPriceComparator implements Comparator<Price>
    {
        public int compare(Price price1, Price price2)
        {
            // ensure the lowest offer value is listed first
            if (price1.getRate() > price2.getRate()) return 1;
            else if (price1.getRate() == price2.getRate()) return 0;
            else
                return -1;
        }
    }

    private Comparator<Price> bidPriceComparator = new BidPriceComparator();

    private Comparator<Price> offerPriceComparator = new OfferPriceComparator();

    /**
     * @see com.galtaren.broker.price.PriceListC#getBids()
     */
    public List<Price> getBids()
    {
        // Sorts the list returned by the superclass in place.
        List<Price> bids = super.getBids();
        Collections.sort(bids, bidPriceComparator);
        return bids;
    }

    /**
     * @see com.galtaren.broker.price.PriceListC#getOffers()
     */
    public List<Price> getOffers()
    {
        List<Price> offers = super.getOffers();
        Collections.sort(offers, offerPriceComparator);
        return offers;
    }

}
