/*
 * Produces a trade of the same kind as a template; the overload is chosen by the argument's
 * declared type at compile time.
 */
package com.galtaren.finance.loanDeposit;

public interface LoanDepositCloner {
	public FixedDepositTrade clone(FixedDepositTrade templateTrade);
	
	public FixedLoanTrade clone(FixedLoanTrade templateTrade);
	
	public FloatDepositTrade clone(FloatDepositTrade templateTrade);
	
	public FloatLoanTrade clone(FloatLoanTrade templateTrade);
	
}
