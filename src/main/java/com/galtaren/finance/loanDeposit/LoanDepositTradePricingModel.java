package com.galtaren.finance.loanDeposit;

import com.galtaren.finance.pricing.PricingModel;

/**This interface covers the characteristics common to all Loan/Deposit Trade pricing models
 * and can be used in all places where a pricing model would be required.
 * @see LoanDepositTradePricingModelC
 */
public interface LoanDepositTradePricingModel extends PricingModel
{

}
