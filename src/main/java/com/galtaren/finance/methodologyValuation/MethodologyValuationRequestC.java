/*
 * Holds one persistent valuation request, keeping its related aggregation rule, configuration set,
 * pricing objective, currency and user in EclipseLink value holders so they can be loaded on first
 * access rather than with the request. The scheduler is kept twice: as a transient object
 * reference for in-memory callers and as a persisted ID set alongside it. Setting the user also
 * gives the request the user's organization namespace.
 */
package com.galtaren.finance.methodologyValuation;

import com.galtaren.finance.aggregationRule.AggregationRule;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.methodologyConfiguration.MethodologyConfigurationSet;
import com.galtaren.finance.pricing.PricingObjective;
import com.galtaren.persistence.EntityC;
import com.galtaren.time.IdcDate;
import com.galtaren.user.User;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class MethodologyValuationRequestC extends EntityC implements MethodologyValuationRequest 
{
	
	private ValueHolderInterface aggregationRule;
	private ValueHolderInterface methodologyConfigurationSet;
	private ValueHolderInterface pricingObjective;
	private ValueHolderInterface reportingCurrency;
	private ValueHolderInterface user;
	private IdcDate valuationDate;
	private String requestStatus;
	/**
	 * Persisted ID of the scheduler; setScheduler keeps it in step with the transient reference
	 * below.
	 */
	private long schedulerId;
	private transient MethodologyValuationScheduler scheduler;

/**
 * Each holder starts empty, so the getters return null before a value is set instead of failing on
 * a null holder.
 */
public MethodologyValuationRequestC() 
{
	aggregationRule = new ValueHolder();
	methodologyConfigurationSet = new ValueHolder();
	pricingObjective = new ValueHolder();
	reportingCurrency = new ValueHolder();
	user = new ValueHolder();
}
public AggregationRule getAggregationRule()
{
	return (AggregationRule) aggregationRule.getValue();
	
}
public MethodologyConfigurationSet getMethodologyConfigurationSet()
{
	return (MethodologyConfigurationSet) methodologyConfigurationSet.getValue();
}
public PricingObjective getPricingObjective()
{
	return (PricingObjective) pricingObjective.getValue();
}
public Currency getReportingCurrency()
{
	return (Currency) reportingCurrency.getValue();
}
public String getRequestStatus()
{
	return requestStatus;
}
public MethodologyValuationScheduler getScheduler()
{
	return scheduler;
}
public long getSchedulerId()
{
	return schedulerId;
}
public User getUser()
{
	return (User) user.getValue();
}
public IdcDate getValuationDate()
{
	return valuationDate;
}
/**
 * Tells callers this is the full entity; the skeleton class answers true.
 */
public boolean isSkeletonRequest() {
	return false;
}
public void setAggregationRule(AggregationRule newValue)
{
	aggregationRule.setValue(newValue);
}
public void setMethodologyConfigurationSet(MethodologyConfigurationSet newValue)
{
	methodologyConfigurationSet.setValue(newValue);
}
public void setPricingObjective(PricingObjective newValue)
{
	pricingObjective.setValue(newValue);
}
public void setReportingCurrency(Currency newValue)
{
	reportingCurrency.setValue(newValue);
}
public void setRequestStatus(String newValue)
{
	requestStatus = newValue;
}
public void setScheduler(MethodologyValuationScheduler newValue)
{
	scheduler = newValue;
	// newValue must not be null, since its object ID is read here.
	setSchedulerId(newValue.getObjectID());	
}
public void setSchedulerId(long id)
{
	schedulerId = id;
}
public void setUser(User newValue)
{
	user.setValue(newValue);
	// The user and its organization must be non-null; the request takes on the organization's
	// namespace.
	setNamespace(newValue.getOrganization().getNamespace());
}
public void setValuationDate(IdcDate newValue)
{
	valuationDate = newValue;
}
/**
 * Builds a multi-line summary, adding each line only when its value is non-null; reading a holder
 * here may load the related object. Example: with only ID 42 and a currency set, the result is the
 * header, "ObjectID = 42" and "Reporting Currency = " plus the currency's short name.
 */
public String toString() 
{
	String myString = "METHODOLOGY REQUEST\n";
	myString += "ObjectID = " + getObjectID() + '\n';

	if (getAggregationRule() != null)
	myString += "Aggregation Rule = " + getAggregationRule().getShortName() + '\n';	
	
	if (valuationDate != null)
	myString += "ValuationDate = " + valuationDate + '\n';
	
	if (getReportingCurrency() != null)
	myString += "Reporting Currency = " + getReportingCurrency().getShortName() + '\n';

	if (getUser() != null)
	myString += "User = " + getUser().getShortName() + '\n';	

	if (getPricingObjective() != null)
	myString += "Pricing Objective = " + getPricingObjective().getShortName() + '\n';	


	if (getMethodologyConfigurationSet() != null)
	myString += "Methodology Configuration Set = " + getMethodologyConfigurationSet().getShortName();
	
	return myString;
}
}
