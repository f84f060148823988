package com.galtaren.finance.creditLimit;

import com.galtaren.finance.currency.CurrencyPairGroup;
import com.galtaren.finance.marketData.MarketDataSet;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.rule.RuleSet;
import com.galtaren.user.Organization;

import java.util.Date;

/**
 * Interface for Organization credit exposure limits
 */
public interface CreditLimitRuleSet extends RuleSet {

    /**
     * @return The organization that credit is being advanced by
     */
    Organization getOrganization();

    /**
     * Set the organization that credit is being advanced by
     * 
     * @param organization The organization
     */
    void setOrganization(Organization organization);
    
    /**
     * @return The market data set for the credit rule set
     */
    MarketDataSet getMarketDataSet();

    /**
     * @param marketDataSet The market data set for the credit rule set
     */
    void setMarketDataSet(MarketDataSet marketDataSet);

    /**
     * Initialise the credit limits for this ruleset
     */
    void resetCreditUtilizations();

    /**
     * @return true if this rule set is enabled
     */
    boolean isEnabled();

    /**
     * @param enable true if this rule set is enabled
     */
    void setEnabled(boolean enable);

    /**
     * @return true if new counterparties are automatically added to the credit limit rule set
     */
    boolean isNewCounterpartyEnabled();

    /**
     * @param enable true if new counterparties are automatically added to the credit limit rule set
     */
    void setNewCounterpartyEnabled(boolean enable);

    /**
     * @return the maximum usage percentage of credit limits before in-system notifications are sent
     */
    Double getNotificationPercentage();

    /**
     * @param percentage the maximum usage percentage of credit limits before in-system notifications are sent
     */
    void setNotificationPercentage(Double percentage);

    /**
     * @return the maximum usage percentage of credit limits before warning in-system notifications are sent
     */
    Double getWarningPercentage();

    /**
     * Sets the maximum usage percentage of credit limits before warning in-system notifications are sent
     *
     * @param percentage the maximum usage percentage of credit limits before warning in-system notifications are sent
     */
    void setWarningPercentage(Double percentage);

    /**
     * @return the maximum usage percentage of credit limits after which trading is prohibited
     */
    Double getSuspensionPercentage();

    /**
     * @param percentage the maximum usage percentage of credit limits after which trading is prohibited
     */
    void setSuspensionPercentage(Double percentage);

    /**
     * @return the email address where notifications are sent
     */
    String getNotificationEmailAddress();
    
    /**
     * @param emailAddress the email address where notifications are sent
     */
    void setNotificationEmailAddress(String emailAddress);
        
    /**
     *  Return the date on which a notification must be sent for the credit rule sets on a daily basis.
     * 
     * @return Date on which a notification needs to be sent.
     */
    Date getNotificationDate();
	
    /**
    *  Set the date on which a notification needs to be sent.
    * @param date Date on which a notification needs to be sent.
    */
    void setNotificationDate(Date date);

    /**
     * @return the date warning on which the warning  must be sent for the credit rule sets on a daily basis.
     */
    Date getWarningDate();
	
    /**
     * @param date Date on which a warning must be sent.
     */
    void setWarningDate(Date date);

    /**
     * Return the date on which trading must be suspended for the credit rule sets.
     *
     * @return the date on which trading must be suspended for the credit rule sets.
     */
    Date getSuspensionDate();

    /**
     * Sets  the date on which trading must be suspended for the credit rule sets.
     *
     * @param date the date on which trading must be suspended for the credit rule sets.
     */
    void setSuspensionDate(Date date);

    /**
     * Returns the {@link MarginTemplate} that applies to this credit rule set.
     *
     * @return the template
     */
    MarginTemplate getMarginTemplate();

    /**
     * Sets the {@link MarginTemplate} this credit rule set.
     *
     * @param template the margin template.
     */
    void setMarginTemplate(MarginTemplate template);

    /**
     * Returns the Leverage Factor that applies to this credit rule set
     *
     * @return the Leverage Factor
     */
    Double getLeverageFactor(); 
    
    /**
     * Sets the Leverage factor to this credit rule set
     * 
     */
    void setLeverageFactor(Double factor); 

    /**
     * Checks whether P&L applies for this credit rule set.
     *
     * @return TRUE or FALSE
     */
    Boolean isApplyPandL();

    /**
     * Sets whether P&L applies to this credit rule set.
     *
     * @param isPandL TRUE or FALSE
     */
    void setApplyPandL(Boolean isPandL);

   /**
     * Checks whether positions dated the current date should be ignored against this rule set
     *
     * @return TRUE or FALSE
     */
    Boolean ignoreCurrentDatePositions();

    /**
     * Sets whether positions dated the current date should be ignored against this rule set
     *
     * @param ignoreCurrentDatePositions TRUE or FALSE
     */
    void setIgnoreCurrentDatePositions(Boolean ignoreCurrentDatePositions);

    /**
     * Returns the maximum credit tenor against this credit rule set.
     *
     * @return the maximum credit tenor.
     */
    Tenor getMaximumTenor();

    /**
     * Sets the maximum credit tenor against this credit rule set.
     *
     * @param tenor the maximum credit tenor.
     */
    void setMaximumTenor(Tenor tenor);

    /**
     * Returns the minimum credit tenor against this credit rule set.
     *
     * @return the minimum credit tenor.
     */
    Tenor getMinimumTenor();

    /**
     * Sets the minimum credit tenor against this credit rule set.
     *
     * @param tenor the minimum credit tenor.
     */
    void setMinimumTenor(Tenor tenor);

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
     * Returns whether P&L updates are daily
     * @return TRUE or FALSE
     */
    Boolean isDailyPL();

    /**
     * Indicates whether P&L updates are daily
     * @param pl TRUE if daily P&L
     */
    void setDailyPL(Boolean pl);

    
    /**
     * Returns whether trading is currently suspended.
     *
     * @return wher trading is currently suspended.
     */
    boolean isTradingSuspended();

    /**
     * Sets whether trading is currently suspended.
     *
     * @param suspended whether trading is currently suspended. 
     */
    void setTradingSuspended(boolean suspended);    


    /**
     * Returns the credit status of this rule against the current transaction in the workflow message (if any).
     *
     * @return the credit status
     */
    String getCreditStatus();

    /**
     * Returns the exempt currency pair group configured for this credit rule set.
     *
     * @return the exempt currency pair group, or null if one is not configured.
     */
    CurrencyPairGroup getExemptCurrencyPairGroup();

    /**
     * Sets the exempt currency pair group configured for this credit rule set.
     *
     * @param group the group, or null if no exempt currency pair group is configured.
     */
    void setExemptCurrencyPairGroup(CurrencyPairGroup group);

    /**
     * Returns the configured credit tenor profile for this credit rule set.
     *
     * @return the credit tenor profile, or null if none is configured.
     */
    CreditTenorProfile getCreditTenorProfile();

    /**
     * Sets the configured credit tenor profile for this credit rule set.
     *
     * @param profile the credit tenor profile, or null.
     */
    void setCreditTenorProfile(CreditTenorProfile profile);
}
