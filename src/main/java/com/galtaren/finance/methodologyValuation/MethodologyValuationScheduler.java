/*
 * Contract for a scheduler that queues valuation requests, caps how many run at once, and is told
 * when each valuation completes or fails so the request can be released. The constants name its
 * thread group and reader thread.
 */
package com.galtaren.finance.methodologyValuation;

import com.galtaren.persistence.NamedEntity;

/**
 * This is an internal portion of the Methodology Valuation Subsystem.
 */

public interface MethodologyValuationScheduler extends NamedEntity
{	
	public static final String THREAD_GROUP_NAME = "Methodology Valuation";
	public static final String THREAD_NAME = "Methodology Valuation Request Queue Reading";
    
	public boolean add(MethodologyValuationRequest aRequest);
	public int getMaximumNumberOfRequestsPerUser();

	public int getMaximumNumberOfValuationThreads();

public void setMaximumNumberOfRequestsPerUser(int newMaximumNumberOfRequestsPerUser);

public void setMaximumNumberOfValuationThreads(int newValue);
public void valuationComplete(MethodologyValuationRequest aRequest);
public void valuationFailed(MethodologyValuationRequest aRequest);
}
