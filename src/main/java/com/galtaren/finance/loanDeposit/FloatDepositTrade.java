/*
 * Type with no members of its own, naming the floating-rate deposit variant.
 */
package com.galtaren.finance.loanDeposit;

public interface FloatDepositTrade extends FloatLoanDepositTrade {}
