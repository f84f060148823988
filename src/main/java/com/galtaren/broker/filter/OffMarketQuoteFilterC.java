package com.galtaren.broker.filter;

import com.galtaren.broker.aggregate.FilterConfigFactory;
import com.galtaren.broker.log.BrokerLoggerC;
import com.galtaren.broker.model.MultiProviderRateFilterParams;
import com.galtaren.broker.model.RateFilterDefinition;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.fx.FXLegDealingPrice;
import com.galtaren.finance.fx.FXRateBasis;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.math.MathUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * This class provides a filter that will remove incoming rates that deviate from the 
 * other rates available by more than a predetermined amount.  The deviation is defined
 * by any rate that "crosses".  In other words, if there is a rate below a rate that is
 * below the entered rate, or there is a rate above a rate that is above the entered rate
 * then remove the entered rate, as it is likely off-market.
 * 
 * The principle in this filter is the inverse of this statement:  "if the bid plus a spread
 * is below the offer then the bid is off-market and needs to be removed". Using this statement,
 * we say if a offer rate plus a spread is above an bid rate then the offer is off-market.
 * Note that this filter only works when at least two other rates are required and available.
 * The entered rate can be on either side of the existing rate. 
 * 
 */
public class OffMarketQuoteFilterC implements MultiProviderQuoteFilter<Quote, RateFilterDefinition>
{
    public final static String name = "OffMarket";

    protected Log log = LogFactory.getLog(getClass());

    protected OffMarketQuoteFilterC()
    {
    }

    /**
     * Removes off-market quotes from the passed collection in place, using the iterator so the
     * loop stays valid. The sorted copy still holds removed quotes, so a dropped quote still
     * counts in the reference prices of later ones.
     */
    public Collection<Quote> filter(Collection<Quote> quotes, RateFilterDefinition rateFilterDefination, FilterConfigFactory filterFactory)
    {
        if (quotes.isEmpty())
            return quotes;

        MultiProviderRateFilterParams parameters = rateFilterDefination.getMultiProviderRateFilterParams();

        Integer maxCount = getMaxProviders(parameters);
        Integer minCount = getMinProviders(parameters);
        
        // first collect the invalid quotes
        List<Quote> invalid = null;
        List<Quote> list = new ArrayList<Quote>(quotes);
        Comparator<Quote> comparator = new QuoteComparatorC();
        // The newest-first order decides which quotes fill the maxCount limit in average.
        Collections.sort(list, comparator); // used by average to get median.

        // test each quote to see if it is offmarket
        double maxInverseSpread = -1d; // initialise to invalid value
        List<Quote> reusable_quotes = new ArrayList<Quote>();
        for (Iterator<Quote> iter = quotes.iterator(); iter.hasNext();)
        {
            Quote quote = iter.next();
            if (isOrderType(quote))
                continue;            
            
            // The spread is read once, from the first non-order quote, and then applies to all
            // quotes.
            if (maxInverseSpread == -1)
                maxInverseSpread = getMaxInverseSpread(parameters, quote);

            Double avgBid = average(quote, list, maxCount, minCount, true, reusable_quotes);
            Double avgOffer = average(quote, list, maxCount, minCount, false, reusable_quotes);
            boolean isOffMarket = isOffMarket(quote, avgBid, avgOffer, maxInverseSpread);
            if (isOffMarket)
            {
                iter.remove();
                if (invalid == null)
                    invalid = new ArrayList<Quote>();
                invalid.add(quote);
                BrokerLoggerC.appendFilterLog(quote, OffMarketQuoteFilterC.name); // record this quote as rejected
            }

            if (log.isDebugEnabled())
            {
                StringBuilder sb = new StringBuilder(200);
                sb.append(this).append(".filter ");
                sb.append("{ quote = ").append(quote);
                sb.append(", avgBid = ").append(avgBid);
                sb.append(", avgOffer = ").append(avgOffer);
                sb.append(", isOffMarket = ").append(isOffMarket);
                sb.append('}');
                log.debug(sb.toString());
            }
        }
        
        if (log.isDebugEnabled())
        {
            StringBuilder sb = new StringBuilder(200);
            sb.append(this).append(".filter ");
            sb.append("{ quotes = ").append(quotes);
            sb.append(", invalid = ").append(invalid);
            sb.append('}');
            log.debug(sb.toString());
        }

        // now notify and report any invalid quotes
        if (invalid != null)
        {
            if (rateFilterDefination.isOffmarketNotificationRequired() && filterFactory.isOffmarketNotificationRequired()) {
                    rateFilterDefination.getOffMarketQuoteObserver().notifyOffMarket(invalid);
            }
            String params = getOffMarketParameters(maxCount, minCount, maxInverseSpread);
            RateFilterLogger.getInstance().logMultiProviderDroppedRate(OffMarketQuoteFilterC.name, invalid, quotes, params);
        }

        return quotes;
    }

