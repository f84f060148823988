package com.galtaren.finance.dateGeneration;

import com.galtaren.finance.calculator.Calculator;
import com.galtaren.time.IdcDate;

/**
 * ExDividendDateCalculator is calculator for computing ex-dividend dates, and 
 * related calculations.
 *
 */
public interface ExDividendDateCalculator extends Calculator {
  /**
   * Calculates the ExDividend Date associated with the specified coupon payment date
   *
   * @param paymentDate coupon payment date
   *
   * @return ex dividend date
   *
   * @exception ExDividendDateRuleException
   */
  IdcDate getExDividendDate(IdcDate paymentDate) throws ExDividendDateRuleException;

  /**
   * Returns true if this calculator has an ExDividendPeriod.
   *
   * @return True if this calculator has an ExDividendPeriod.
   */
  boolean hasExDividendPeriod();

  /**
   * Determines if the settlement date is after the ex-dividend date of the next coupon.
   *
   * @param nextCouponDate payment date for next coupon
   * @param settlementDate settlement date
   *
   * @return True if the settlement date is after ex-dividend date
   *
   * @exception ExDividendDateRuleException
   */
  boolean isExDividendOn(IdcDate nextCouponDate,
                         IdcDate settlementDate) throws ExDividendDateRuleException;
}
