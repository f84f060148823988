/*
 * Formats rate filter decisions about quotes into single-line messages written to one named log,
 * so the filters can record dropped, deviated, used and unfiltered quotes. Each public log method
 * first checks the info or debug level and then fills a StringBuilder through the protected append
 * helpers in a fixed order: a header of filter name, provider short name, stream and currency
 * pair, then bracketed rate blocks, then an optional footer value. Filters reach the shared
 * instance through getInstance, and the helpers are protected so a subclass can change the layout.
 */
package com.galtaren.broker.filter;

import com.galtaren.broker.cache.DeviationFilterReferenceRateC;
import com.galtaren.broker.cache.ProviderPrice;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.fx.FXLegDealingPrice;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.user.Organization;

import java.util.Collection;

/**
 * Logger class handles RateFilter logging requirements 
 **/
public class RateFilterLogger implements RateFilterLoggerInf 
{
    /** Log object **/
    private Log log = getLog();
    
    /** 
     * Rate Filter Logger object 
     **/
    private static RateFilterLogger rateFilterLogger = new RateFilterLogger();
    
    /** Logging markers **/
    private static final char RATE_START       = '[';
    private static final char RATE_END         = ']';
    private static final char SEPERATOR        = ' ';
    /**
     * VALID and INVALID tag each quote's block in logMultiProviderDroppedRate, while NEW, OLD and
     * AVERAGE tag the incoming rate, the previous provider price and the average reference rate in
     * the deviation logs.
     */
    private static final char VALID            = 'V';
    private static final char INVALID          = 'I';
    private static final char NEW              = 'N';
    private static final char OLD              = 'O';
    private static final char AVERAGE          = 'A';

    /** 
     * Constructor
     **/
    protected RateFilterLogger()
    {
        // nothing required
    }
    
    /**
     * Returns the one instance created when the class loads, so every caller shares the same log
     * field.
     */
    public static RateFilterLogger getInstance()
    {
    	return rateFilterLogger;
    }
    
    /**
     * Return RateFilter Logger
     * 
     * @return the rate filter log
     */
    @Override
    public Log getLog()
    {
        // The log field takes this result once, at construction, so a subclass that overrides
        // getLog changes which log that instance writes to.
        return LogFactory.getLog("com.galtaren.rate.filter.log");
    }
    
    /**
     * Quote dropped because of some filter conditions
     * 
     * @param filterName
     * @param quote
     * @param param
     */
    @Override
    public void logRateDropped(String filterName, Quote quote, Double param)
    {
        // Checking the level first means no string is built while info logging is off; a typical
        // line reads "filter ORG stream pair [ guid 1.1 1000000.0 1.2 1000000.0 ] 0.5".
        if (this.log.isInfoEnabled())
        {
            StringBuilder b = new StringBuilder(200);
            this.appendHeader(quote, filterName, b);
            this.appendRate(quote, b);
            // With a null param the message ends after the rate block's trailing separator.
            if (param != null)
            {
                this.appendFooter(param.doubleValue(), b);
            }
            this.log.info(b.toString());
        }
    }
    
    /**
     * Bid and offer quotes dropped together because of some filter conditions
     * 
     * @param filterName
     * @param bidQuote
     * @param offerQuote
     */
    public void logMultiQuoteInvertedRateDropped(String filterName, Quote bidQuote, Quote offerQuote)
    {
        if (this.log.isInfoEnabled())
        {
            StringBuilder b = new StringBuilder(200);
            // The filter name is written once and the two quotes each get their own quote header,
            // labelled bid and offer, instead of going through appendHeader.
            b.append(filterName).append(SEPERATOR);
            b.append("bid").append(SEPERATOR);
            this.appendQuoteHeader(bidQuote, b);
            this.appendRate(bidQuote, b);
            b.append("offer").append(SEPERATOR);
            this.appendQuoteHeader(offerQuote, b);
            this.appendRate(offerQuote, b);
            this.log.info(b.toString());
        }
    }

