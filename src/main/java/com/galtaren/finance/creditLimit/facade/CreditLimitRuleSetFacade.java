package com.galtaren.finance.creditLimit.facade;

import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.user.Organization;

import java.util.Collection;

/**
 *
 * CreditLimitRuleSetFacade defines the credit limit facade used to alter a
 * credit rule set for a credit provider organization.
 *
 * @see     com.galtaren.finance.creditLimit.CreditLimitRuleSet
 */
public interface CreditLimitRuleSetFacade
    extends CreditEntityFacade
{

    /** FACADE_NAME used by the {@link com.galtaren.facade.FacadeFactory} */
    public static final String FACADE_NAME
	= "CREDIT_LIMIT_RULESET_FACADE";

    /**
     * Returns if the rule set is enabled or not.
     */
    public boolean isCreditEnabled();

    /**
     * Sets if the rule set is enabled or not.
     */
    public void setCreditEnabled(
	boolean enable
    );

    /**
     * Returns the percentage to notify credit administrator.
     * Returns null if not defined for this level.
     *
     */
    public Double getNotificationPercentage();

    /**
     * Sets the percentage to notify credit administrator at.
     */
    public void setNotificationPercentage(
	Double percent
    );

    /**
     * Returns the percentage to send a warning to the credit officer at.
     * Returns null if not defined for this level.
     *
     * @return  Double
     *              Value of warning percentage rate or null.
     */
    public Double getWarningPercentage();

    /**
     * Sets the percentage to send a warning to the credit officer at.
     */
    public void setWarningPercentage(
	Double percent
    );

    /**
     * Returns the percentage to suspend trading with credit officer at.
     * Returns null if not defined for this level.
     *
     * @return  Double
     *              Value of suspension percentage of null.
     */
    public Double getSuspensionPercentage();

    /**
     * Sets the percentage to suspend trading with credit officer at.
     */
    public void setSuspensionPercentage(
	Double percent
    );

    /**
     * Returns the notification email address for this CreditLimitRuleSetFacade.
     */
    public String getNotificationEmailAddress();

    /**
     * Sets the notification email address for this CreditLimitRuleSetFacade.
     */
    public void setNotificationEmailAddress(
	String email
    );

    /**
     * Returns a list of CounterpartyCreditLimitRuleFacades that are for this
     * credit limit rule set.
     */
    public Collection<CounterpartyCreditLimitRuleFacade> getCounterpartyCreditLimitRuleFacades();

    /**
     * Returns the CounterpartyCreditLimitRuleFacade of this credit limit rule set
     * for the given trading party, or null if there is none.
     */
    public CounterpartyCreditLimitRuleFacade getCounterpartyCreditLimitRuleFacade(
	TradingParty cpty
    );

    /**
     * Returns the CounterpartyCreditLimitRuleFacade of this credit limit rule set
     * for the given trading party organization, or null if there is none.
     */
    public CounterpartyCreditLimitRuleFacade getCounterpartyCreditLimitRuleFacade(
	Organization org
    );

}
