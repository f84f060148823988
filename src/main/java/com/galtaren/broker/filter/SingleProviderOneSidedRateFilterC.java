package com.galtaren.broker.filter;

import com.galtaren.broker.model.RateFilterDefinition;
import com.galtaren.broker.model.SingleProviderRateFilterParams;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.fx.FXLegDealingPrice;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.util.List;

/** 
 * A quote becomes invalidated by this filter if it provides rates on one side only
 * and the one sided check is enabled for its currency pair.
 */
public class SingleProviderOneSidedRateFilterC implements SingleProviderQuoteFilter<Quote, RateFilterDefinition> {
    /** The name of the Filter. **/
    public static final String name = "SingleProviderOneSidedRate";
    
    private Log log = LogFactory.getLog(getClass());

    /** 
     * Counts the dealing prices that are active and have
     * a non-zero dealt amount and rate.
     */
    protected int goodDealingPriceCount(List<FXLegDealingPrice> dps)
    {
        int count = 0;
        for(FXLegDealingPrice dp : dps)
        {
            // A price counts only if it is active and has both a non-zero amount and a non-zero
            // rate, so zero-filled tiers are ignored.
            if(dp.isActive() && 0.0D != dp.getDealtAmount() && 0.0D != dp.getRate())
            {
                count++;
            }
        }
        return count;
    }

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
        	return true;
        }

        SingleProviderRateFilterParams params = rateFilterDefinition.getSingleProviderRateFilterParams();
        
        int goodBids = this.goodDealingPriceCount(quote.getBids());
        int goodAsks = this.goodDealingPriceCount(quote.getOffers());
        /* If both goodBids and goodAsks are 0 means the quote is a dead quote, just make these quotes as valid ones.
         * if goodBids and goodAsks are greater than zero, they should be the valid quote.
         */
        boolean isTwoSided = (goodBids != 0 && goodAsks != 0) || (goodBids == 0 && goodAsks == 0);
        // When the check is disabled for the pair, every quote passes whatever its sides.
        boolean isFiltered = isTwoSided || !params.isOneSidedRateFilterCheckEnabled(quote.getCurrencyPair());
        if (this.log.isDebugEnabled()) {
            StringBuilder b = new StringBuilder();
            b.append(this.getClass().getName()).append(".isFiltered()  ");
            b.append(quote.getGUID()).append(", ");
            b.append(quote.getOrganization().getShortName()).append(", ");
            b.append(quote.getCurrencyPair()).append(", ");
            b.append(goodBids).append(", ");
            b.append(goodAsks).append(", ");
            b.append(isFiltered);
            this.log.debug(b.toString());
        }
        if (!isFiltered)
        {
            RateFilterLogger.getInstance().logRateDropped(name, quote, null);
            // The off-market observer is told only if the definition asks for it, and the drop is
            // logged before that.
            if(rateFilterDefinition.isOffmarketNotificationRequired())
            {
                rateFilterDefinition.getOffMarketQuoteObserver().notifyOffMarket(quote);
            }
        } 
        return isFiltered;
    }

    @Override
    public boolean isFiltered(Quote input, RateFilterDefinition config, QuoteFilterConfiguration conf) {
        return isFiltered(input, config);
    }

    protected boolean isOrderType(Quote quote)
    {
        return quote.getPriceType() == 2;
    }
}