    /**
     * Quote dropped because of some filter conditions
     * 
     * @param filterName
     * @param quote
     * @param bid
     * @param offer
     * @param param
     */
    public void logRateDropped(String filterName, Quote quote, double bid, double offer, double param)
    {
        if (this.log.isInfoEnabled())
        {
            StringBuilder b = new StringBuilder(100);
            this.appendHeader(quote, filterName, b);
            // The rate block shows the bid and offer passed in by the caller rather than the
            // quote's own prices, and has no amounts and no state tag.
            this.appendRate(quote.getGUID(), bid, offer, b);
            this.appendFooter(param, b);
            this.log.info(b.toString());
        }
    }
    
    /**
     * Log a deviated rate together with the previous provider price
     *  
     * @param filterName
     * @param quote
     * @param previous
     * @param bid
     * @param offer
     * @param param
     */
    public void logDeviatedRate(String filterName, Quote quote, ProviderPrice previous, 
            double bid, double offer, double param)
    {
        if (this.log.isInfoEnabled())
        {
            StringBuilder b = new StringBuilder(150);
            this.appendHeader(quote, filterName, b);
            // The incoming values are tagged N and the previous provider price is tagged O, so the
            // two can be compared on one line.
            this.appendRate(quote.getGUID(), bid, offer, NEW, b);
            this.appendRate(previous, OLD, b);
            this.appendFooter(param, b);
            this.log.info(b.toString());
        }
    }
    
    public void logDeviatedRate(String filterName, Quote quote, DeviationFilterReferenceRateC previous, 
            double bid, double offer, double param)
    {
        if (this.log.isInfoEnabled())
        {
            StringBuilder b = new StringBuilder(150);
            this.appendHeader(quote, filterName, b);
            this.appendRate(quote.getGUID(), bid, offer, NEW, b);
            // The average block is followed directly by the reference rate's own toString text and
            // then by the param.
            this.appendAvgRate(previous, AVERAGE, b);
            b.append(previous.toString());
            this.appendFooter(param, b);
            this.log.info(b.toString());
        }
    }
    
    /**
     * Quote dropped because of numerous reasons
     */
    public void logDeviatedRate(String filterName, Quote quote, double bid, double offer, double param)
    {
        if (this.log.isInfoEnabled())
        {
            StringBuilder b = new StringBuilder(150);
            this.appendHeader(quote, filterName, b);
            this.appendRate(quote.getGUID(), bid, offer, NEW, b);
            this.appendFooter(param, b);
            this.log.info(b.toString());
        }
    }
    
    public void logUnFilteredRate(String filterName, Quote quote, DeviationFilterReferenceRateC avgRate,double bid, double offer, double param)
    {
        // This goes out at debug level, unlike the info-level deviation logs, so accepted rates
        // only show when debug is on.
        if (this.log.isDebugEnabled())
        {
            StringBuilder b = new StringBuilder(150);
            this.appendHeader(quote, filterName, b);
            this.appendRate(quote.getGUID(), bid, offer, NEW, b);
            this.appendAvgRate(avgRate, AVERAGE, b);
            b.append(avgRate.toString());
            this.appendFooter(param, b);
            this.log.debug(b.toString());
        }
    }
    
    public void logMultiProviderDroppedRate(String name, Collection<Quote> invalid, Collection<Quote> valid, String param)
    {
        if (this.log.isInfoEnabled())
        {
            // The initial capacity allows 25 characters plus 70 per quote, so 2 valid and 1
            // invalid quotes give 235; the builder still grows if the text is longer.
            StringBuilder b = new StringBuilder(25 + 70 * valid.size() + 70 * invalid.size());
            b.append(name).append(SEPERATOR);
            // Valid quotes come first, then invalid ones, and each quote gets its own header and a
            // rate block tagged V or I.
            this.appendRates(b, valid, VALID);
            this.appendRates(b, invalid, INVALID);
            // The String footer overload is used here; in the stale filter it carries the
            // staleness in milliseconds.
            this.appendFooter(param, b);
            this.log.info(b.toString());
        }
    }
    
    public void logReferenceProviderRate(String name, Quote quote, Collection<Organization> validProviders)
    {
        if (this.log.isDebugEnabled())
        {
            StringBuilder b = new StringBuilder(200);
            this.appendHeader(quote, name, b);
            // Each provider short name follows the GUID with a space after it; an empty collection
            // leaves just the header and GUID.
            b.append(quote.getGUID()).append(SEPERATOR);
            for (Organization vaildProvider : validProviders)
            {
            	b.append(vaildProvider.getShortName()).append(SEPERATOR);
            }
            this.log.debug(b.toString());
        }
    }
    