    private double getMaxInverseSpread(MultiProviderRateFilterParams parameters, Quote quote)
    {
        double spread = parameters.getOffMarketMaxInverseSpread(quote.getCurrencyPair());
        double factor = quote.getFXRateBasis().getPipsFactor();
        double points = (spread / factor);

        if (log.isDebugEnabled())
        {
            StringBuilder sb = new StringBuilder(100);
            sb.append(this).append(".getMaxInverseSpread ");
            sb.append(", pips = ").append(spread);
            sb.append(", factor = ").append(factor);
            sb.append(", points = ").append(points);
            sb.append('}');
            log.debug(sb.toString());
        }

        return points;
    }

    /**
     * Despite its name, this returns a median of the other quotes' rates, not a mean. It returns
     * null when minCount is null or fewer than minCount other quotes have a rate. For example,
     * bids 1.1000, 1.1002 and 1.1004 give 1.1002.
     */
    private Double average(Quote quote, List<Quote> list, Integer maxCount, Integer minCount, boolean isBid, List<Quote> reusable_quotes)
    {
        reusable_quotes.clear();
        double sum = 0.0;
        int count = 0;
        Double avg = null;
        
        for (Quote q : list) 
        {
            // Stops after maxCount other quotes have been taken from the newest-first list. A null
            // maxCount means there is no limit.
            if (maxCount != null && count >= maxCount)
                break;

            Double rate = getRate(q, isBid);

            // The quote under test is excluded by identity, and inactive sides count as zero and
            // are skipped.
            if (quote != q && rate != null && rate != 0.0)
            {
                reusable_quotes.add(q);
                count++;
            }
        }
        
        if (minCount != null && count >= minCount) 
        {           
            if (isBid) 
            {
                Collections.sort(reusable_quotes, new Comparator<Quote>()
                {
                    public int compare(Quote q1, Quote q2)
                    {
                        double r1 = getRate(q1, true);
                        double r2 = getRate(q2, true);
                        // Bids are sorted ascending and offers descending, so the middle element
                        // works for either side.
                        return (r1 > r2) ? 1 : (r1 == r2) ? 0 : -1;
                    }
                });
            }
            else
            {
                Collections.sort(reusable_quotes, new Comparator<Quote>()
                {
                    public int compare(Quote q1, Quote q2)
                    {
                        double r1 = getRate(q1, false);
                        double r2 = getRate(q2, false);
                        return (r1 < r2) ? 1 : (r1 == r2) ? 0 : -1;
                    }
                });
            }
            
            int size = reusable_quotes.size();
            int mid = size >> 1;
            if ( (size % 2) != 0 )
            {
                avg = getRate(reusable_quotes.get(mid), isBid);            
            }
            else
            {
                // With an even count, the newer of the two middle quotes is used instead of their
                // mean. For example, with four rates the quotes at index 1 and 2 are compared by
                // creation time.
                Quote q1 = reusable_quotes.get(mid);
                Quote q2 = reusable_quotes.get(mid - 1);
                
                long t1 = q1.getEventTimes().quoteCreatedByApp;
                long t2 = q2.getEventTimes().quoteCreatedByApp;
                avg = (t1 >= t2) ? getRate(q1, isBid) : getRate(q2, isBid);
            }
        }

        if (log.isDebugEnabled())
        {
            StringBuilder sb = new StringBuilder(100);
            sb.append(this).append(".averageInterQuote ");
            sb.append("{ quote = ").append(quote);
            sb.append(", sum = ").append(sum);
            sb.append(", count = ").append(count);
            sb.append(", avg = ").append(avg);
            sb.append(", maxCount = ").append(maxCount);
            sb.append(", minCount = ").append(minCount);
            sb.append('}');
            log.debug(sb.toString());
        }

        return avg;
    }

