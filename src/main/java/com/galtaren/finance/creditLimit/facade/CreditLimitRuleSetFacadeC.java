package com.galtaren.finance.creditLimit.facade;

import com.galtaren.facade.FacadeFactory;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.creditLimit.CounterpartyCreditLimitRule;
import com.galtaren.finance.creditLimit.CreditLimitRuleSet;
import com.galtaren.rule.Rule;
import com.galtaren.user.Organization;

import java.util.Collection;
import java.util.HashSet;

/**
 *
 * CreditLimitRuleSetFacadeC implements the CreditLimitRuleSetFacade.
 *
 * @see     com.galtaren.finance.creditLimit.CreditLimitRuleSet
 */
public class CreditLimitRuleSetFacadeC
    extends CreditEntityFacadeC
    implements CreditLimitRuleSetFacade
{

    static {
	// Registers this class under FACADE_NAME for CreditLimitRuleSet entities when the class loads.
	FacadeFactory.setFacade(FACADE_NAME, CreditLimitRuleSet.class, CreditLimitRuleSetFacadeC.class);
    }

    /**
     * Default Constructor.
     */
    public CreditLimitRuleSetFacadeC()
    {
    }

    /**
     * Returns if the rule set is enabled or not.
     */
    public boolean isCreditEnabled()
    {
	try {
	    return getRuleSet().isEnabled();
	} catch (Exception e) {
	    log.error(
		"CreditLimitRuleSetFacadeC.isCreditEnabled.ERROR : "
		    + "Error getting the enable/disable. ruleset="
			+ entity,
		e
	    );
	    // If the enabled flag cannot be read, the rule set is reported as enabled, so credit
	    // checking is treated as on.
	    return true;
	}
    }

    /**
     * Sets if the rule set is enabled or not.
     */
    public void setCreditEnabled(
	boolean enable
    )
    {
	try {
	    // Enabling applies to the provider organization as a whole through the admin service, not
	    // only to this entity.
	    creditLimitAdminSvc.setCreditEnabled(
		getCreditProviderOrganization(), enable
	    );
	} catch (Exception e) {
	    log.error(
		"CreditLimitRuleSetFacadeC.setCreditEnabled.ERROR : "
		    + "Error getting the enable/disable. ruleset="
			+ entity,
		e
	    );
	}
    }

    /**
     * Returns the percentage to notify credit administrator.
     * Returns null if not defined for this level.
     *
     */
    public Double getNotificationPercentage()
    {
	return getRuleSet().getNotificationPercentage();
    }

    /**
     * Sets the percentage to notify credit administrator at.
     */
    public void setNotificationPercentage(
	Double percent
    )
    {
	try {
	    // Null is ignored rather than clearing the value, so this setter cannot remove a
	    // percentage once it is set.
	    if (percent != null) {
		creditLimitAdminSvc.setNotificationPercentage(
		    getCreditProviderOrganization(),
		    percent.doubleValue()
		);
	    }
	} catch (Exception e) {
	    log.error(
		"CreditLimitRuleSetFacadeC.setNotificationPercentage.ERROR : "
		    + "Error setting the notification percentage. ruleset="
			+ entity,
		e
	    );
	}
    }

    /**
     * Returns the percentage to send a warning to the credit officer at.
     * Returns null if not defined for this level.
     *
     * @return  Double
     *              Value of warning percentage rate or null.
     */
    public Double getWarningPercentage()
    {
	return getRuleSet().getWarningPercentage();
    }

    /**
     * Sets the percentage to send a warning to the credit officer at.
     */
    public void setWarningPercentage(
	Double percent
    )
    {
	try {
	    // Null is ignored here too; the stored warning percentage stays unchanged.
	    if (percent != null) {
		creditLimitAdminSvc.setWarningPercentage(
		    getCreditProviderOrganization(),
		    percent.doubleValue()
		);
	    }
	} catch (Exception e) {
	    log.error(
		"CreditLimitRuleSetFacadeC.setWarningPercentage.ERROR : "
		    + "Error setting warning percentage. ruleset="
			+ entity,
		e
	    );
	}
    }

    /**
     * Returns the percentage to suspend trading with credit officer at.
     * Returns null if not defined for this level.
     *
     * @return  Double
     *              Value of suspension percentage of null.
     */
    public Double getSuspensionPercentage()
    {
	return getRuleSet().getSuspensionPercentage();
    }

    /**
     * Sets the percentage to suspend trading with credit officer at.
     */
    public void setSuspensionPercentage(
	Double percent
    )
    {
	try {
	    // Null leaves the suspension percentage unchanged.
	    if (percent != null) {
		creditLimitAdminSvc.setSuspensionPercentage(
		    getCreditProviderOrganization(),
		    percent.doubleValue()
		);
	    }
	 } catch (Exception e) {
	    log.error(
		"CreditLimitRuleSetFacadeC.setSuspensionPercentage.ERROR : "
		    + "Error getting the enable/disable. ruleset="
			+ entity,
		e
	    );
	}
    }

    /**
     * Returns the notification email address for this CreditLimitRuleSetFacade.
     */
    public String getNotificationEmailAddress()
    {
	return getRuleSet().getNotificationEmailAddress();
    }

    /**
     * Sets the notification email address for this CreditLimitRuleSetFacade.
     */
    public void setNotificationEmailAddress(
	String email
    )
    {
	try {
	    // Null, empty and whitespace-only addresses are ignored; a valid address is stored
	    // trimmed, so " a@b " is saved as "a@b".
	    if (email != null
		&& email.trim().length() > 0
	    ) {
		creditLimitAdminSvc.setNotificationEmailAddress(
		    getCreditProviderOrganization(),
		    email.trim()
		);
	    }
	} catch (Exception e) {
	    log.error(
		"CreditLimitRuleSetFacadeC.setNotificationEmailAddress.ERROR : "
		    + "Error setting the notification email address. ruleset="
			+ entity,
		e
	    );
	}
    }

    /**
     * Returns a list of CounterpartyCreditLimitRuleFacades that are for this
     * credit limit rule set.
     */
    public Collection getCounterpartyCreditLimitRuleFacades()
    {
	// Every rule in the set is cast to CounterpartyCreditLimitRule; any other rule type causes a
	// ClassCastException.
	Collection<Rule> rules = getRuleSet().getRules();
	Collection<CounterpartyCreditLimitRuleFacade> facades
	    = new HashSet<CounterpartyCreditLimitRuleFacade>(rules.size());
	for (Rule rule : rules) {
	    CounterpartyCreditLimitRule cclr = (CounterpartyCreditLimitRule)rule;
	    facades.add(createCounterpartyCreditLimitRuleFacade(cclr));
	}
	return facades;
    }

    /**
     * Returns the CounterpartyCreditLimitRuleFacade of this credit limit rule set
     * for the given trading party, or null if there is none.
     */
    public CounterpartyCreditLimitRuleFacade getCounterpartyCreditLimitRuleFacade(
	TradingParty cpty
    )
    {
	// A null counterparty returns null without scanning the rules. Otherwise the first matching
	// rule wins, so a duplicate counterparty would never be returned.
	if (cpty != null) {
	    Collection<Rule> rules = getRuleSet().getRules();
	    for (Rule rule : rules) {
		CounterpartyCreditLimitRule cclr = (CounterpartyCreditLimitRule)rule;
		if (cpty.equals(cclr.getTradingParty())) {
		    return createCounterpartyCreditLimitRuleFacade(cclr);
		}
	    }
	}
	return null;
    }

    /**
     * Returns the CounterpartyCreditLimitRuleFacade of this credit limit rule set
     * for the given trading party organization, or null if there is none.
     */
    public CounterpartyCreditLimitRuleFacade getCounterpartyCreditLimitRuleFacade(
	Organization org
    )
    {
	// Matches by the trading party organization; as with the counterparty lookup, null returns
	// null and the first match wins.
	if (org != null) {
	    Collection<Rule> rules = getRuleSet().getRules();
	    for (Rule rule : rules) {
		CounterpartyCreditLimitRule cclr = (CounterpartyCreditLimitRule)rule;
		if (org.equals(cclr.getTradingPartyOrganization())) {
		    return createCounterpartyCreditLimitRuleFacade(cclr);
		}
	    }
	}
	return null;
    }

    /**
     * Returns the credit limit rule set for this CreditLimitRuleSetFacade.
     */
    public CreditLimitRuleSet getCreditLimitRuleSet()
    {
	if (creditLimitRuleSet == null) {
	    creditLimitRuleSet = getRuleSet();
	}
	return creditLimitRuleSet;
    }

    private CreditLimitRuleSet getRuleSet()
    {
	return (CreditLimitRuleSet)getEntity();
    }

    /**
     * A new facade is built on each call and carries the provider organization, counterparty,
     * counterparty organization and rule set. Callers should not assume two calls give the same
     * object.
     */
    private CounterpartyCreditLimitRuleFacade createCounterpartyCreditLimitRuleFacade(
	CounterpartyCreditLimitRule cclr
    )
    {
	CounterpartyCreditLimitRuleFacade facade = (CounterpartyCreditLimitRuleFacade)cclr.getFacade(
	    "COUNTERPARTY_CREDIT_LIMIT_RULE_FACADE"
	);
	facade.setCreditProviderOrganization(getCreditProviderOrganization());
	facade.setCreditCounterparty(cclr.getTradingParty());
	facade.setCreditCounterpartyOrganization(cclr.getTradingPartyOrganization());
	facade.setCreditLimitRuleSet(getRuleSet());
	return facade;
    }

}
