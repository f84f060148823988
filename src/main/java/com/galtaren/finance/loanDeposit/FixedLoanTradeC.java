/*
 * Fixed-rate loan that inherits everything except the borrowing flag, which always returns true.
 */
package com.galtaren.finance.loanDeposit;

public class FixedLoanTradeC extends FixedLoanDepositTradeC implements FixedLoanTrade {
	@Override
	public boolean isCptyABorrowing() {
		return true;
	}

}
