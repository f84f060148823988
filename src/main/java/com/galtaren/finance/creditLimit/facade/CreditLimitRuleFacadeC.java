package com.galtaren.finance.creditLimit.facade;

import com.galtaren.facade.FacadeFactory;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.creditLimit.CounterpartyCreditLimitRule;
import com.galtaren.finance.creditLimit.CreditLimitRule;
import com.galtaren.finance.creditLimit.CreditLimitRuleSet;
import com.galtaren.finance.creditLimit.CreditUtilization;
import com.galtaren.finance.creditLimit.CreditUtilizationCalculator;
import com.galtaren.finance.currency.Currency;

import java.util.Collection;
import java.util.HashSet;

/**
 *
 * CreditLimitRuleFacadeC implements the CreditLimitRuleFacade.
 *
 * @see     com.galtaren.finance.creditLimit.CreditLimitRule
 */
public class CreditLimitRuleFacadeC
    extends CreditEntityFacadeC
    implements CreditLimitRuleFacade
{

    static {
	// Registers this class as the facade for CreditLimitRule under the given name when the class
	// loads; lookups by that name find nothing until this class has been loaded.
	FacadeFactory.setFacade("CREDIT_LIMIT_RULE_FACADE", CreditLimitRule.class, CreditLimitRuleFacadeC.class);
    }

    /**
     * Default Constructor.
     */
    public CreditLimitRuleFacadeC()
    {
    }

    /**
     * Returns the credit limit amount for this credit limit rule.
     * Returns 0.0 if the limit amount can not be determined.
     *
     */
    public double getLimitAmount()
    {
	try {
	    CreditLimitRule clr = getCreditRule();
	    // The amount is rounded by the rule's own currency, so callers see the value at that
	    // currency's precision rather than the raw stored double.
	    return clr.getCurrency().round(clr.getLimitAmount());
	} catch (Exception e) {
	    log.error(
		"CreditLimitRuleFacadeC.getLimitAmount.ERROR : "
		    + "Error getting the credit limit amount. clr="
			+ entity,
		e
	    );
	    // On failure a zero limit comes back, so callers cannot tell an error from a real zero
	    // limit except through the log.
	    return 0.0;
	}
    }

    /**
     * Sets the credit limit amount for this credit limit rule.
     */
    public void setLimitAmount(
	double limit
    )
    {
	try {
	    // Changes go through the admin service keyed by provider, counterparty and classification
	    // instead of writing to the rule directly; the currency is kept as the rule's current one.
	    creditLimitAdminSvc.setCreditLimit(
		getCreditProviderOrganization(),
		getCreditCounterparty(),
		getCreditLimitClassification(),
		limit,
		getCreditRule().getCurrency()
	    );
	} catch (Exception e) {
	    log.error(
		"CreditLimitRuleFacadeC.setLimitAmount.ERROR : "
		    + "Error setting the credit limit amount. clr="
			+ entity,
		e
	    );
	    throw new IllegalStateException("Credit limit amount not set. clr=" + entity, e);
	}
    }

    /**
     * Returns the limit currency for this CreditLimitRuleFacade.
     */
    public Currency getLimitCurrency()
    {
	try {
	    return getCreditRule().getCurrency();
	} catch (Exception e) {
	    log.error(
		"CreditLimitRuleFacadeC.getLimitCurrency.ERROR : "
		    + "Error getting the credit limit currency. clr="
			+ entity,
		e
	    );
	    // Null here means the currency could not be read; setLimitCurrency never changes it.
	    return null;
	}
    }

    /**
     * Sets the limit currency for this CreditLimitRuleFacade.
     * Read only, so does nothing.
     */
    public void setLimitCurrency(
	Currency ccy
    )
    {
    }

    /**
     * Returns the netting calculator for this CreditLimitRuleFacade.
     */
    public CreditUtilizationCalculator getNettingCalculator()
    {
	try {
	    return getCreditRule().getCreditUtilizationCalculator();
	} catch (Exception e) {
	    log.error(
		"CreditLimitRuleFacadeC.getNettingCalculator.ERROR : "
		    + "Error getting the netting calculator. clr="
			+ entity,
		e
	    );
	}
	return null;
    }

    /**
     * Sets the netting calculator for this CreditLimitRuleFacade.
     */
    public void setNettingCalculator(
	CreditUtilizationCalculator calc
    )
    {
	try {
	    creditLimitAdminSvc.setNettingMethodology(
		getCreditProviderOrganization(),
		getCreditCounterparty(),
		getCreditLimitClassification(),
		calc
	    );
	} catch (Exception e) {
	    log.error(
		"CreditLimitRuleFacadeC.setNettingCalculator.ERROR : "
		    + "Error setting the netting calculator. cu="
			+ entity
			+ ",calc="
			+ calc,
		e
	    );
	}
    }

    /**
     * Returns facades for the used credit utilizations of this credit limit rule.
     */
    public Collection<CreditUtilizationFacade> getUsedCreditUtilizationFacades()
    {
	// getCreditRule throws ClassCastException if the entity is not a CreditLimitRule; this method
	// does not catch it.
	return getCreditUtilizationFacades(getUsedCreditUtilizations(getCreditRule()));
    }

    /**
     * Returns facades for the credit utilizations of this credit limit rule.
     */
    public Collection<CreditUtilizationFacade> getCreditUtilizationFacades()
    {
	return getCreditUtilizationFacades(getCreditRule().getCreditUtilizations());
    }

    /**
     * Returns the credit counterparty for this credit limit rule.
     */
    public TradingParty getCreditCounterparty()
    {
	// The counterparty and its organization are cached together the first time, so later calls see
	// the values from that first lookup.
	if (creditCounterparty == null) {
	    creditCounterparty = getCounterpartyCreditLimitRule().getTradingParty();
	    creditCounterpartyOrganization = getCounterpartyCreditLimitRule().getTradingPartyOrganization();
	}
	return creditCounterparty;
    }

    /**
     * Returns the credit limit rule set for this credit limit rule.
     */
    public CreditLimitRuleSet getCreditLimitRuleSet()
    {
	if (creditLimitRuleSet == null) {
	    creditLimitRuleSet = (CreditLimitRuleSet)getCounterpartyCreditLimitRule().getRuleSet();
	}
	return creditLimitRuleSet;
    }

    /**
     * Returns the CounterpartyCreditLimitRule the credit limit rule is a child of.
     */
    public CounterpartyCreditLimitRule getCounterpartyCreditLimitRule()
    {
	if (counterpartyCreditLimitRule == null) {
	    // The parent rule is cast to CounterpartyCreditLimitRule, so this facade assumes every
	    // credit limit rule hangs under one.
	    counterpartyCreditLimitRule = (CounterpartyCreditLimitRule)getCreditLimitRule().getParentRule();
	}
	return counterpartyCreditLimitRule;
    }

    /**
     * Returns the credit limit rule for this facade.
     */
    public CreditLimitRule getCreditLimitRule()
    {
	if (creditLimitRule == null) {
	    creditLimitRule = getCreditRule();
	}
	return creditLimitRule;
    }

    private CreditLimitRule getCreditRule()
    {
	return (CreditLimitRule)getEntity();
    }

    /**
     * Each utilization facade is given this rule's context up front so that it does not have to
     * walk back up the rule tree. The result is a HashSet, so facades that compare equal collapse
     * into one entry.
     */
    private Collection<CreditUtilizationFacade> getCreditUtilizationFacades(Collection<CreditUtilization> utils)
    {
	Collection<CreditUtilizationFacade> facades = new HashSet<CreditUtilizationFacade>(utils.size());
	for (CreditUtilization cu : utils) {
	    CreditUtilizationFacade facade = (CreditUtilizationFacade)cu.getFacade(
		CreditUtilizationFacade.FACADE_NAME
	    );
	    // Getting the counterparty also fills the cached counterparty organization, so this call
	    // must come before the organization getter on the next line.
	    facade.setCreditProviderOrganization(getCreditProviderOrganization());
	    facade.setCreditCounterparty(getCreditCounterparty());
	    facade.setCreditCounterpartyOrganization(getCreditCounterpartyOrganization());
	    facade.setCreditLimitRuleSet(getCreditLimitRuleSet());
	    facade.setCreditLimitRule(getCreditRule());
	    facade.setCreditLimitClassification(getCreditLimitClassification());
	    facades.add(facade);
	}
	return facades;
    }

}
