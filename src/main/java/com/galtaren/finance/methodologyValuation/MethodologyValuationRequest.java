package com.galtaren.finance.methodologyValuation;

import com.galtaren.finance.aggregationRule.AggregationRule;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.methodologyConfiguration.MethodologyConfigurationSet;
import com.galtaren.finance.pricing.PricingObjective;
import com.galtaren.persistence.Entity;
import com.galtaren.time.IdcDate;
import com.galtaren.user.User;

/**
 * This is an internal portion of the Methodology Valuation Subsystem.
 * <p>
 * This interface defines the contract for a MethodologyValuationRequest. 
 * The request eventually calls itself a methodology configuration set running organized groups of valuation methodologies
 * and aggregating the results.
 */
 
public interface MethodologyValuationRequest extends Entity
{
	/**
	 * Attribute name for the user relationship, for use in query expressions.
	 */
	public static final String User = "user";

	public AggregationRule getAggregationRule();
	public MethodologyConfigurationSet getMethodologyConfigurationSet();
	public PricingObjective getPricingObjective();
	public Currency getReportingCurrency();
	public String getRequestStatus();
	public MethodologyValuationScheduler getScheduler();
	public User getUser();
	public IdcDate getValuationDate();
	
	/**
	 * False for the entity form and true for the skeleton form, so callers can tell the two apart
	 * through the shared method names.
	 */
	public boolean isSkeletonRequest();
	public void setAggregationRule(AggregationRule newValue);
	public void setMethodologyConfigurationSet(MethodologyConfigurationSet newValue);
	public void setPricingObjective(PricingObjective newValue);
	public void setReportingCurrency(Currency newValue);
	public void setRequestStatus(String newValue);
	public void setScheduler(MethodologyValuationScheduler newValue);
	public void setUser(User newValue);
	public void setValuationDate(IdcDate newValue);
}