    public void logDisabledProviderRate(String name, Quote quote, Collection<Organization> disabledProviders)
    {
        if (this.log.isDebugEnabled())
        {
            StringBuilder b = new StringBuilder(200);
            this.appendHeader(quote, name, b);
            b.append(quote.getGUID()).append(SEPERATOR);
            for (Organization disabledProvider : disabledProviders)
            {
            	b.append(disabledProvider.getShortName()).append(SEPERATOR);
            }
            this.log.debug(b.toString());
        }
    }
    
    /**
     * This overload without a provider list logs at info level and ends the message at the GUID
     * with no trailing separator.
     */
    public void logDisabledProviderRate(String name, Quote quote)
    {
        if (this.log.isInfoEnabled())
        {
            StringBuilder b = new StringBuilder(200);
            this.appendHeader(quote, name, b);
            b.append(quote.getGUID());
            this.log.info(b.toString());
        }
    }
    
    protected void appendRates(StringBuilder b, Collection<Quote> quotes, char state)
    {
        for (Quote quote : quotes)
        {
            this.appendQuoteHeader(quote, b);
            this.appendRate(quote, state, b);
        }
    }
    
    /**
     * The same builder is returned so calls can be chained.
     */
    protected StringBuilder appendHeader(Quote quote, String filterName, StringBuilder b)
    {
        b.append(filterName).append(SEPERATOR);
        this.appendQuoteHeader(quote, b);
        return b;
    }
    
    protected void appendQuoteHeader(Quote quote, StringBuilder b)
    {
        // A null stream is written as an empty field, giving two spaces in a row, so the currency
        // pair keeps its place in the line.
        b.append(quote.getOrganization().getShortName()).append(SEPERATOR);
        String stream = quote.getStream();
        b.append(stream==null ? "" : stream).append(SEPERATOR);
        b.append(quote.getCurrencyPair().getName()).append(SEPERATOR);
    }
    
    /**
     * Six-field block: GUID, bid, bid amount, offer, offer amount, each followed by a space inside
     * the brackets.
     */
    protected void appendRate(String quoteID, double bid, double bidAmount, double offer, double offerAmount, StringBuilder b)
    {
        b.append(RATE_START).append(SEPERATOR);
        b.append(quoteID).append(SEPERATOR);
        b.append(bid).append(SEPERATOR);
        b.append(bidAmount).append(SEPERATOR);
        b.append(offer).append(SEPERATOR);
        b.append(offerAmount).append(SEPERATOR);
        b.append(RATE_END).append(SEPERATOR);
    }
    
    protected void appendRate(ProviderPrice price, char state, StringBuilder b)
    {
        String quoteID = price.getQuoteID();
        double bid = price.getBid();
        double offer = price.getOffer();
        this.appendRate(quoteID, bid, offer, state, b);
    }
    
    /**
     * The block uses the literal ID AverageRate, because the reference rate has no quote GUID.
     */
    protected void appendAvgRate(DeviationFilterReferenceRateC price, char state, StringBuilder b)
    {
        String quoteID = "AverageRate";
        double bid = price.getAvgBidRate();
        double offer = price.getAvgOfferRate();
        this.appendRate(quoteID, bid, offer, state, b);
    }
    
    protected void appendRate(String quoteID, double bid, double offer, StringBuilder b)
    {
        b.append(RATE_START).append(SEPERATOR);
        b.append(quoteID).append(SEPERATOR);
        b.append(bid).append(SEPERATOR);
        b.append(offer).append(SEPERATOR);
        b.append(RATE_END).append(SEPERATOR);
    }
    
    protected void appendRate(String quoteID, double bid, double offer, char state, StringBuilder b)
    {
        b.append(RATE_START).append(SEPERATOR);
        b.append(quoteID).append(SEPERATOR);
        b.append(bid).append(SEPERATOR);
        b.append(offer).append(SEPERATOR);
        b.append(state).append(SEPERATOR);
        b.append(RATE_END).append(SEPERATOR);
    }
    
