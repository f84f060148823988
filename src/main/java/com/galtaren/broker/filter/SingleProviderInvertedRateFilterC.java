package com.galtaren.broker.filter;

import com.galtaren.broker.model.RateFilterDefinition;
import com.galtaren.broker.model.SingleProviderRateFilterParams;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.fx.FXLegDealingPrice;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

/**
 * 1. A quote becomes invalidated by this filter if its bid exceeds its offer
 * by more than the configured inverted rate tolerance.
 * 2. Order quotes are always passed.
 * 3. This filter is only applied to FX Single Provider Quotes.
 * 4. A removed quote is logged.
 */
public class SingleProviderInvertedRateFilterC implements SingleProviderQuoteFilter<Quote, RateFilterDefinition> {
    /** The name of the Filter. **/
    public static final String name = "SingleProviderInvertedRate";

    private Log log = LogFactory.getLog(getClass());

    /**
     * See class header comments for rules that 
     * determine if a quote is valid.  
     */
    @Override
    public boolean isFiltered(Quote quote, RateFilterDefinition rateFilterDefinition) {
        
        // If the quote just received is an Order then do not perform normal Filtering.
        // Broadcast the Order directly.
        if (this.isOrderType(quote)) 
        {
            // Order quotes always pass; returning true here means the quote is kept.
            return true;
        }
        
         
        SingleProviderRateFilterParams params = rateFilterDefinition.getSingleProviderRateFilterParams();
        
        /*
         * An inactive side has a zero rate; a missing offer is treated
         * as the highest possible offer.
         */
        double bid = this.getRate(quote, true);
        double offer = this.getRate(quote, false);
        
        // Leaves a zero bid unchanged, so an inactive bid stays zero and the quote cannot look
        // inverted.
        bid = bid != 0.0D ? bid : 0.0d;
        // An inactive offer becomes MAX_VALUE, so a one-sided bid never counts as inverted.
        offer = offer != 0.0d ? offer : Double.MAX_VALUE;
        
        //Pips factor of the quote's rate basis.
        double pipsFactor = quote.getFXRateBasis().getPipsFactor();
        // The tolerance is in pips and dividing by the pips factor turns it into a rate. With a
        // factor of 10000 and a tolerance of 2, a bid of 1.2002 against an offer of 1.2000 still
        // passes.
        boolean isFiltered = offer - bid + params.getInvertedRateTolerance(quote.getCurrencyPair())/pipsFactor >= 0.0d;

        if (this.log.isDebugEnabled()) 
        {
            StringBuilder b = new StringBuilder();
            b.append(this.getClass().getName()).append(".isFiltered()  ");
            b.append(quote.getGUID()).append(", ");
            b.append(quote.getOrganization().getShortName()).append(", ");
            b.append(quote.getCurrencyPair()).append(", ");
            b.append(bid).append(", ");
            b.append(offer);
            b.append(", SingleProviderRateFilterParams = ").append(params);
            
            this.log.debug(b.toString());
        }
        
        if (!isFiltered)
        {
            // A false result means the quote is dropped, and only dropped quotes are logged
            // through the rate filter logger.
            RateFilterLogger.getInstance().logRateDropped(name, quote, null);
        } 
        
        return isFiltered;
    }

    @Override
    public boolean isFiltered(Quote input, RateFilterDefinition config, QuoteFilterConfiguration conf) {
        return isFiltered(input, config);
    }

    protected boolean isOrderType(Quote quote)
    {
        // Price type 2 is treated as an order in every filter in this package.
        return quote.getPriceType() == 2;
    }
    
    /**
     * @param quote
     * @param isBid true for the bid side, false for the offer side
     * @return the rate of the first price on that side, or zero if it is inactive
     */
    private double getRate(Quote quote, boolean isBid)
    {
        double rate = 0.0D;
        FXLegDealingPrice fXLegDealingPrice = isBid ? (FXLegDealingPrice) quote.getBidQuotePriceAtIndex(0) : (FXLegDealingPrice) quote.getOfferQuotePriceAtIndex(0);
        if (fXLegDealingPrice.isActive())
        {
            rate = fXLegDealingPrice.getRate();
        }
        return rate;
    }
}
