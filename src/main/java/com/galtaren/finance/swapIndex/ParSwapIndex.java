package com.galtaren.finance.swapIndex;

import com.galtaren.finance.businessCalendar.BusinessCalendar;
import com.galtaren.finance.dateGeneration.DateRule;
import com.galtaren.time.DatePeriod;

/**
 * Interface for index that are seasoned; they've got a term and
 * specific interest rates associated with them.
 */

public interface ParSwapIndex extends SwapIndex {

/**
 * Calculation dates are held as a general rule, unlike the periodic rules on the non-par index.
 */
DateRule getCalculationDateRule();

BusinessCalendar getPaymentCalendar();

DateRule getPaymentDateRule();

/**
 * The term of the index, taken from its payment rule.
 */
DatePeriod getTerm();

void setCalculationDateRule(DateRule newCalculationDateRule);

void setPaymentCalendar(BusinessCalendar newCalendar);

void setPaymentDateRule(DateRule newPaymentDateRule);

}
