/*
 * Builds one CreditLimitRuleServiceC when the shared factory instance is created, and the static
 * getter returns that same service to every caller.
 */
package com.galtaren.finance.creditLimit;

import com.galtaren.util.Factory;

/**
 * The <code>CreditLimitRuleServiceFactory</code> exposes a default
 * <code>CreditLimitRuleService</code>.
 */
public class CreditLimitRuleServiceFactory
    extends Factory {

    /**
     * The getter reads this non-final field on each call, so whichever factory it holds at that
     * moment supplies the service.
     */
    protected static CreditLimitRuleServiceFactory current =
        new CreditLimitRuleServiceFactory();

    private final CreditLimitRuleService creditLimitRuleService =
        new CreditLimitRuleServiceC();

    /**
     * Returns the default <code>CreditLimitRuleService</code>.
     */
    public static CreditLimitRuleService getCreditLimitRuleService() {
        return current.creditLimitRuleService;
    }
}
