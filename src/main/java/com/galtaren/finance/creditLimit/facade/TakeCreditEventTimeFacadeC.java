package com.galtaren.finance.creditLimit.facade;

import com.galtaren.facade.FacadeFactory;
import com.galtaren.finance.creditLimit.CreditUtilC;
import com.galtaren.finance.dealing.QuoteC;
import com.galtaren.finance.dealing.RequestC;
import com.galtaren.finance.trade.TradeC;

/**
 * TakeCreditEventTimeFacadeC implements the "CreditEntityEventTimeFacade" for
 * the take credit check.  This is used for QuoteC, RequestC, and TradeC.
 *
 * @see     CreditEntityEventTimeFacade
 */

public class TakeCreditEventTimeFacadeC
    extends CreditEntityEventTimeFacadeC
{
    /**
     * The order matters: each index matches a slot in eventTimes, and getEventsLog reads index 0
     * as the start and index 6 as the end.
     */
    public static String[] TAKE_CREDIT_EVENTS = {
	"BeginTake",
	"RetrievedRuleSet",
	"ExecRuleSet",
	"BuiltUtilEvents",
	"BeginPerform",
	"EndPerform",
	"EndTake",
    };

    static {
	// One facade class serves quotes, requests and trades under the same facade name.
	FacadeFactory.setFacade("CREDIT_ENTITY_EVENT_TIME_FACADE", QuoteC.class, TakeCreditEventTimeFacadeC.class);
	FacadeFactory.setFacade("CREDIT_ENTITY_EVENT_TIME_FACADE", RequestC.class, TakeCreditEventTimeFacadeC.class);
	FacadeFactory.setFacade("CREDIT_ENTITY_EVENT_TIME_FACADE", TradeC.class, TakeCreditEventTimeFacadeC.class);
    }

    /**
     * Default Constuctor.
     */
    public TakeCreditEventTimeFacadeC()
    {
	// The array length must equal TAKE_CREDIT_EVENTS.length; the log loop indexes eventNames with
	// the same counter.
	eventTimes = new long[7];
	eventNames = TAKE_CREDIT_EVENTS;
    }

    /**
     * Returns a String with the collected timings for the credit event.
     * Returns null if no timings present.
     */
    public String getEventsLog()
    {
	try {
	    if (eventTimes == null) {
		return null;
	    }
	    StringBuilder buf = new StringBuilder(300);
		buf.append("Credit event timing for TxId=").append(CreditUtilC.getTransactionId(getEntity()));
		for (int i = 0; i < eventTimes.length; i++) {
		    // Events that were never stamped stay at 0 and are left out of the log.
		    if (eventTimes[i] > 0) {
			buf.append(',');
			buf.append(eventNames[i]);
			buf.append('=');
			buf.append(eventTimes[i]);
		    }
		}
		// total time runs from "BeginTake" (index 0) to "EndTake" (index 6)
		buf.append(",total ms=").append(eventTimes[6]-eventTimes[0]);
		return buf.toString();
	} catch (Exception e) {
	    log.error(
		"TakeCreditEventTimeFacadeC.getEventsLog.ERROR : entity="+entity,
		e
	    );
	    return null;
	}
    }

}
