package com.galtaren.finance.swapIndex;

import com.galtaren.finance.businessCalendar.BusinessCalendar;
import com.galtaren.finance.dateGeneration.PeriodicDateRule;
import com.galtaren.finance.interestRate.InterestRateUnits;
import com.galtaren.finance.interestRateIndex.InterestRateIndex;

/**
 * Extends definition affecting more than one interest rate instrument, expecially
 * for applying to calculation and term dates
 */

public interface NonParSwapIndex extends SwapIndex {

/**
 * Frequency at which floating interest is calculated, which may differ from the payment frequency.
 */
PeriodicDateRule getFloatCalculationFrequency();

/**
 * Rate index that drives the floating leg.
 */
InterestRateIndex getFloatIndex();

InterestRateUnits getFloatInterestRateUnits();

/**
 * Calendar used to adjust floating payment dates.
 */
BusinessCalendar getFloatPaymentCalendar();

/**
 * Payment frequency of floating rate interest
 */
PeriodicDateRule getFloatPaymentFrequency();

void setFloatCalculationFrequency(PeriodicDateRule newFloatCalculationFrequency);

void setFloatIndex(InterestRateIndex newFloatIndex);

void setFloatInterestRateUnits(InterestRateUnits newFloatInterestRateUnits);

void setFloatPaymentCalendar(BusinessCalendar newFloatPaymentCalendar);

/**
 * Payment frequency of floating rate interest
 */
void setFloatPaymentFrequency(PeriodicDateRule newFloatPaymentFrequency);

/**
 * Whether or not forecast dates are driven from calc dates
 */
boolean UseCalcDatesForForecasting();
}
