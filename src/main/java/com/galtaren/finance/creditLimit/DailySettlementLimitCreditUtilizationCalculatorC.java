/*
 * Adds nothing to the base utilization calculator; all behavior is inherited.
 */
package com.galtaren.finance.creditLimit;

public class DailySettlementLimitCreditUtilizationCalculatorC extends CreditUtilizationCalculatorC
{
}
