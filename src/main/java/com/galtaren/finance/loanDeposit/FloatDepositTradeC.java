/*
 * Floating-rate deposit that inherits everything and reports counterparty A as not borrowing.
 */
package com.galtaren.finance.loanDeposit;

public class FloatDepositTradeC extends FloatLoanDepositTradeC implements FloatDepositTrade {
	@Override
	public boolean isCptyABorrowing() {
		return false;
	}
	
}
