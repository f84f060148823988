/*
 * Builds the financial events for an interest rate option trade by overriding the trade event
 * builder.
 */
package com.galtaren.finance.interestRateOption;

import com.galtaren.finance.trade.TradeFinancialEventBuilderC;

import java.util.ArrayList;
import java.util.Collection;

/**
 * InterestRateOptionFinancialEventBuilder
 */
public class InterestRateOptionFinancialEventBuilderC extends TradeFinancialEventBuilderC 
{
    /**
     * InterestRateOptionFinancialEventBuilder default constructor
     */
    public InterestRateOptionFinancialEventBuilderC() 
    {
        super();
    }

    /* (non-Javadoc)
     * @see com.galtaren.finance.trade.TradeFinancialEventBuilderC#createFinancialEvents()
     */
    public Collection createFinancialEvents() 
    {
      // Each call returns a new, empty mutable list, so no events are produced and callers may add
      // to it without affecting later calls.
      ArrayList financialEvents = new ArrayList();
      return financialEvents;
    }

}
