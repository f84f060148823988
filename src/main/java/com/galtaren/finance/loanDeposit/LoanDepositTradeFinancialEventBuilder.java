package com.galtaren.finance.loanDeposit;

import com.galtaren.finance.trade.TradeFinancialEventBuilder;

/**Provides the basic behavior to all classes that can generate financial events for a Loan/Deposit trade.<br>
 * Loan Deposit is a loan or deposit which pays ONLY periodic interest and then the principal.
 */
public interface LoanDepositTradeFinancialEventBuilder extends
		TradeFinancialEventBuilder 
{

}