    /**
     * A configured value of 0 means no maximum.
     */
    private static Integer getMaxProviders(MultiProviderRateFilterParams parameters)
    {
        int maxCount = parameters.getOffMarketMaxProviders();
        return maxCount == 0 ? null : Integer.valueOf(maxCount);
    }

    /**
     * Values below 2 give null, which turns the off-market check off, since average then always
     * returns null.
     */
    private static Integer getMinProviders(MultiProviderRateFilterParams parameters)
    {
        int minCount = parameters.getOffMarketMinProviders();
        return minCount < 2 ? null : Integer.valueOf(minCount);
    }

    private boolean isOffMarket(Quote quote, Double avgBid, Double avgOffer, double maxInverseSpread)
    {
        FXRateBasis rateBasis = quote.getFXRateBasis();

        Double bid = getRate(quote, true);
        if (bid != null && bid != 0.0 && avgOffer != null)
        {
            // bid exceeds the median offer by at least the spread
            double delta = MathUtil.round((bid - avgOffer), rateBasis.getSpotPrecision(), rateBasis.getRoundingType());
            if (delta >= maxInverseSpread)
            {
                logOffMarket(quote, "bid", avgOffer, bid, maxInverseSpread);
                return true;
            }
        }

        Double offer = getRate(quote, false);
        if (offer != null && offer != 0.0 && avgBid != null)
        {
            // median bid exceeds the offer by at least the spread
            double delta = MathUtil.round((avgBid - offer), rateBasis.getSpotPrecision(), rateBasis.getRoundingType());
            if (delta >= maxInverseSpread)
            {
                logOffMarket(quote, "offer", avgBid, offer, maxInverseSpread);
                return true;
            }
        }

        return false;
    }

    private void logOffMarket(Quote quote, String bidOfferMode, Double avg, double rate, double maxInverseSpread)
    {
        if (log.isDebugEnabled())
        {
            StringBuilder sb = new StringBuilder(200);
            sb.append(this).append(".logOffMarket ");
            sb.append("{ quote = ").append(quote);
            sb.append(", bidOfferMode = ").append(bidOfferMode);
            sb.append(", avg = ").append(avg);
            sb.append(", rate = ").append(rate);
            sb.append(", maxInverseSpread = ").append(maxInverseSpread);
            sb.append('}');
            log.debug(sb.toString());
        }
    }

    private String getOffMarketParameters(Integer maxCount, Integer minCount, double maxInverseSpread)
    {
        StringBuilder params = new StringBuilder(20);
        params.append(minCount).append(' ');
        params.append(maxCount == null ? 0 : maxCount).append(' ');
        params.append(maxInverseSpread);
        return params.toString();
    }

    protected boolean isOrderType(Quote quote)
    {
    	// price type 2 denotes an order
    	return quote.getPriceType()==2;
    }
    
    /**
     * Returns 0.0 for an inactive side, never null, so the null checks made by callers never
     * match.
     */
    private double getRate(Quote quote, boolean isBid) 
    {
        double rate = 0.0;
        FXLegDealingPrice fXLegDealingPrice = isBid ? 
        		(FXLegDealingPrice) quote.getBidQuotePriceAtIndex(0) : 
        		(FXLegDealingPrice) quote.getOfferQuotePriceAtIndex(0);
        if (fXLegDealingPrice.isActive())
        	rate = fXLegDealingPrice.getRate();
        return rate;
    }

}  // end of OffMarketQuoteFilterC
