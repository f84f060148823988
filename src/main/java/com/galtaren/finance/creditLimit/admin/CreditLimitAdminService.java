/*
 * Declares the credit administration operations an organization performs on its own credit
 * settings and on those it holds against individual trading parties. Most settings come as a pair:
 * an organization-wide default and a per-counterparty value, often further split by
 * CreditLimitClassification, and many setters have overloads taking an Organization alone or with
 * a TradingParty. CreditLimitAdminServiceFactory returns a CreditLimitAdminServiceC for this
 * interface. Boxed parameters and results such as Boolean, Double, Integer and Character admit
 * null, whose meaning is left to the implementation.
 */
package com.galtaren.finance.creditLimit.admin;

import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.creditLimit.CounterpartyCreditLimitRule;
import com.galtaren.finance.creditLimit.CreditLimitClassification;
import com.galtaren.finance.creditLimit.CreditTenorProfile;
import com.galtaren.finance.creditLimit.CreditUtilizationCalculator;
import com.galtaren.finance.creditLimit.MarginTemplate;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyPairGroup;
import com.galtaren.finance.marketData.MarketDataSet;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;

import java.util.Collection;

public interface CreditLimitAdminService {

    // Enabling and disabling credit
    public void setCreditEnabled(Organization organization, boolean isEnabled);

    /**
     * Same switch scoped to one trading party of the organization; the overload above takes the
     * organization alone.
     */
    public void setCreditEnabled(Organization organization, TradingParty counterparty, boolean isEnabled);

    // CreditUtilizationCalculator
    public CreditUtilizationCalculator getNettingMethodology(Organization organization, 
            TradingParty counterparty, CreditLimitClassification creditLimitClassification);

    /**
     * Assigns the calculator for one classification of one counterparty; getNettingMethodology
     * reads it back by the same three keys.
     */
    public void setNettingMethodology(Organization organization, 
            TradingParty counterparty, CreditLimitClassification creditLimitClassification, 
            CreditUtilizationCalculator calculator);

    /**
     * Organization defaults come in an aggregate and a daily form, each with its own getter and
     * setter.
     */
    public CreditUtilizationCalculator getDefaultAggregateNettingMethodology(Organization organization);

    public CreditUtilizationCalculator getDefaultDailyNettingMethodology(Organization organization);

    public void setDefaultAggregateNettingMethodology(Organization organization, CreditUtilizationCalculator calculator);

    public void setDefaultDailyNettingMethodology(Organization organization, CreditUtilizationCalculator calculator);

    // Limit currency
    public Currency getDefaultLimitCurrency(Organization organization);

    /**
     * Organization-wide default; setCreditLimit and getCreditLimitCurrency instead carry a
     * currency per counterparty and classification.
     */
    public void setDefaultLimitCurrency(Organization organization, Currency defaultLimitCurrency);

    // Notification levels
    public void setNotificationPercentage(Organization organization, double creditNotificationPercentage);

    /**
     * Notification, warning and suspension levels share one shape, a double per organization or
     * per counterparty. The parameter is named creditNotificationPercentage in all six, so the
     * name alone does not tell which level is set.
     */
    public void setNotificationPercentage(Organization organization, TradingParty counterparty, double creditNotificationPercentage);

    public void setWarningPercentage(Organization organization, double creditNotificationPercentage);

    public void setWarningPercentage(Organization organization, TradingParty counterparty, double creditNotificationPercentage);

    public void setSuspensionPercentage(Organization organization, double creditNotificationPercentage);

    public void setSuspensionPercentage(Organization organization, TradingParty counterparty, double creditNotificationPercentage);

    // Notification email address
    public void setNotificationEmailAddress(Organization organization, String notificationEmailAddress);

    /**
     * Counterparty form of the address setter above; no getter for either is declared here.
     */
    public void setNotificationEmailAddress(Organization organization, TradingParty counterparty, String notificationEmailAddress);

    // Credit Limits
    public double getCreditLimit(Organization organization, TradingParty counterparty, 
            CreditLimitClassification creditLimitClassification);

