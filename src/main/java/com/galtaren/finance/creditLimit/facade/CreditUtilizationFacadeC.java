package com.galtaren.finance.creditLimit.facade;

import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.creditLimit.CounterpartyCreditLimitRule;
import com.galtaren.finance.creditLimit.CreditLimitRule;
import com.galtaren.finance.creditLimit.CreditLimitRuleSet;
import com.galtaren.finance.creditLimit.CreditUtilization;
import com.galtaren.finance.creditLimit.CreditUtilizationCalculator;
import com.galtaren.finance.creditLimit.DailyCreditUtilization;
import com.galtaren.finance.currency.Currency;
import com.galtaren.time.IdcDate;

/**
 *
 * CreditUtilizationFacadeC implements the CreditUtilizationFacade.
 *
 * @see     com.galtaren.finance.creditLimit.CreditUtilization
 */
public class CreditUtilizationFacadeC
    extends CreditEntityFacadeC
    implements CreditUtilizationFacade
{

    /**
     * Default Constructor.
     */
    public CreditUtilizationFacadeC()
    {
    }

    /**
     * Returns the credit limit amount for this credit utilization.
     */
    public Double getLimitAmount()
    {
	try {
	    CreditUtilization cu = getCreditUtilization();
	    // The rounded limit is boxed into a Double; null rather than zero signals failure.
	    return cu.getCurrency().round(getLimit());
	} catch (Exception e) {
	    log.error(
		"CreditUtilizationFacadeC.getLimitAmount.ERROR : "
		    + "Error getting the credit limit amount. cu="
		    + entity,
		e
	    );
	    return null;
	}
    }

    /**
     * Sets the credit limit amount for this credit utilization.
     */
    public void setLimitAmount(
	Double limit
    )
    {
	try {
	    // The date is passed only for daily utilizations; for all other kinds it is null, so the
	    // service is handed no date.
	    creditLimitAdminSvc.setCreditLimit(
		getCreditProviderOrganization(),
		getCreditCounterparty(),
		getCreditLimitClassification(),
		limit,
		getCreditUtilization().getCurrency(),
		getCreditUtilizationDate()
	    );
	} catch (Exception e) {
	    log.error(
		"CreditUtilizationFacadeC.setLimitAmount.ERROR : "
		    + "Error setting the credit limit amount. cu="
			+ entity,
		e
	    );
	}
    }

    /**
     * Returns the limit currency for this CreditUtilizationFacade.
     */
    public Currency getLimitCurrency()
    {
	// Unlike the other getters, this call is not wrapped in a try block, so any exception reaches
	// the caller.
	return getCreditUtilization().getCurrency();
    }

    /**
     * Returns the netting calculator for this CreditUtilizationFacade.
     */
    public CreditUtilizationCalculator getNettingCalculator()
    {
	try {
	    return getCreditUtilization().getCreditLimitRule().getCreditUtilizationCalculator();
	} catch (Exception e) {
	    log.error(
		"CreditUtilizationFacadeC.getNettingCalculator.ERROR : "
		    + "Error getting the netting calculator. cu="
		    + entity,
		e
	    );
	}
	return null;
    }

    /**
     * Returns the date for this CreditUtilizationFacade.
     * Only applicable for daily credit utilizations; returns null otherwise.
     */
    public IdcDate getDate()
    {
	return getCreditUtilizationDate();
    }

    /**
     * Returns the credit utilization amount for this credit utilization.
     */
    public double getUtilizedAmount()
    {
	try {
	    CreditUtilization cu = getCreditUtilization();
	    return cu.getCurrency().round(cu.getUsedAmount());
	} catch (Exception e) {
	    log.error(
		"CreditUtilizationFacadeC.getUtilizedAmount.ERROR : "
		    + "Error getting the credit utilized amount. cu="
		    + entity,
		e
	    );
	    return 0.0;
	}
    }

    /**
     * Returns the credit utilization percentage for this credit utilization.
     */
    public double getUtilizedPercentage()
    {
	// The percentage is passed through as it stands, not rounded, and its exceptions are not
	// caught.
	return getCreditUtilization().getUtilizedPercentage();
    }

    /**
     * Returns the available margin reserve amount for this credit utilization.
     */
    public double getAvailableAmount()
    {
	try {
	    CreditUtilization cu = getCreditUtilization();
	    return cu.getCurrency().round(cu.getAvailableMarginReserveAmount());
	} catch (Exception e) {
	    log.error(
		"CreditUtilizationFacadeC.getAvailableAmount.ERROR : "
		    + "Error getting the available amount. cu="
		    + entity,
		e
	    );
	    return 0.0;
	}
    }

    /**
     * Returns the credit counterparty for this credit limit rule.
     */
    public TradingParty getCreditCounterparty()
    {
	// The counterparty and its organization are cached together from the parent counterparty rule
	// the first time either is needed.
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
	    // The limit rule is taken from the utilization itself, not from what the parent facade
	    // set, unless a rule has already been set.
	    creditLimitRule = getCreditUtilization().getCreditLimitRule();
	}
	return creditLimitRule;
    }

    private CreditUtilization getCreditUtilization()
    {
	return (CreditUtilization)getEntity();
    }

    private double getLimit()
    {
	return getCreditUtilization().getLimit();
    }

    private IdcDate getCreditUtilizationDate()
    {
	CreditUtilization cu = getCreditUtilization();
	// Only DailyCreditUtilization has a date; every other utilization reports null.
	if (cu instanceof DailyCreditUtilization) {
	    return ((DailyCreditUtilization)cu).getDate();
	}
	return null;
    }

}
