/*
 * Declares an interest rate index for deposits that adds a payment calendar, a term given as a
 * date period, and two flags: whether the term counts business days and whether the end date is
 * adjusted.
 */
package com.galtaren.finance.depositIndex;

import com.galtaren.finance.businessCalendar.BusinessCalendar;
import com.galtaren.finance.interestRateIndex.InterestRateIndex;
import com.galtaren.time.DatePeriod;

public interface DepositIndex extends InterestRateIndex
{
  BusinessCalendar getPaymentCalendar();
  boolean isEndDateAdjusted();
  boolean isTermSpecifiedInBusinessDays();
  void setEndDateAdjusted(boolean adjusted);
  void setPaymentCalendar(BusinessCalendar newPaymentCalendar);
  DatePeriod getTerm();
  void setTerm(DatePeriod newTerm);
  void setTermSpecifiedInBusinessDays(boolean aBoolean);
}
