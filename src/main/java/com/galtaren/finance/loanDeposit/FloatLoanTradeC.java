/*
 * Floating-rate loan whose behaviour all comes from FloatLoanDepositTradeC, except that the
 * borrowing flag is true.
 */
package com.galtaren.finance.loanDeposit;

public class FloatLoanTradeC extends FloatLoanDepositTradeC implements FloatLoanTrade {
	/* (non-Javadoc)
	 * @see com.galtaren.finance.loanDeposit.LoanDepositTrade#isCptyABorrowing()
	 */
	public boolean isCptyABorrowing() {
		return true;
	}
}
