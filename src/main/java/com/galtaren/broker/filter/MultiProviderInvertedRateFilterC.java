/*
 * Removes quotes in place from the given collection so that the highest active bid across
 * providers does not exceed the lowest active offer by more than a tolerance given in pips. filter
 * looks up that tolerance and passes it to filterInverted, then returns the same collection.
 * filterInverted picks the best bid and best offer among non-order quotes. If one quote holds both
 * inverted sides, that quote is dropped and the search repeats. Otherwise
 * filterInvertedOnTimeSortedQuotes replays the quotes oldest first and drops each newly added
 * quote that takes part in an inversion, so older quotes win.
 */
package com.galtaren.broker.filter;

import com.galtaren.broker.aggregate.FilterConfigFactory;
import com.galtaren.broker.model.MultiProviderRateFilterParams;
import com.galtaren.broker.model.RateFilterDefinition;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.fx.FXLegDealingPrice;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * A filter that checks all quotes against each other and drops quotes whose
 * best bid is above the best offer by more than the configured inverted rate
 * tolerance.
 *
 */
public class MultiProviderInvertedRateFilterC implements MultiProviderQuoteFilter<Quote, RateFilterDefinition>
{
    /**
     * Label written into the debug text and into every drop log entry.
     */
    public final static String name = "MPInvertedRate";

    Log log = LogFactory.getLog(getClass());
    

    /**
     * Only the first quote's currency pair is used to look up the tolerance for the whole
     * collection.
     */
    public Collection<Quote> filter(Collection<Quote> quotes, RateFilterDefinition rateFilterDefinition, FilterConfigFactory filterFactory) 
    {
        // Returning early also keeps the debug code below from calling next() on an empty
        // iterator.
        if (quotes.isEmpty()) return quotes;
        
        StringBuilder sb = null;
        // The builder exists only when debug is on, and a non-null sb later signals that the
        // filtered half of the line should be written.
        if ( log.isDebugEnabled() )
        {
            sb = new StringBuilder();
            sb.append(getClass().getName()).append(" ").append(MultiProviderInvertedRateFilterC.name).append(" ");
            sb.append(quotes.iterator().next().getCurrencyPair().toString()).append(" orig ");
            for(Quote quote : quotes)
            {
                sb.append(quote.getOrganization()).append(' ');
                sb.append(quote.getBidQuotePriceAtIndex(0)).append('/');
                sb.append(quote.getOfferQuotePriceAtIndex(0)).append(quote.getPriceType()).append(' ');
            }            
        }
        
        MultiProviderRateFilterParams parameters = rateFilterDefinition.getMultiProviderRateFilterParams();
        CurrencyPair ccyPair = getCurrencyPair(quotes);
        // The tolerance is in pips. The factory flag is passed unchanged to the lookup.
        double invRtTol = parameters.getInvertedRateTolerance(ccyPair, filterFactory.allowZeroInvertedRateTolerance());
        
        // Quotes are removed from the same collection, so the second debug loop lists only the
        // survivors.
        filterInverted(quotes, invRtTol);
        
        if ( sb != null )
        {
            sb.append("filtered ");
            for(Quote quote : quotes)
            {
                sb.append(quote.getOrganization()).append(' ');
                sb.append(quote.getBidQuotePriceAtIndex(0)).append('/');
                sb.append(quote.getOfferQuotePriceAtIndex(0)).append(quote.getPriceType()).append(' ');
            }
            log.debug(sb.toString());
        }
        return quotes;
    }
    
    protected void filterInverted(Collection<Quote> quotes, double tolerance) 
    {       
        if (quotes.isEmpty()) return;
        
        FXLegDealingPrice bestBid = null;
        FXLegDealingPrice bestOffer = null;
        
        // The pips factor comes from the first quote's rate basis.
        double pipsFactor = getPipsFactor(quotes);
        // For example, a tolerance of 2 pips with a factor of 10000 gives a delta of 0.0002. A
        // best bid of 1.1005 against a best offer of 1.1002 then passes the check, because 1.1005
        // > 1.1004.
        double delta = tolerance / pipsFactor;
        
        for ( Quote quote : quotes )
        {            
            // Order quotes are never chosen as the best bid or the best offer.
            if ( isOrderType(quote) )
                continue;            
                
            FXLegDealingPrice bidDealingPrice = (FXLegDealingPrice) quote.getBidQuotePriceAtIndex(0);
            FXLegDealingPrice offerDealingPrice = (FXLegDealingPrice) quote.getOfferQuotePriceAtIndex(0);
            
            // Inactive or zero spot rates are ignored so an empty side cannot become best. With
            // strict comparisons, the first quote seen wins a tie.
            if ( bidDealingPrice.isActive() && bidDealingPrice.getSpotRate() != 0d )
                if ( bestBid == null || bestBid.getSpotRate() < bidDealingPrice.getSpotRate() )
                    bestBid = bidDealingPrice;
            
            if ( offerDealingPrice.isActive() && offerDealingPrice.getSpotRate() != 0d )
                if ( bestOffer == null || bestOffer.getSpotRate() > offerDealingPrice.getSpotRate() )
                    bestOffer = offerDealingPrice;                
        }
        
        // Both sides must be found. A gap exactly equal to delta does not count as inverted.
        if ( bestBid != null && bestOffer != null && bestBid.getSpotRate() > bestOffer.getSpotRate() + delta )
            if ( bestBid.getQuote().getGUID().equals(bestOffer.getQuote().getGUID()) )
            {                
                // The single quote that is inverted against itself is dropped.
                quotes.remove(bestBid.getQuote());
                RateFilterLogger.getInstance().logMultiQuoteInvertedRateDropped(MultiProviderInvertedRateFilterC.name, bestBid.getQuote(), bestOffer.getQuote());

                // Recursion recomputes the best prices on the smaller set and stops once no
                // inversion remains or the set is empty.
                filterInverted(quotes, tolerance);
            }
            else
            {
                // sort by quote time and filter best bid/offer pairs that are not from the same quote
                filterInvertedOnTimeSortedQuotes(quotes, delta);
            }
    }
    
