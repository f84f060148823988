package com.galtaren.finance.loanDeposit;

import com.galtaren.finance.pricing.PricingObjective;

/**Pricing objective for Loan/Deposit Trades. */
public interface LoanDepositTradePricingObjective extends PricingObjective
{

/** A value of "NPV" represents the NPV or mark-to-market value at the pricing port level */
  public static final String NPV = "NPV";

/** A value of "PV01" represents the present value01 at the pricing port level.*/
  public static final String NPV01 = "PV01";

/** A value of "Cash" represents the nominal value paid on settlement.*/
  public static final String CASH = "Cash";

/**A value of DiscntFactor represents the discount factor.*/
  public static final String DISCOUNT_FACTOR ="DiscntFactor";

/**A value of Pmnt represents the payment.*/
  public static final String PAYMENT ="Pmnt";

/**A value of pv represents the present value of payment.*/
  public static final String PV="pv";
}
