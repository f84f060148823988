/*
 * Lazily builds one credit limit configuration MBean and caches it. The static getter routes
 * through the static current instance, whose instance method creates the MBean via
 * _newCreditLimitConfigurationMBean on first use and returns the cached one afterwards.
 */
package com.galtaren.finance.creditLimit.configuration;

import com.galtaren.util.Factory;

/**
 * Credit Limit Configuration Factory
 */
public class CreditLimitConfigurationFactory extends Factory
{

  /**
   * Every static call goes through this instance, so a subclass assigned here changes which MBean
   * gets built.
   */
  protected static CreditLimitConfigurationFactory current =
      new CreditLimitConfigurationFactory();

  protected CreditLimitConfigurationMBean creditLimitConfigMBean = null;

  protected CreditLimitConfigurationFactory()
  {
    // Not required.
  }

  protected CreditLimitConfigurationMBean _newCreditLimitConfigurationMBean()
  {
    return new CreditLimitConfiguration();
  }

  protected static CreditLimitConfigurationMBean newCreditLimitConfigurationMBean()
  {
    return current._newCreditLimitConfigurationMBean();
  }

  protected CreditLimitConfigurationMBean _getCreditLimitConfigurationMBean()
  {
    if (creditLimitConfigMBean == null)
    {
      creditLimitConfigMBean = newCreditLimitConfigurationMBean();
    }
    return creditLimitConfigMBean;
  }

  public static CreditLimitConfigurationMBean getCreditConfigurationMBean()
  {
    return current._getCreditLimitConfigurationMBean();
  }

}
