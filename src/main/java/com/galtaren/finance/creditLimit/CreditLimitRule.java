package com.galtaren.finance.creditLimit;

import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.currency.Currency;
import com.galtaren.persistence.Entity;
import com.galtaren.rule.Rule;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;

import java.util.Collection;

/**
 * Interface for a rule that specifies the maximum credit exposure for an organization
 */
public interface CreditLimitRule extends Rule {

    /**
     * @return The maximum amount the rule allows the organization to be exposed to
     */
    double getLimitAmount();

    /**
     * Sets the maximum amount the rule allows the organization to be exposed to
     *
     * @param amount The maximum amount the rule allows the organization to be exposed to
     */
    void setLimitAmount(double amount);


    /**
     * @return The minimum used amount.
     */
    double getMinimumUsedAmount();

    /**
     * @param amount the minimum used amount.
     */
    void setMinimumUsedAmount(double amount);

    /**
     * @return the minimum reserve amount.
     */
    double getMinimumReserveAmount();

    /**
     * @return the  classification.
     */
    CreditLimitClassification getClassification();

    /**
     * @param clsf the classification.
     */
    void setClassification(CreditLimitClassification clsf);

    /**
     * @return The currency.
     */
    Currency getCurrency();

    /**
     * @param ccy the currency.
     */
    void setCurrency(Currency ccy);

    /**
     * @return The reserve tolerance amount.
     */
    double getReserveToleranceAmount();

    /**
     * @param amount the reserve tolerance amount.
     */
    void setReserveToleranceAmount(double amount);

    /**
     * @return the reserve tolerance percentage.
     */
    double getReserveTolerancePercentage();

    /**
     * @param percentage the reserve tolerance percentage.
     */
    void setReserveTolerancePercentage(double percentage);

    /**
     * @return TRUE if rule is revolving.
     */
    boolean isRevolving();

    /**
     * @param bool TRUE if rule is revolving.
     */
    void setRevolving(boolean bool);

    /**
     * @return used warning amount.
     */
    double getUsedWarningAmount();

    /**
     * @param amount used warning amount.
     */
    void setUsedWarningAmount(double amount);

    /**
     * @return the credit utilizations.
     */
    Collection<CreditUtilization> getCreditUtilizations();

    /**
     * Initialise or reset used and reserved amounts for rule.
     */
    void resetCreditUtilizations();

    /**
     * @param creditProviderOrg the credit provider organization.
     * @param creditCpty the counterparty.
     * @param amountType the amount type.
     * @param creditEntity The entity used to calculate this rule
     * @param isCreditProviderMaker is the credit provider organization the approver for the deal.
     * @param currentTradeDate the currentTradeDate.
     * @return a new list of credit utilization events for this rule
     */
    Collection<CreditUtilizationEvent> buildCreditUtilizationEvents(Organization creditProviderOrg,
                                                                TradingParty creditCpty,
                                                                char amountType,
                                                                Entity creditEntity,
                                                                boolean isCreditProviderMaker,
                                                                IdcDate currentTradeDate);

    /**
     * @return TRUE if rule allows netting.
     */
    boolean isAllowNetting();

    /**
     * @param bool TRUE if rule allows netting.
     */
    void setAllowNetting(boolean bool);

    /**
     * @return the credit utilization calculator.
     */
    CreditUtilizationCalculator getCreditUtilizationCalculator();

    /**
     * @param creditUtilizationCalculator the credit utilization calculator.
     */
    void setCreditUtilizationCalculator(CreditUtilizationCalculator creditUtilizationCalculator);

    /**
     * @return TRUE if the rule is enabled.
     */
    boolean isEnabled();

    /**
     * @param enable TRUE if the rule is enabled.
     */
    void setEnabled(boolean enable);

    /**
     * Returns the {@link MarginTemplate} that applies to this LIMITNOTIONAL rule
     *
     * @return the margin template, or null if no margin template configured.
     */
    MarginTemplate getMarginTemplate();
    
    /**
     * Returns the Leverage Factor that applies to this LIMITNOTIONAL rule
     *
     * @return the Leverage Factor
     */
    Double getLeverageFactor(); 
    
    /**
     * Sets the Leverage factor to this LIMITNOTIONAL rule
     * 
     */
    void setLeverageFactor(Double factor); 

    /**
     * @param template the margin template.
     */
    void setMarginTemplate(MarginTemplate template);

    /**
     * Checks whether P&L applies to this rule.
     *
     * @return TRUE or FALSE
     */
    Boolean isApplyPandL();

    /**
     * Sets whether P&L applies to this rule.
     *
     * @param isPandL TRUE or FALSE
     */
    void setApplyPandL(Boolean isPandL);

    /**
     * Checks whether positions dated the current date should be ignored against this rule
     *
     * @return TRUE or FALSE
     */
    Boolean ignoreCurrentDatePositions();

    /**
     * Sets whether positions dated the current date should be ignored against this rule
     *
     * @param ignoreCurrentDatePositions TRUE or FALSE
     */
    void setIgnoreCurrentDatePositions(Boolean ignoreCurrentDatePositions);

    /**
     * Checks whether the outstanding balance should be updated with P&L.
     *
     * @return TRUE or FALSE
     */
    Boolean isUpdateBalanceWithPL();

    /**
     * Sets whether the outstanding balance should be updated with P&L.
     *
     * @param updatePL TRUE or FALSE
     */
    void setUpdateBalanceWithPL(Boolean updatePL);

    /**
     * Returns the last date the credit balance was updated with P&L.
     *
     * @return the last balance update date with P&L, or null if it has never been updated
     */
    IdcDate getLastBalanceUpdateWithPLDate();

    /**
     * Sets the date the credit balance was last updated with P&L
     *
     * @param date the last balance update date with P&L
     */
    void setLastBalanceUpdateWithPLDate(IdcDate date);    
    
     /**
     * Fetches the PLPositionDate that is the position date on the last P&L has been executed
     *
     * @return date the PL Position date
     */
    IdcDate getPLPositionDate();
    
     /**
     * Sets the PLPositionDate to represent the position date of the P&L
     *
     * @param date date the position date
     */
    void setPLPositionDate(IdcDate date);    
    
    /**
     * Indicates whether P&L is daily (or monthly for Broker credit)
     * @return date true or false
     */
    Boolean isDailyPL();
    
    /**
     * Indicates true or false
     * @param pl true or false
     */
    
    void setDailyPL(Boolean pl);
}
