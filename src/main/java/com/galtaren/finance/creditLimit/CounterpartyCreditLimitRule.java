package com.galtaren.finance.creditLimit;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.currency.CurrencyPairGroup;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.rule.Rule;
import com.galtaren.user.Organization;

import java.util.Collection;
import java.util.Date;
import java.util.concurrent.locks.Lock;

/**
 * CounterpartyCreditLimitRule is the interface for a rule that is to added to rule set, with a condition like a counterparty
 */

public interface CounterpartyCreditLimitRule extends Rule {
    /**
     * Returns the legal entity.
     * @return the legal entity.
     */
    public LegalEntity getLegalEntity();

    /**
     * Sets the legal entity
     * @param legalEntity the legal entity
     */
    public void setLegalEntity(LegalEntity legalEntity);

    /**
     * Returns the trading party.
     * @return the trading party.
     */
    public TradingParty getTradingParty();

    /**
     * Sets the trading party
     * @param tradingParty the trading party
     */
    public void setTradingParty(TradingParty tradingParty);


    /**
     * Returns the collection of legal entity's parents.
     * @return the collection of legal entity's parents.
     */
    public Collection<LegalEntity> getLegalEntityParents();

    /**
     * Sets the legal entity's parents.
     * @param legalEntityParents the legal entity's parents
     */
    public void setLegalEntityParents(Collection<LegalEntity> legalEntityParents);

    /**
     * Returns the collection of trading party's parents.
     * @return the collection of trading party's parents.
     */
    public Collection<TradingParty> getTradingPartyParents();

    /**
     * Sets the trading party's parents.
     * @param tradingPartyParents the trading party's parents
     */
    public void setTradingPartyParents(Collection<TradingParty> tradingPartyParents);

    /**
     * Returns the organization.
     * @return the organization.
     */
    public Organization getTradingPartyOrganization();

    /**
     * Sets the organization.
     * @param tradingPartyOrganization the organization
     */
    public void setTradingPartyOrganization(Organization tradingPartyOrganization);

    /**
     * Sets the all the credit utilization for this rule to null.
     * This is a transient attribute that helps keep track of the changes in the Aggregate Limit values
     * during the session.
     */
    public void resetCreditUtilizations();

    /**
     * Returns whether this rule is enabled.
     * @return whether this rule is enabled.
     */
    public boolean isEnabled();

    /**
     * Sets whether this rule is enabled.
     * @param enabled whether it is enabled
     */
    public void setEnabled(boolean enabled);

    /**
     * Returns whether the rule is organization level.
     * @return whether the rule is organization level.
     */
    public boolean isOrgLevel();

    /**
     * Sets where the rule is organization level.
     * @param orgLevel whether the rule is orglevel.
     */
    public void setOrgLevel(boolean orgLevel);

    /**
     * Returns the notification percentage.
     * @return the notification percentage.
     */
    public Double getNotificationPercentage();

    /**
     * Sets the notification percentage.
     * @param notificationPercentage notification percentage.
     */
    public void setNotificationPercentage(Double notificationPercentage);

    /**
     * Returns the warning  percentage.
     * @return the warning  percentage.
     */
    public Double getWarningPercentage();

    /**
     * Sets the warning percentage.
     * @param warningPercentage the warning percentage.
     */
    public void setWarningPercentage(Double warningPercentage);

    /**
     * Returns the suspension  percentage.
     * @return the suspension  percentage.
     */
    public Double getSuspensionPercentage();

    /**
     * Sets the suspension percentage.
     * @param suspensionPercentage the suspension percentage.
     */
    public void setSuspensionPercentage(Double suspensionPercentage);

    /**
     * Returns the credit line notification email address.
     * @return the credit line notification email address.
     */
    public String getNotificationEmailAddress();

    /**
     * Sets the credit line notification email address.
     * @param notificationEmailAddress the credit line notification email address.
     */
    public void setNotificationEmailAddress(String notificationEmailAddress);


    /**
     * Return the date when the notification was sent out.
     * @return the date when the notification was sent out.
     */
    public Date getNotificationDate();

    /**
     * Sets the date when notification was sent out.
     * @param notificationDate the date when notification was sent out.
     */
    public void setNotificationDate(Date notificationDate);

    /**
     * Return the date when the warning was sent out.
     * @return the date when the warning was sent out.
     */
    public Date getWarningDate();

    /**
     * Sets the date when warning was sent out.
     * @param warningDate the date when warning was sent out.
     */
    public void setWarningDate(Date warningDate);

    /**
     * Return the date when the suspension was sent out.
     * @return the date when the suspension was sent out.
     */
    public Date getSuspensionDate();

    /**
     * Sets the date when suspension was sent out.
     * @param suspensionDate the date when suspension was sent out.
     */
    public void setSuspensionDate(Date suspensionDate);

    /**
     * Returns whether rule set defaults should be used
     * @return whether rule set defaults should be used.
     */
    public boolean isUseRuleSetDefaults();

    /**
     * Sets whether rule set defaults should be used
     * @param useRuleSetDefaults whether rule set defaults should be used
     */
    public void setUseRuleSetDefaults(boolean useRuleSetDefaults);

    /**
     * Returns the maximum tenor
     * @return the maximum tenor
     */
    public Tenor getMaximumTenor();

    /**
     * Sets the maximum tenor
     * @param maximumTenor maximum tenor
     */
    public void setMaximumTenor(Tenor maximumTenor);

    /**
     * Returns the minimum tenor
     * @return the minimum tenor
     */
    public Tenor getMinimumTenor();

    /**
     * Sets the minimum tenor
     * @param minimumTenor minimum tenor
     */
    public void setMinimumTenor(Tenor minimumTenor);

    /**
     * Returns the lock to be used while updating this rule.
     * @return the lock to be used while updating this rule.
     */
    public Lock getLock();

    /**
     * Is trading suspended?
     * @return whether trading is suspended.
     */
    public boolean isTradingSuspended();


    /**
    * Sets whether trading is suspended.
    * @param tradingSuspended whether trading is suspended.
    */
    public void setTradingSuspended(boolean tradingSuspended);


    /** Return the credit status 
     * @return the credit status 
     */
    public String getCreditStatus();

    /**
     * Return Legal Entity Identifier [LEI].
     * @return the LEI 
     */
    public String getLEI();    

    /**
     * Returns the exempt currency pair group
     * @return the exempt currency pair group
     */
    public CurrencyPairGroup getExemptCurrencyPairGroup();

    /**
     * Sets the exempt currency pair group
     * @param group exempt currency pair group
     */
    public void setExemptCurrencyPairGroup(CurrencyPairGroup group);

    /**
     * Returns the credit tenor profile
     * @return the credit tenor profile
     */
    public CreditTenorProfile getCreditTenorProfile();

    /**
     * Sets the creditTenorProfile
     * @param creditTenorProfile credit tenor profile
     */
    public void setCreditTenorProfile(CreditTenorProfile creditTenorProfile);

    /**
     * Checks whether to use the default exempt currency pair group
     * @return whether to use the default exempt currency pair group
     */
    public boolean isUseDefaultExemptCurrencyPairGroup();

    /**
     * Sets whether the default exempt currency pair group should be used
     * @param useDefaults whether the default exempt currency pair group should be used
     */
    public void setUseDefaultExemptCurrencyPairGroup(boolean useDefaults);
}
