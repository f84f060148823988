package com.galtaren.finance.amortization;

import com.galtaren.finance.financialEvent.AmortizationSchedule;
import com.galtaren.finance.financialEvent.PrincipalPaymentEvent;

/**
 * Like the equal calculator, but each period pays the schedule's step amount instead of an even
 * split.
 */
public class FixedAmountAmortizationCalculatorC
	extends AmortizationCalculatorC
{

	/**
	 * Amortize a financial structure
	 */

	@Override
	public void setPaymentAmounts(AmortizationSchedule Schedule)
	{

	  // set fixed amount
	  double nAmount = Schedule.getStepAmount();
	  double nBalance = Schedule.getInitialBalanceAmount();

	  PrincipalPaymentEvent payment = Schedule.getFirstAmortizationEvent();
	  PrincipalPaymentEvent last = Schedule.getLastAmortizationEvent();
	  // No count check is made, so the balance can go negative if the step amount is too large.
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
		  // The last event repays the remaining balance after the fixed steps, down to the final
		  // balance.
		  payment.setPaymentAmount(nBalance - Schedule.getFinalBalanceAmount());
		  payment.setPaymentAmountSet(true);
		  payment.setOutstandingBalanceAmount(nBalance);
	  }

	}

}