    /**
     * Adds an IdcDate to the same three keys to read the limit for that date.
     */
    public double getCreditLimit(Organization organization, TradingParty counterparty, 
            CreditLimitClassification creditLimitClassification, IdcDate date);

    public Currency getCreditLimitCurrency(Organization organization, TradingParty counterparty, 
            CreditLimitClassification creditLimitClassification);

    public void setCreditLimit(Organization organization, TradingParty counterparty, 
            CreditLimitClassification creditLimitClassification, double creditLimit, Currency currency);

    /**
     * Unlike the overload above, takes a boxed Double limit, which can be null, plus an IdcDate;
     * its classification parameter is named daily.
     */
    public void setCreditLimit(Organization organization, TradingParty counterparty, 
            CreditLimitClassification daily, Double creditLimit, Currency currency, IdcDate date);

    // Default and Owner Exposure levels
    public void setDefaultExposureLevel(Organization organization, boolean organizationIsTradingUnit);

    /**
     * Organization and legal entity exposure setters both pair the organization with an
     * Organization passed as tradingUnit.
     */
    public void setOrganizationExposureLevel(Organization organization, 
            Organization tradingUnit);

    public void setLegalEntityExposureLevel(Organization organization, 
            Organization tradingUnit);

    // Credit Relationship
    public void establishCreditRelationship(Organization organization, TradingParty counterparty);

    /**
     * Adds a notifyCounterparty switch; the two-argument form leaves that choice to the
     * implementation.
     */
    public void establishCreditRelationship(Organization organization, TradingParty counterparty, boolean notifyCounterparty);

    public void removeCreditRelationship(Organization organization, TradingParty counterparty);

    // Administration
    public void setupCreditProvider(Organization organization, MarketDataSet marketDataSet);

    public void reinitialize(Organization organization);

    /**
     * Takes the counterparty as an Organization, not a TradingParty as the relationship methods
     * above do.
     */
    public void reinitializeCreditCounterpartyOrganization(Organization organization, Organization counterpartyOrganization);

    /**
     * dayCount is a primitive int; no range is declared here.
     */
    public void setDailyExposureHorizon(Organization organization, int dayCount);

    public void setEnableRejectionEmail(Organization organization, boolean enabled);

    public void setSenderEmailAddress(Organization organization, String emailAddress);

    //Updates the state of the credit limit workflow
    public WorkflowMessage process(WorkflowMessage workflowMessage);

    // Margin Information
    public MarginTemplate getDefaultMarginTemplate(Organization organization);

    public void setDefaultMarginTemplate(Organization organization, MarginTemplate defaultMarginTemplate);

    /**
     * Leverage and P&L defaults use boxed types, so these getters can return null.
     */
    public Double getDefaultLeverageFactor(Organization organization);

    public void setDefaultLeverageFactor(Organization organization, Double defaultLeverageFactor);

    public Boolean isDefaultApplyPandL(Organization organization);

    public void setDefaultApplyPandL(Organization organization, Boolean defaultApplyPandL);

    /**
     * Per-counterparty margin settings are keyed like the netting methodology: organization,
     * counterparty and classification.
     */
    public MarginTemplate getMarginTemplate(Organization organization, 
            TradingParty counterparty, CreditLimitClassification creditLimitClassification);

    public void setMarginTemplate(Organization organization, 
            TradingParty counterparty, CreditLimitClassification creditLimitClassification,
            MarginTemplate marginTemplate);

    public Double getLeverageFactor(Organization organization, 
            TradingParty counterparty, CreditLimitClassification creditLimitClassification);

    public void setLeverageFactor(Organization organization, 
            TradingParty counterparty, CreditLimitClassification creditLimitClassification,
            Double leverageFactor);

    public Boolean isApplyPandL(Organization organization, 
            TradingParty counterparty, CreditLimitClassification creditLimitClassification);

    public void setApplyPandL(Organization organization, 
            TradingParty counterparty, CreditLimitClassification creditLimitClassification, Boolean applyPandL);

    public Boolean isDefaultIgnoreCurrDatePositions(Organization organization);

    public void setDefaultIgnoreCurrDatePositions(Organization organization, Boolean defaultIgCurrDatePos);

