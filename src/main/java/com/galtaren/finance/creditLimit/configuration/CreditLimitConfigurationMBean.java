/*
 * Declares the property key of the credit currency-pair query flag and the getter that reports the
 * flag.
 */
package com.galtaren.finance.creditLimit.configuration;

import com.galtaren.system.configuration.IdcMBean;

public interface CreditLimitConfigurationMBean extends IdcMBean
{
  // IDC PROPERTY$ IDC.CREDIT.CURRENCYPAIR.QUERY.ENABLED
  public static final String CREDIT_CURRENCY_PAIR_QUERY_ENABLED =
      "IDC.CREDIT.CURRENCYPAIR.QUERY.ENABLED";

  public boolean isCreditCurrencyPairQueryEnabled();
}
