/*
 * Serializable value form of a valuation request that stores each related object only as its
 * object ID, plus a JDK date and a status string, so it can travel without the entity graph.
 * Getters rebuild related objects by reading them by ID through a transient session, so a session
 * must be set before any related getter is called. convert sets that session and then copies every
 * field into a new request from the factory.
 */
package com.galtaren.finance.methodologyValuation;

import com.galtaren.exception.IdcRuntimeException;
import com.galtaren.finance.aggregationRule.AggregationRule;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.methodologyConfiguration.MethodologyConfigurationSet;
import com.galtaren.finance.pricing.PricingObjective;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.user.User;

import java.io.Serializable;
import java.util.Date;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.sessions.Session;

public class MethodologyValuationRequestSkeletonC implements MethodologyValuationRequestSkeleton, Serializable
{	
	private long	aggregationRuleId;
	private long	methodologyConfigurationSetId;
	private long	pricingObjectiveId;
	private long	reportingCurrencyId;
	private long	userId;
	private Date valuationDate;
	/**
	 * Transient, so a deserialized skeleton has no session until convert or setSession supplies
	 * one.
	 */
	private transient Session session;
	private String requestStatus;

public MethodologyValuationRequestSkeletonC() 
{
	aggregationRuleId = 0;
	methodologyConfigurationSetId = 0;
	pricingObjectiveId = 0;
	reportingCurrencyId = 0;
	userId = 0;
}
public MethodologyValuationRequest convert(Session aSession)
{
	// The new request comes from the shared factory, so a replaced factory instance also changes
	// the class built here.
	MethodologyValuationRequest aRequest = MethodologyValuationFactory.newMethodologyValuationRequest();
	
	setSession(aSession);
	
	// Each getter below issues its own database read, and any missing object stops the conversion
	// with a runtime exception.
	aRequest.setAggregationRule(getAggregationRule());
	
	aRequest.setMethodologyConfigurationSet(getMethodologyConfigurationSet());
		
	aRequest.setReportingCurrency(getReportingCurrency());
	
	aRequest.setUser(getUser());
	aRequest.setNamespace(getUser().getOrganization().getNamespace());
	
	aRequest.setValuationDate(getValuationDate());
	
	aRequest.setPricingObjective(getPricingObjective());
	
	aRequest.setRequestStatus(getRequestStatus());	
	
	return aRequest;
}
public AggregationRule getAggregationRule()
{
	return (AggregationRule) getObject(AggregationRule.class, aggregationRuleId);	
}
public MethodologyConfigurationSet getMethodologyConfigurationSet()
{
	return (MethodologyConfigurationSet) getObject(MethodologyConfigurationSet.class, methodologyConfigurationSetId);
}
/**
 * Reads the single object of aClass whose objectID equals id through the current session, so
 * callers never get null. When none is found it throws IdcRuntimeException naming the class and
 * ID. Example: a currency ID with no matching row fails with a message ending in "with Id = " and
 * that ID.
 */
protected Object getObject(Class aClass, long id)
{	
	ExpressionBuilder aBldr = new ExpressionBuilder();
	Expression anExpression = aBldr.get("objectID").equal(id);
	Object readObject = getSession().readObject(aClass, anExpression);
	
	if (readObject == null)
		throw new IdcRuntimeException("Methodology Valuation Request - no object for " + aClass.getName() + " with Id = " + id);
		
	return readObject;
}
public PricingObjective getPricingObjective()
{
	return (PricingObjective) getObject(PricingObjective.class, pricingObjectiveId);
}
public Currency getReportingCurrency()
{
	return (Currency) getObject(Currency.class, reportingCurrencyId);
}
public String getRequestStatus()
{
	return requestStatus;
}
public MethodologyValuationScheduler getScheduler()
{
	// The skeleton carries no scheduler, so this always returns null and setScheduler ignores its
	// argument.
	return null;
}
public Session getSession()
{
	return session;
}
public User getUser()
{
	return (User) getObject(User.class, userId);
}
public IdcDate getValuationDate()
{
	// Rebuilds an IdcDate from the stored JDK date, the reverse of setValuationDate.
	return DateTimeFactory.newDate(valuationDate);
}
public boolean isSkeletonRequest() {
	return true;

}
public void setAggregationRule(AggregationRule newValue)
{
	// Only the ID is kept, so newValue must not be null; the same holds for the other reference
	// setters.
	aggregationRuleId = newValue.getObjectID();
}
public void setMethodologyConfigurationSet(MethodologyConfigurationSet newValue)
{
	methodologyConfigurationSetId = newValue.getObjectID();
}
public void setPricingObjective(PricingObjective newValue)
{
	pricingObjectiveId = newValue.getObjectID();
}
public void setReportingCurrency(Currency newValue)
{
	reportingCurrencyId = newValue.getObjectID();
}
public void setRequestStatus(String newValue)
{
	requestStatus = newValue;
}
public void setScheduler(MethodologyValuationScheduler newValue)
{
	//Not needed in the skeleton.
}
public void setSession(Session newValue)
{
	session = newValue;
}
public void setUser(User newValue)
{
	userId = newValue.getObjectID();
}
public void setValuationDate(IdcDate newValue)
{
	valuationDate = newValue.asJdkDate();
}
}
