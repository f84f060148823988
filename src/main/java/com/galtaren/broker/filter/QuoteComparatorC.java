package com.galtaren.broker.filter;

import com.galtaren.finance.dealing.Quote;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.util.Comparator;

/**
 * QuoteComparator implementation currently takes the quote creation time
 * to do the comparison, ordering newer quotes first.
 *
 */
public class QuoteComparatorC implements Comparator<Quote>
{
	protected Log log = LogFactory.getLog(getClass());

    public int compare(Quote q1, Quote q2) 
    {
    	long t1 = q1.getEventTimes().quoteCreatedByApp;
    	long t2 = q2.getEventTimes().quoteCreatedByApp;
    	int result = compare(t1, t2);
    	
        if (log.isDebugEnabled()) 
        {
            StringBuilder sb = new StringBuilder(100);
            sb.append("QuoteComparatorC.compare");
            sb.append(", q1 = ").append(q1);
            sb.append(", q2 = ").append(q2);
            sb.append(", t1 = ").append(t1);
            sb.append(", t2 = ").append(t2);
            sb.append(", result = ").append(result);
            log.debug(sb.toString());
        }

        // Non-positive creation times are logged at info level, because such quotes sort
        // unreliably.
        if ( t1 <= 0 || t2 <= 0 )
            log.info(this + "compare: " + q1.getGUID() + ' ' + t1 + q2.getGUID() + ' ' + t2);
        
    	return result;
	}
    
    /**
     * Orders larger (newer) times first and returns 0 for equal times.
     */
    private int compare(long long1, long long2) 
    {
        return Long.compare(long2, long1);
    }
}