    public Boolean isIgnoreCurrDatePositions(Organization organization, 
            TradingParty counterparty, CreditLimitClassification creditLimitClassification);

    public void setIgnoreCurrDatePositions(Organization organization, 
            TradingParty counterparty, CreditLimitClassification creditLimitClassification, Boolean defaultIgCurrDatePos);

    /**
     * Maximum and minimum tenors are keyed by organization and counterparty only, with no
     * classification.
     */
    public Tenor getDefaultMaximumTenor(Organization organization);

    public void setDefaultMaximumTenor(Organization organization, Tenor maximumTenor);

    public Tenor getMaximumTenor(Organization organization, 
            TradingParty counterparty);

    public void setMaximumTenor(Organization organization, 
            TradingParty counterparty, Tenor maximumTenor);

    /**
     * Active state is a Character here, while setCounterpartyCreditLimitRuleEnable takes a
     * boolean, so active and enabled are set through separate calls.
     */
    public void setCounterpartyCreditLimitRuleActive(Organization organization, 
            Organization tradingUnit, Character active);

    public void setCounterpartyCreditLimitRuleEnable(Organization organization, 
            Organization tradingUnit, boolean enabled);

    /**
     * Applies one active value to a whole collection of rules rather than looking them up by
     * organization.
     */
    public void setCounterpartyCreditLimitRulesActive(Collection<CounterpartyCreditLimitRule> creditLimitRules, Character active);

    public Tenor getDefaultMinimumTenor(Organization organization);

    public Tenor getMinimumTenor(Organization organization, 
            TradingParty counterparty);

    public void setDefaultMinimumTenor(Organization organization, Tenor minimumTenor);

    public void setMinimumTenor(Organization organization, 
            TradingParty counterparty, Tenor minimumTenor);

    /**
     * Members from here on omit the public modifier; interface members are public either way, so
     * callers see no difference.
     */
    Boolean isDefaultUpdateBalanceWithPL(Organization organization);

    void setDefaultUpdateBalanceWithPL(Organization organization, Boolean updateBalanceWithPL );

    Boolean isUpdateBalanceWithPL(Organization organization, TradingParty counterparty,
        CreditLimitClassification limitClassification);

    void setUpdateBalanceWithPL(Organization organization, TradingParty counterparty,
        CreditLimitClassification limitClassification, Boolean updateBalanceWithPL);

    /**
     * Takes a primitive profit and loss amount and a trade date, and returns nothing.
     */
    public void updateCreditBalanceWithProfitAndLoss(Organization organization, TradingParty counterparty,
            CreditLimitClassification limitClassification, double profitAndLoss, IdcDate tradeDate);

    Boolean isDefaultDailyPL(Organization organization);

    void setDefaultDailyPL(Organization organization, Boolean dailyPL);

    Boolean isDailyPL(Organization organization, TradingParty counterparty,
        CreditLimitClassification limitClassification);

    void setDailyPL(Organization organization, TradingParty counterparty,
        CreditLimitClassification limitClassification, Boolean dailyPL);

    /**
     * Credit status is a boxed Integer at organization or counterparty level.
     */
    void setCreditStatus(Organization organization, Integer creditStatus);

    void setCreditStatus(Organization organization, TradingParty counterparty, Integer creditStatus);

    /**
     * Exemption by currency pair group, declared at organization and at counterparty level.
     */
    void setCurrencyPairGroupExemption(Organization organization, CurrencyPairGroup currencyPairGroup);

    void setCurrencyPairGroupExemption(Organization organization, TradingParty counterparty,
            CurrencyPairGroup currencyPairGroup);

    /**
     * Tenor profiles have only setters here: one default per organization and one per
     * counterparty.
     */
    void setDefaultCreditTenorProfile(Organization organization, CreditTenorProfile creditTenorProfile);

    void setCreditTenorProfile(Organization organization, TradingParty counterparty, CreditTenorProfile creditTenorProfile);

    /**
     * Takes a primitive boolean, so unlike the boxed settings it cannot be given null.
     */
    void setUseDefaultExemptCurrencyPairGroup(Organization organization, TradingParty counterparty,
            boolean useDefaultExemptCCYPairGroup);

}
