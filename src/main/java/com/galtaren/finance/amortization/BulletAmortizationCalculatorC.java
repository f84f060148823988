/*
 * Sets bullet-style amounts on every principal payment event of a schedule: the first event
 * carries the initial balance with a negative sign, events in between pay nothing, and the last
 * pays the initial balance down to the final balance.
 */
package com.galtaren.finance.amortization;

import com.galtaren.finance.financialEvent.AmortizationSchedule;
import com.galtaren.finance.financialEvent.PrincipalPaymentEvent;

import java.util.List;

public class BulletAmortizationCalculatorC
	extends AmortizationCalculatorC
{

	/**
	 * Amortize a financial structure
	 */

	@Override
	public void setPaymentAmounts(AmortizationSchedule Schedule)
	{

	  List payments = (List)Schedule.getContainedFinancialEvents();
	  for (int i = 0; i < payments.size(); i++)
	  {
		  PrincipalPaymentEvent payment
		  	= (PrincipalPaymentEvent)payments.get(i);

		  // if first payment is the initial principal
		  if (i == 0)
		  {
			  // A one-event schedule takes only this branch, since it is checked before the
			  // last-event case.
			  payment.setPaymentAmount(-Schedule.getInitialBalanceAmount());
			  payment.setOutstandingBalanceAmount(0.0);
		  }

		  // if last, set payment to balance - final amount
		  else if (i == payments.size() - 1)
		  {
			  // Example: initial 1000 and final 200 give a payment of 800, with 1000 recorded as
			  // outstanding before it.
			  payment.setPaymentAmount
			  	(Schedule.getInitialBalanceAmount()
			  		- Schedule.getFinalBalanceAmount());
			  payment.setOutstandingBalanceAmount
			  	(Schedule.getInitialBalanceAmount());
		  }
		  else
		  {
		    payment.setPaymentAmount(0.0);
		    payment.setOutstandingBalanceAmount(Schedule.getInitialBalanceAmount());
		  }
		  payment.setPaymentAmountSet(true);
	  }

	}

}
