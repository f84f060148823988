package com.galtaren.finance.financialEvent;

import com.galtaren.time.IdcDate;

/**
 *  Defines an interest rate calculation event which has a quote date.
 *
 */

public interface InterestRateResetEvent extends InterestRateCalculationEvent
{
/**
 * Returns the quote date used for floating rates.
 */
public IdcDate getQuoteDate();
}
