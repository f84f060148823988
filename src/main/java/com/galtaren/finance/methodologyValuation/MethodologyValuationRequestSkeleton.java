package com.galtaren.finance.methodologyValuation;

import com.galtaren.finance.aggregationRule.AggregationRule;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.methodologyConfiguration.MethodologyConfigurationSet;
import com.galtaren.finance.pricing.PricingObjective;
import com.galtaren.time.IdcDate;
import com.galtaren.user.User;

import org.eclipse.persistence.sessions.Session;

/**
 * This is part of the public interface of the Methodology Valuation Subsystem.
 * <p>
 * MethodologyValuationRequestSkeleton is the value object form of the MethodologyValuationRequest.
 * The skeleton exists to remove the dependencies on the related server-side objects that MethodologyValuationRequest
 * contains/references.
 */

public interface MethodologyValuationRequestSkeleton
{
	/**
	 * Looks up every referenced object by id in the given session and builds a new entity request
	 * from them.
	 */
	public MethodologyValuationRequest convert(Session aSession);
	public AggregationRule getAggregationRule();
	public MethodologyConfigurationSet getMethodologyConfigurationSet();
	public PricingObjective getPricingObjective();
	public Currency getReportingCurrency();
	public String getRequestStatus();
	public MethodologyValuationScheduler getScheduler();
	public User getUser();
	public IdcDate getValuationDate();
	/**
	 * Always true for the skeleton form.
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
