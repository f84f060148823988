/*
 * Removes quotes whose creation time lags well behind the average creation time of the other
 * non-order quotes for the same set. filter works on the collection it is given: it computes the
 * average time, subtracts the per-pair staleness interval to get a cutoff, then removes every
 * older quote through the iterator. Order quotes are left out of both the average and the check.
 * The removed quotes are logged, recorded with the broker logger, and sent to the off-market
 * observer when both the definition and the factory ask for that, and the same collection is
 * returned.
 */
package com.galtaren.broker.filter;

import com.galtaren.broker.aggregate.FilterConfigFactory;
import com.galtaren.broker.log.BrokerLoggerC;
import com.galtaren.broker.model.MultiProviderRateFilterParams;
import com.galtaren.broker.model.RateFilterDefinition;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Will invalidate Quotes which are stale compared to the other Quotes
 * 1. If a given Quote is at least the staleness interval older than the average
 * creation time of the non-order Quotes then it is removed.
 * 2. Order Quotes are never removed.
 */
public class StaleQuoteFilterC implements MultiProviderQuoteFilter<Quote, RateFilterDefinition>
{
    /** The name of this Filter **/
    public static final String name = "StaleQuote";
    
    /** Logger Object **/
    protected Log log = LogFactory.getLog(getClass());
    
    /**
     * Constructor
     */
    protected StaleQuoteFilterC()
    {
        // Nothing to do
    }
    
    /**
     * Removes stale quotes from the given collection and returns it.
     */
    @Override
    public Collection<Quote> filter(Collection<Quote> quotes, RateFilterDefinition rateFilterDefination,FilterConfigFactory filterFactory)
    {
        // An empty collection is returned as it is, before the parameters, average or currency
        // pair are read.
        if(quotes.isEmpty())
            return quotes;
        
        MultiProviderRateFilterParams parameters = rateFilterDefination.getMultiProviderRateFilterParams();
        // The average covers only non-order quotes, so an order quote with an old time cannot pull
        // the cutoff down.
        long average = this.average(quotes);
        // The pair comes from the first quote in iteration order and chooses which staleness
        // interval applies to the whole collection.
        CurrencyPair ccyPair = this.getCurrencyPair(quotes);
        
        //Staleness interval converted from seconds to milliseconds
        long staleness = parameters.getStalenessCheckInterval(ccyPair) * 1000L;
        // Example: an average of 10000 ms and a 2 second interval give a staleness of 2000 and a
        // cutoff of 8000, so a quote created at 8000 is removed and one at 8001 stays.
        long cutoff = average - staleness;
        List<Quote> invalid = null;
        Iterator<Quote> iter = quotes.iterator();
        while(iter.hasNext())
        {
            Quote quote = iter.next();
            // Order quotes are skipped before their time is read, so they are never removed and
            // produce no per-quote debug line.
            if(this.isOrderType(quote))
            {
                continue;
            }
            
            long time = this.time(quote);
            boolean valid = time > cutoff;
            if(!valid)
            {
                // Removing through the iterator changes the caller's collection in place, which
                // requires that the collection supports removal.
                iter.remove();
                if(invalid == null)
                    invalid = new ArrayList<Quote>();
                invalid.add(quote);
                BrokerLoggerC.appendFilterLog(quote, name);
            }
            if(this.log.isDebugEnabled())
            {
                StringBuilder sb = new StringBuilder(200);
                sb.append(this).append(".filter ");
                sb.append("{ quote = ").append(quote.getGUID());
                sb.append(", time = ").append(time);
                sb.append(", average = ").append(average);
                sb.append(", staleness = ").append(staleness);
                sb.append(", cutoff = ").append(cutoff);
                // The validity shown is worked out again from the same time and cutoff, so it
                // matches the decision taken above.
                sb.append(", valid = ").append(time > cutoff);
                sb.append('}');
                this.log.debug(sb.toString());
            }
        }
        if(this.log.isDebugEnabled())
        {
            StringBuilder sb = new StringBuilder(200);
            sb.append(this).append(".filter ");
            sb.append("{ average = ").append(average);
            sb.append(", staleness = ").append(staleness);
            sb.append(", cutoff = ").append(cutoff);
            sb.append(", quotes = ");
            this.appendQuotes(quotes, sb);
            sb.append(", MultiProviderRateFilterParams = ").append(parameters);
            sb.append(", invalid = ");
            // When nothing was removed, invalid is still null and prints as [NONE].
            this.appendQuotes(invalid, sb);
            sb.append('}');
            this.log.debug(sb.toString());
        }
        if(invalid != null)
        {
            // A notification goes out only when both the definition and the filter factory ask for
            // it, and it carries the whole list of removed quotes at once.
            if(rateFilterDefination.isOffmarketNotificationRequired() && filterFactory.isOffmarketNotificationRequired())
            {
                rateFilterDefination.getOffMarketQuoteObserver().notifyOffMarket(invalid);
            }
            // The removed quotes are passed as the invalid list and the remaining collection as
            // the valid one, with the staleness in milliseconds as the footer.
            RateFilterLogger.getInstance().logMultiProviderDroppedRate(name, invalid, quotes, String.valueOf(staleness));
        }
        return quotes;
    }
    
    private void appendQuotes(Collection<Quote> quotes, StringBuilder sb)
    {
        if(quotes == null)
            sb.append('[').append("NONE").append(']');
        else
            for(Quote quote : quotes)
                sb.append('[').append(quote.getGUID()).append(']');
    }
    
    /**
     * Returns null for an empty collection; filter never calls it with one.
     */
    private CurrencyPair getCurrencyPair(Collection<Quote> quotes)
    {
        Iterator<Quote> iterator = quotes.iterator();
        if(iterator.hasNext())
        {
            Quote quote = iterator.next();
            return quote.getCurrencyPair();
        }
        return null;
    }
    
    private long average(Collection<Quote> quotes)
    {
        int count = 0;
        long sum = 0;
        for(Quote quote : quotes)
        {
        	if(this.isOrderType(quote))
        	{
        		continue;
        	}
            ++count;
            sum += time(quote);
        }
        
        // If every quote is an order the count stays zero, and zero is returned instead of
        // dividing by zero.
        return count==0 ? 0 : sum/count;
    }
    
    //Returns the time at which the Quote was created by the app; logs non-positive times.
    private long time(Quote q)
    {
        // Times that are zero or negative are logged but still used as they are, so such a quote
        // falls below any positive cutoff.
        long time    = q.getEventTimes().quoteCreatedByApp;
        if(time <= 0)
            log.info(this +"time: " + q.getGUID() + ' ' + time);
        
        return time;
        
    }
    
    protected boolean isOrderType(Quote quote)
    {
        return quote.getPriceType() == 2;
    }

}
