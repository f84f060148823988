/*
 * Type with no members of its own, naming the floating-rate loan variant.
 */
package com.galtaren.finance.loanDeposit;

public interface FloatLoanTrade extends FloatLoanDepositTrade {

}
