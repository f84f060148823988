/*
 * Spreads the drop from initial to final balance evenly over a schedule's amortization events,
 * rounding each step to the tick value of the principal instrument, which must be a Currency, and
 * letting the last amortization event absorb the rounding remainder.
 */
package com.galtaren.finance.amortization;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.financialEvent.AmortizationSchedule;
import com.galtaren.finance.financialEvent.PrincipalPaymentEvent;
import com.galtaren.math.MathUtil;

public class EqualAmortizationCalculatorC
	extends AmortizationCalculatorC
{

	/**
	 * Amortize a financial structure
	 */

	@Override
	public void setPaymentAmounts(AmortizationSchedule Schedule)
	{

	  // Example: 6 events with first period 1 and last period 0 give 6 - 1 - 1 - 0 = 4 periods;
	  // zero or fewer returns early, leaving payments unset and avoiding a division by zero.
	  int nAmortizationPeriods =
			  Schedule.getContainedFinancialEvents().size()
			  	- 1
			  	- Schedule.getFirstAmortizationPeriod()
			  	- Schedule.getLastAmortizationPeriod();

	  // if no amortization periods
	  if (nAmortizationPeriods <= 0) return;


	  double nAmount =
			  (Schedule.getInitialBalanceAmount()
				  - Schedule.getFinalBalanceAmount())
					  / nAmortizationPeriods;
	  // round payments to tick value
	  nAmount
		  = MathUtil.round(
			  nAmount,
			  ((Currency)Schedule.getPrincipalInstrument())
			  	.getTickValue());

	  double nBalance = Schedule.getInitialBalanceAmount();

	  PrincipalPaymentEvent payment = Schedule.getFirstAmortizationEvent();
	  PrincipalPaymentEvent last = Schedule.getLastAmortizationEvent();
	  while (payment != null && !payment.equals(last))
	  {
		  payment.setPaymentAmount(nAmount);
		  payment.setPaymentAmountSet(true);
		  payment.setOutstandingBalanceAmount(nBalance);
		  nBalance -= nAmount;
		  payment = (PrincipalPaymentEvent)payment.getNextEvent();
	  }

	  // last period, make payment matches remaining balance
	  if (payment != null && payment.equals(last))
	  {
		  // Example: initial 1000, final 0 and a step of 333.33 over two earlier events leave
		  // 333.34, which this event pays.
		  payment.setPaymentAmount(nBalance - Schedule.getFinalBalanceAmount());
		  payment.setPaymentAmountSet(true);
		  payment.setOutstandingBalanceAmount(nBalance);
	  }

	}

}