    protected void appendRate(Quote quote, StringBuilder b)
    {
        // A side with no first price leaves zero for both rate and amount, so the block always has
        // all six fields.
        double bid = 0.0;
        double offer = 0.0;
        double bidAmount = 0.0;
        double offerAmount = 0.0;
        FXLegDealingPrice fXLegDealingPrice = (FXLegDealingPrice) quote.getBidQuotePriceAtIndex(0);
        // The bid side is checked for null but not for being active, while the offer side is
        // checked for both being present and being active.
        if (fXLegDealingPrice != null)
        {
            // The spot rate and dealt amount of the first bid price are shown, not the value from
            // getRate.
            bid = fXLegDealingPrice.getSpotRate();
            bidAmount = fXLegDealingPrice.getDealtAmount();
        }
        fXLegDealingPrice = (FXLegDealingPrice) quote.getOfferQuotePriceAtIndex(0);
        if (fXLegDealingPrice != null && fXLegDealingPrice.isActive())
        {
            offer = fXLegDealingPrice.getSpotRate();
            offerAmount = fXLegDealingPrice.getDealtAmount();
        }
        this.appendRate(quote.getGUID(), bid, bidAmount, offer, offerAmount, b);
    }
    
    /**
     * Unlike the two-argument appendRate, this uses getRate, so an inactive side shows as 0.0 and
     * no amounts are written.
     */
    protected void appendRate(Quote quote, char state, StringBuilder b)
    {
        double bid = this.getRate(quote, true);
        double offer = this.getRate(quote, false);
        this.appendRate(quote.getGUID(), bid, offer, state, b);
    }
    
    /**
     * The footer has no trailing separator, so it always ends the message.
     */
    protected void appendFooter(double param, StringBuilder b)
    {
        b.append(param);
    }
    
    protected void appendFooter(String param, StringBuilder b)
    {
        b.append(param);
    }
    
    /**
     * 
     * Log a quote with its GUID and sent count.
     * 
     */
    public void logUsedQuote(String filterName, Quote quote)
    {
        if (this.log.isDebugEnabled())
        {
            StringBuilder b = new StringBuilder(200);
            this.appendHeader(quote, filterName, b);
            b.append(quote.getGUID()).append(SEPERATOR);
            // The sent count comes last with no separator after it.
            b.append(quote.getSentCount());
            this.log.debug(b.toString());
        }
    }
    
    /**
     * 
     * Log a quote with its GUID.
     * 
     */
    public void logAppliedQuote(String filterName, Quote quote)
    {
        if (this.log.isDebugEnabled())
        {
            StringBuilder b = new StringBuilder(200);
            this.appendHeader(quote, filterName, b);
            b.append(quote.getGUID());
            this.log.debug(b.toString());
        }
    }
    
    /**
     * Writes the same layout as logAppliedQuote; only the filter name passed in tells the two
     * apart.
     */
    public void logCircuitBreakQuote(String filterName, Quote quote)
    {
        if (this.log.isDebugEnabled())
        {
            StringBuilder b = new StringBuilder(200);
            this.appendHeader(quote, filterName, b);
            b.append(quote.getGUID());
            this.log.debug(b.toString());
        }
    }
    
    /**
     * @param quote
     * @param isBid true for the bid side, false for the offer side
     * @return the rate of the first price on that side, or zero if it is inactive
     */
    private double getRate(Quote quote, boolean isBid)
    {
        // Zero is the default for a missing or inactive side; for example, an inactive offer logs
        // 0.0.
        double rate = 0.0D;
        FXLegDealingPrice fXLegDealingPrice = isBid ? (FXLegDealingPrice) quote.getBidQuotePriceAtIndex(0) : (FXLegDealingPrice) quote.getOfferQuotePriceAtIndex(0);
        // A missing or inactive first price gives zero.
        if (fXLegDealingPrice != null && fXLegDealingPrice.isActive())
        {
            rate = fXLegDealingPrice.getRate();
        }
        return rate;
    }
    
    /**
     * regularSize follows the GUID, and the message ends with a separator.
     */
    public void logTermCcyProviderRate(String name, Quote quote, double regularSize)
    {
        if (this.log.isDebugEnabled())
        {
            StringBuilder b = new StringBuilder(200);
            this.appendHeader(quote, name, b);
            b.append(quote.getGUID()).append(SEPERATOR);
            b.append(regularSize).append(SEPERATOR);
            this.log.debug(b.toString());
        }
    }
}
