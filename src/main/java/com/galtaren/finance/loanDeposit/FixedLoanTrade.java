/*
 * Type with no members of its own, naming the fixed-rate loan variant.
 */
package com.galtaren.finance.loanDeposit;

public interface FixedLoanTrade extends FixedLoanDepositTrade {}
