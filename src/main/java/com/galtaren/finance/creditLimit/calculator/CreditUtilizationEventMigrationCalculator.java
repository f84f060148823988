package com.galtaren.finance.creditLimit.calculator;

import com.galtaren.finance.calculator.Calculator;
import com.galtaren.finance.creditLimit.CreditLimitRule;
import com.galtaren.user.Organization;

/**
 * A calculator to migrate credit utilization events when a trading party
 * is added or removed from an existing credit limit rule.
 * Handles migration events between a single credit limit rule belonging to
 * a trading party or the organization.
 */
public interface CreditUtilizationEventMigrationCalculator extends Calculator
{

    /**
     * Migrates credit utilization events which belong to a trading party as
     * part of a cchr rule which now is being reassigned to the organization.
     *
     * @param sourceClr - source credit limit rule
     * @param targetClr - target credit limit rule
     */
    public void migrateTradingPartyCreditUtilizationEventsToOrganization(CreditLimitRule sourceClr,
                                                                         CreditLimitRule targetClr);

    /**
     * Migrates credit utilization events which belong to the organization
     * to separate trade party credit limit rules.
     *
     * @param sourceClr           - source credit limit rule
     * @param creditProviderOrg   - credit provider org
     * @param creditCptyOrg       - credit cpty org
     * @param ruleOrder           - order in which the target rules were retrieved
     */
    public void migrateOrganizationCreditUtilizationEventsToTradingParties(CreditLimitRule sourceClr,
                                                                           Organization creditProviderOrg,
                                                                           Organization creditCptyOrg, int ruleOrder);

}
