/*
 * Orders FX leg dealing prices by the time of their underlying quote, earliest first. The private
 * time method picks the timestamp: the sent date in milliseconds for a QuoteC, otherwise the app
 * creation time from the quote's event times.
 */
package com.galtaren.broker.sort;

import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.QuoteC;
import com.galtaren.finance.dealing.fx.FXLegDealingPrice;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.util.Comparator;

/**
 * Concrete creator Comparator : Compares quotes using time, earliest first.
 */
public class PriceTimeComparatorC implements Comparator<FXLegDealingPrice> {

    protected Log log = LogFactory.getLog(getClass());

    /**
     * @see Comparator#compare
     */
    public int compare(FXLegDealingPrice price1, FXLegDealingPrice price2) {

        long t1 = time(price1.getQuote());
        long t2 = time(price2.getQuote());
        int result = 0;

        // Example: t1 = 0 and t2 = 5000 gives -1, so a quote with a missing time sorts ahead of
        // every quote with a positive time.
        if (t1 < t2)
            result = -1;
        else if (t1 > t2)
            result = 1;

        if (log.isDebugEnabled()) {

            StringBuilder sb = new StringBuilder(100);
            sb.append(this).append(".compare");
            sb.append("{ price1 = ").append(price1);
            sb.append(", price2 = ").append(price2);
            sb.append(", t1 = ").append(t1);
            sb.append(", t2 = ").append(t2);
            sb.append(", result = ").append(result);
            sb.append('}');
            log.debug(sb.toString());
        }

        return result;
    }

    /**
     * Returns the quote sent date for a QuoteC, otherwise the time the quote was created by the app.
     * @param quote
     * @return long
     */
    private long time(Quote quote) {

        long time;

        if (quote instanceof QuoteC) {
            // getSentDate is used without a null check, so a QuoteC reaching here must have a sent
            // date.
            time = quote.getSentDate().getTime();
        }
        else {
            time = quote.getEventTimes().quoteCreatedByApp;
        }

        // A zero or negative time is only logged at info level and is still returned and used in
        // the comparison.
        if (time <= 0) {

            log.info(PriceTimeComparatorC.this + "time: " + quote.getGUID() + " " + time);
        }

        if (log.isDebugEnabled()) {

            StringBuilder sb = new StringBuilder(100);
            sb.append(this).append(".time");
            sb.append("{ quote = ").append(quote);
            sb.append(", time = ").append(time);
            sb.append('}');
            log.debug(sb.toString());
        }

        return time;
    }
}
