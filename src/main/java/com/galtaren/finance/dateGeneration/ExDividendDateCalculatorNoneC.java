/*
 * Ex-dividend calculator for instruments that have no ex-dividend period. The constructor sets its
 * short name, long name and description, and each query reports that no period exists.
 */
package com.galtaren.finance.dateGeneration;

import com.galtaren.time.IdcDate;

/**
 * <code>ExDividendDateCalculatorNoneC</code> is calendar to be used
 * with any instruments that have no ex-dividend periods.
 *
 * @see         com.galtaren.finance.calculator
 */
public class ExDividendDateCalculatorNoneC extends ExDividendDateCalculatorC
  implements ExDividendDateCalculatorNone {
  public ExDividendDateCalculatorNoneC() {
    setShortName("NONE");
    setLongName("No Ex-Dividend Periods");
    setDescription("To be used for any Instruments with no Ex-Dividend Periods");
  }

  public IdcDate getExDividendDate(IdcDate nextCouponDate) throws
    ExDividendDateRuleException {
    // There is no ex-dividend date, so null is returned. hasExDividendPeriod returning false is
    // the signal that this calculator has none.
    return null;
  }

  public boolean hasExDividendPeriod() {
    return false;
  }

  public boolean isExDividendOn(IdcDate nextCouponDate,
                                IdcDate settlementDate) throws
    ExDividendDateRuleException {
    // Every call throws, whatever its arguments, because with no period there is no ex-dividend
    // date to compare the settlement date against.
    throw new
      ExDividendDateRuleException("Error: isExDividendOn(). Invalid Next Coupon Date.");
  }
}
