/*
 * Creates the subsystem's valuation, scheduler, request and skeleton objects through one shared
 * factory instance. Each public static method forwards to a protected instance method on current,
 * so assigning a subclass instance to current changes the classes handed out. Requests and
 * skeletons convert both ways. A skeleton becomes a request through its own convert call, using a
 * session. A request becomes a skeleton by field-by-field copying.
 */
package com.galtaren.finance.methodologyValuation;

import com.galtaren.util.Factory;

import org.eclipse.persistence.sessions.Session;

/**
 * MethodologyValuationFactory is a concrete Factory
 * for Methodology Valuation related products as defined in the MethodologyValuation interfaces
 * including MethodologyValuationRequest and MethodologyValuationRequestSkeleton interfaces.
 *
 */
public class MethodologyValuationFactory extends Factory
{
	
	/**
	 * Shared instance that every delegating static method calls; it is protected so a subclass can
	 * replace it.
	 */
	protected static MethodologyValuationFactory current = new MethodologyValuationFactory();

	protected MethodologyValuationFactory() {}
	
	/**
	 * A factory method providing
	 *	Methodology Valuation calculation.
	 */
	protected MethodologyValuation _newMethodologyValuation() {
		return new MethodologyValuationC();
	}
	
	/**
	 * A factory method providing
	 *	Methodology Valuation calculation.
	 * @param newSession Session
	 * @param aRequest MethodologyValuationRequest
	 */
	protected MethodologyValuation _newMethodologyValuation(Session newSession, MethodologyValuationRequest aRequest)
	{
		return new MethodologyValuationC(newSession, aRequest);
	}
	
	protected MethodologyValuationScheduler _newMethodologyValuationScheduler()
	{
		return new MethodologyValuationSchedulerC();
	}
			
	protected MethodologyValuationRequest _newMethodologyValuationRequest()
	{
		return new MethodologyValuationRequestC();
	}
	
	protected MethodologyValuationRequestSkeleton _newMethodologyValuationRequestSkeleton()
	{
		return new MethodologyValuationRequestSkeletonC();
	}
	
	public static MethodologyValuation newMethodologyValuation()
	{	
		return current._newMethodologyValuation();
	}
	
	public static MethodologyValuation newMethodologyValuation(Session newSession, MethodologyValuationRequest aRequest)
	{
		return current._newMethodologyValuation(newSession, aRequest);
	}
	
	public static MethodologyValuationRequest newMethodologyValuationRequest()
	{
		return current._newMethodologyValuationRequest();
	}
	
	public static MethodologyValuationScheduler newMethodologyValuationScheduler()
	{
		return current._newMethodologyValuationScheduler();
	}
	
	/**
	 * Bypasses current: the skeleton resolves its stored IDs through the given session and builds
	 * the request itself.
	 */
	public static MethodologyValuationRequest newMethodologyValuationRequest(
	Session aSession, MethodologyValuationRequestSkeleton aRequest)
	{
		return aRequest.convert(aSession);
	}
	
	public static MethodologyValuationRequestSkeleton newMethodologyValuationRequestSkeleton()
	{
		return current._newMethodologyValuationRequestSkeleton();
	}	

	/**
	 * Copies seven fields and leaves the scheduler out. With the default skeleton class, each
	 * reference setter keeps only an object ID and the date setter converts to a JDK date, so
	 * every copied value except the request status must be non-null.
	 */
	public static MethodologyValuationRequestSkeleton newMethodologyValuationRequestSkeleton(MethodologyValuationRequest aRequest)
	{	
		MethodologyValuationRequestSkeleton aSkeleton = current._newMethodologyValuationRequestSkeleton();
		
		aSkeleton.setAggregationRule(aRequest.getAggregationRule());
		
		aSkeleton.setMethodologyConfigurationSet(aRequest.getMethodologyConfigurationSet());
		
		aSkeleton.setPricingObjective(aRequest.getPricingObjective());
		
		aSkeleton.setReportingCurrency(aRequest.getReportingCurrency());
		
		aSkeleton.setRequestStatus(aRequest.getRequestStatus());
		
		aSkeleton.setUser(aRequest.getUser());
		
		aSkeleton.setValuationDate(aRequest.getValuationDate());

		return aSkeleton;
	}	
}
