/*
 * Configuration MBean for credit limits. initialize runs the base initialization first, then
 * caches the currency-pair query flag read as a boolean property, and the getter returns that
 * cached value.
 */
package com.galtaren.finance.creditLimit.configuration;

import com.galtaren.system.configuration.IdcMBeanC;

/**
 * Credit Limit Configuration
 */
@SuppressWarnings("serial")
public class CreditLimitConfiguration extends IdcMBeanC implements
        CreditLimitConfigurationMBean
{

  private boolean creditCurrencyPairQueryEnabled;

  protected CreditLimitConfiguration()
  {
    super("com.galtaren.finance.creditLimit.configuration.CreditLimitConfigurationMBean");    
  }

  @Override
  public void initialize()
  {
    super.initialize();
    // true is the default passed for when the property yields no value.
    this.creditCurrencyPairQueryEnabled =
        this
            .getBooleanProperty(
                CreditLimitConfigurationMBean.CREDIT_CURRENCY_PAIR_QUERY_ENABLED,
                true);
  }

  @Override
  public boolean isCreditCurrencyPairQueryEnabled()
  {
    return creditCurrencyPairQueryEnabled;
  }

}
