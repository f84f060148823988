/*
 * Type with no members of its own, naming the fixed-rate deposit variant.
 */
package com.galtaren.finance.loanDeposit;

public interface FixedDepositTrade extends FixedLoanDepositTrade {}
