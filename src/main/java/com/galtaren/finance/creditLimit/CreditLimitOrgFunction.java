package com.galtaren.finance.creditLimit;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.marketData.MarketDataSet;
import com.galtaren.time.DatePeriod;
import com.galtaren.time.IdcDateTime;
import com.galtaren.user.OrganizationFunction;

import java.util.Collection;

/**
 * Models an organization function that specifies credit limit policy and configuration data for an organization.
 */
public interface CreditLimitOrgFunction extends OrganizationFunction {

    /**
     * Return the credit limit rule set for this organization.
     *
     * @return The credit limit rule set that is owned by this organization.
     */
    CreditLimitRuleSet getCreditLimitRuleSet();

    /**
     * Set the credit limit rule set for this organization.
     *
     * @param clrs The credit limit rule set that is owned by this organization.
     */
    void setCreditLimitRuleSet(CreditLimitRuleSet clrs);

    /**
     * @return The market data set to use in the calulation of credit exposures
     */
    MarketDataSet getMarketDataSet();

    /**
     * @param mds The market data set to use in the calulation of credit exposures
     */
    void setMarketDataSet(MarketDataSet mds);

    /**
     * Get inbound JMS queue name.
     *
     * @return Name of queue on which the organization receives messages from external systems
     */
    String getInboundQueueName();

    /**
     * Set the inbound JMS queue name.
     *
     * @param name Name of queue on which the organization receives messages from external systems
     */
    void setInboundQueueName(String name);

    /**
     * Get outbound JMS queue name
     *
     * @return Name of queue on which the system sends messages to external systems
     */
    String getOutboundQueueName();

    /**
     * Set the outbound JMS queue name.
     *
     * @param name Name of queue on which the system sends messages to external systems
     */
    void setOutboundQueueName(String name);

    /**
     * @return <code>true</code> if this organization provides credit to/receives credit from other organizations
     */
    boolean isExternalCredit();

    /**
     * @param external <code>true</code> if this organization provides credit to/receives credit from other organizations
     */
    void setExternalCredit(boolean external);

    /**
     * @return The time in seconds that limit check responses should arrive in.
     */
    int getLimitCheckResponseExpiryTime();

    /**
     * Sets the time in seconds that limit check responses should arrive in
     *
     * @param expiry The time in seconds that limit check responses should arrive in.
     */
    void setLimitCheckResponseExpiryTime(int expiry);

    /**
     * @return true if arriving deal messages should be automatically accepted if the limit check response does not arrive
     */
    boolean isAutoAcceptOnLimitCheckResponseExpiry();

    /**
     * @param autoAccept true if arriving deal messages should be automatically accepted if the limit check response does not arrive
     */
    void setAutoAcceptOnLimitCheckResponseExpiry(boolean autoAccept);

    /**
     * @return true if limit regenerations messages received from external systems are to be automatically applies to the appropriate investor or broker rule sets
     */
    boolean isExternalCreditLimitUpdates();

    /**
     * @param limitUpdates true if limit regenerations messages received from external systems are to be automatically applies to the appropriate investor or broker rule sets
     */
    void setExternalCreditLimitUpdates(boolean limitUpdates);

    /**
     * @return true if limits can be regenerated for this organization's rule sets
     */
    boolean isEndOfDayRegenerationEnabled();

    /**
     * @param enable true if limits can be regenerated for this organization's rule sets
     */
    void setEndOfDayRegenerationEnabled(boolean enable);

    /**
     * @return true if limit messages sent to trading positions should include warnings if counterparty positions change
     */
    boolean isRealTimeCreditRevaluation();

    /**
     * @param realTimeReval true if limit messages sent to trading positions should include warnings if counterparty positions change
     */
    void setRealTimeCreditRevaluation(boolean realTimeReval);
    
    /**
     * @return A collection organizing and sorting the credit limit classifications supported.
     */
    Collection<CreditLimitClassification> getSupportedCreditLimitClassifications();

    /**
     * @param types An collection organizing and sorting the credit limit classifications supported.
     */
    void setSupportedCreditLimitClassifications(Collection<CreditLimitClassification> types);

    /**
     * @return The date and time when credit limits for the organization were last regenerated
     */
    IdcDateTime getRegeneratedDateTime();

    /**
     * @param dt The date and time when credit limits for the organization were last regenerated
     */
    void setRegeneratedDateTime(IdcDateTime dt);

    /**
     * The period from which the used amounts are restored for new day
     *
     * @return the credit utilization period.
     */
    DatePeriod getCreditUtilizationPeriod();

    /**
     * Set the utilization period to include long term temp source used, interest etc. These are typically
     * produced when the date time rolls to the start of new day.
     *
     * @param dp the utilization period to include long term temp source used, interest etc. These are typically produced when the date time rolls to the start of new day.
     */
    void setCreditUtilizationPeriod(DatePeriod dp);

    /**
     * @return the default rule Daily Credit Utilization Calculator configured for this rule.
     */
    CreditUtilizationCalculator getDefaultDailyCreditUtilizationCalculator();

    /**
     * @param calc the default rule Daily Credit Utilization Calculator configured for this rule.
     */
    void setDefaultDailyCreditUtilizationCalculator(CreditUtilizationCalculator calc);

    /**
     * @return the default rule Aggregate Credit Utilization Calculator configured for this rule, or null.
     */
    CreditUtilizationCalculator getDefaultAggregateCreditUtilizationCalculator();

    /**
     * @param calc the default rule Aggregate Credit Utilization Calculator configured for this rule, or null.
     */
    void setDefaultAggregateCreditUtilizationCalculator(CreditUtilizationCalculator calc);


    /**
     * @return TRUE of TOM credit exposure is implemented at organization level.
     */
    boolean isOrgLevelCreditExposure();

    /**
     * @param orgLevel TRUE of TOM credit exposure is implemented at organization level.
     */
    void setOrgLevelCreditExposure(boolean orgLevel);

    /**
     * @return the limit currency.
     */
    Currency getCreditLimitCurrency();

    /**
     * @param limitCcy the limit currency.
     */
    void setCreditLimitCurrency(Currency limitCcy);

    /**
     * @return the tenor of TOM credit in days.
     */
    int getDailyExposureHorizon();

    /**
     * @param numberOfDays the tenor of TOM credit in days.
     */
    void setDailyExposureHorizon(int numberOfDays);   

    /**
     * return if rejection email should be enabled.
     *
     * @return TRUE if rejection email should be enabled. 
     */
    boolean isEnableRejectionEmail();

    /**
     * @param enable TRUE if rejection email should be enabled.
     */
    void setEnableRejectionEmail(boolean enable);

    /**
     * Return the FROM email address of the sender.
     *
     * @return the FROM email address of the sender.
     */
    String getSenderEmailAddress();

    /**
     * Set the FROM email address of the sender.
     *
     * @param email the FROM email address of the sender.
     */
    void setSenderEmailAddress(String email);
}