    /**
     * QuoteComparatorC puts the newest quotes first, so the reversed order walks the quotes oldest
     * first. For example, take older A at 1.1005/1.1010 and newer B at 1.0995/1.1000 with a delta
     * of 0.0002. The prefix {A,B} has best bid 1.1005 from A and best offer 1.1000 from B, so B is
     * removed.
     */
    protected void filterInvertedOnTimeSortedQuotes(Collection<Quote> quotes, double delta)
    {
        Comparator<Quote> comparator = new QuoteComparatorC();
        Comparator<Quote> inverseComparator = Collections.reverseOrder(comparator);
        // Working on a copy leaves the caller's order untouched, and removing from quotes does not
        // disturb this loop.
        List<Quote> list = new ArrayList<Quote>(quotes);
        Collections.sort(list, inverseComparator);
        
        Collection<Quote> partialQuoteCol = new ArrayList<Quote>(quotes.size());
        for (int i = 0; i < list.size(); i++)
        {
            Quote aQuote = list.get(i);
            partialQuoteCol.add(aQuote);
            // Each quote is checked only against itself and the older quotes already in the
            // prefix.
            filterInverted(partialQuoteCol, quotes, aQuote, delta);
        }
    }
    
    /**
     * aQuote is the newest member of partialQuoteCol.
     */
    protected void filterInverted(Collection<Quote> partialQuoteCol, Collection<Quote> quotes, Quote aQuote, double delta)
    {
        FXLegDealingPrice bestBid = null;
        FXLegDealingPrice bestOffer = null;

        for ( Quote quote : partialQuoteCol )
        {
            if ( isOrderType(quote) )
                continue;
                
            FXLegDealingPrice bidDealingPrice = (FXLegDealingPrice) quote.getBidQuotePriceAtIndex(0);
            FXLegDealingPrice offerDealingPrice = (FXLegDealingPrice) quote.getOfferQuotePriceAtIndex(0);
            
            if ( bidDealingPrice.isActive() && bidDealingPrice.getSpotRate() != 0d )
                if ( bestBid == null || bestBid.getSpotRate() < bidDealingPrice.getSpotRate() )
                    bestBid = bidDealingPrice;
            
            if ( offerDealingPrice.isActive() && offerDealingPrice.getSpotRate() != 0d )
                if ( bestOffer == null || bestOffer.getSpotRate() > offerDealingPrice.getSpotRate() )
                    bestOffer = offerDealingPrice;                
        }
        
        // The quote is removed only if it supplies the best bid or the best offer. An inversion
        // among older quotes alone is left in place.
        if ( bestBid != null && bestOffer != null && bestBid.getSpotRate() > bestOffer.getSpotRate() + delta )
            if ( bestBid.getQuote().getGUID().equals(aQuote.getGUID()) 
               || bestOffer.getQuote().getGUID().equals(aQuote.getGUID()) )
            {
                // The quote is removed from the prefix so later checks ignore it, and from quotes
                // so the caller sees the result.
                partialQuoteCol.remove(aQuote);
                quotes.remove(aQuote);
                // The same quote is passed for both the bid and the offer side of the log entry.
                RateFilterLogger.getInstance().logMultiQuoteInvertedRateDropped(MultiProviderInvertedRateFilterC.name, aQuote, aQuote);
            }
    }
    
    protected boolean isOrderType(Quote quote)
    {
    	// price type 2 denotes an order
    	return quote.getPriceType()==2;
    }
    
    /**
     * Returns the first quote's pair, or null when the collection is empty.
     */
    private CurrencyPair getCurrencyPair(Collection<Quote> quotes)
    {
        for (Iterator iterator = quotes.iterator(); iterator.hasNext();) 
        {
            Quote quote = (Quote) iterator.next();
            return quote.getCurrencyPair();    
        }
        return null;
    }
    
    /**
     * Returns 10000 only for an empty collection, which filterInverted never passes because it
     * returns early on empty input.
     */
    private double getPipsFactor(Collection<Quote> quotes)
    {
        for (Iterator iterator = quotes.iterator(); iterator.hasNext();) 
        {
            Quote quote = (Quote) iterator.next();
            return quote.getFXRateBasis().getPipsFactor();    
        }
        return 10000.d;
    }
}
