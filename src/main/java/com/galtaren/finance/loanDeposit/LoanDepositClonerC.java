/*
 * Each clone overload here returns null, and each copyTrade hook has an empty body, so no copy is
 * produced unless a subclass overrides them.
 */
package com.galtaren.finance.loanDeposit;

import com.galtaren.finance.trade.Trade;

public class LoanDepositClonerC implements LoanDepositCloner {
	/**
	 * Java picks the overload at compile time from declared types, so a specific trade held in a
	 * Trade variable reaches this general version.
	 */
	protected void copyTrade(Trade from, Trade to) {
	}
	protected void copyTrade(FixedDepositTrade from, FixedDepositTrade to) {
	}

	protected void copyTrade(FixedLoanTrade from, FixedLoanTrade to) {
	}

	protected void copyTrade(FloatDepositTrade from, FloatDepositTrade to) {
	}

	protected void copyTrade(FloatLoanTrade from, FloatLoanTrade to) {
	}

	public FixedDepositTrade clone(FixedDepositTrade templateTrade) {
		return null;
	}

	public FixedLoanTrade clone(FixedLoanTrade templateTrade) {
		return null;
	}

	public FloatDepositTrade clone(FloatDepositTrade templateTrade) {
		return null;
	}

	public FloatLoanTrade clone(FloatLoanTrade templateTrade) {
		return null;
	}
	
	
}
