/*
 * Contract for running a valuation from a request and reading back the list of pricing results it
 * produced.
 */
package com.galtaren.finance.methodologyValuation;

import java.util.List;

public interface MethodologyValuation
{
	MethodologyValuationRequest getMethodologyValuationRequest();
	List getPricingResults();
	void performValuation() throws MethodologyValuationException;
	void setMethodologyValuationRequest(MethodologyValuationRequest aRequest);
}
