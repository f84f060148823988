package com.galtaren.finance.creditLimit.calculator;

import com.galtaren.finance.calculator.Calculator;
import com.galtaren.finance.creditLimit.CounterpartyCreditLimitRule;
import com.galtaren.finance.creditLimit.CreditLimitClassification;
import com.galtaren.finance.creditLimit.CreditLimitRule;
import com.galtaren.finance.creditLimit.CreditUtilizationCalculator;
import com.galtaren.user.Organization;

/**
 * Base interface for calculators which create credit limit rules
 */
public interface CreditLimitRuleCreationCalculator extends Calculator
{

    /**
     * Creates a credit limit rule
     *
     * @param creditProviderOrg - credit provider org
     * @param cclr              - counterparty credit limit rule
     * @param clsf              - credit limit rule classification
     * @param calc              - credit utilization calculator
     * @param existingClr       - an existing credit limit rule
     * @return the newly created credit limit rule
     */
    public CreditLimitRule createCreditLimitRule(Organization creditProviderOrg,
                                                 CounterpartyCreditLimitRule cclr,
                                                 CreditLimitClassification clsf,
                                                 CreditUtilizationCalculator calc,
                                                 CreditLimitRule existingClr);

}
