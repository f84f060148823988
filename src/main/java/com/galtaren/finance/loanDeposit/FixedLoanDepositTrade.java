package com.galtaren.finance.loanDeposit;

import com.galtaren.finance.interestRate.FixedInterestRate;

/**
 * A trade with an initial exchange, amortization, final exchange, and a single fixed-rate interest
 * event path.  This interface is implemented by the FixedDepositTradeC and FixedLoanTradeC classes.
 */
public interface FixedLoanDepositTrade extends LoanDepositTrade {
	/**
	 * Gets the FixedInterestRate.
	 */
	FixedInterestRate getFixedInterestRate();

	/**
	 * Gets the fixedInterestRateAmount.
	 */
	double getFixedInterestRateAmount();

	/**
	 * Sets the FixedInterestRate.
	 */
	void setFixedInterestRate(FixedInterestRate aFixedInterestRate);

	/**
	 * Sets the fixedInterestRateAmount.
	 */
	void setFixedInterestRateAmount(double anAmount);
}
