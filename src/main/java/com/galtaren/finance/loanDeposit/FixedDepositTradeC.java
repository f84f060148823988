/*
 * Fixed-rate deposit that differs from its parent only by reporting counterparty A as not
 * borrowing.
 */
package com.galtaren.finance.loanDeposit;

public class FixedDepositTradeC extends FixedLoanDepositTradeC implements FixedDepositTrade {
	@Override
	public boolean isCptyABorrowing() {
		return false;
	}
}
