/*
 * Declares the facade for a single credit limit rule: its limit amount and currency, the netting
 * calculator it uses, and facades over its credit utilizations, with a separate getter for the
 * used ones. Its context getters and setters come from the credit entity facade.
 */
package com.galtaren.finance.creditLimit.facade;

import com.galtaren.finance.creditLimit.CreditUtilizationCalculator;
import com.galtaren.finance.currency.Currency;

import java.util.Collection;

public interface CreditLimitRuleFacade extends CreditEntityFacade {

    public final static String FACADE_NAME =
        "CREDIT_LIMIT_RULE_FACADE";
    
    public double getLimitAmount();
    public void setLimitAmount(double amount);

    public Currency getLimitCurrency();
    public void setLimitCurrency(Currency currency);
    
    public CreditUtilizationCalculator getNettingCalculator();
    public void setNettingCalculator(CreditUtilizationCalculator calculator);

    public Collection<CreditUtilizationFacade> getUsedCreditUtilizationFacades();

    public Collection<CreditUtilizationFacade> getCreditUtilizationFacades();
       
}
