/*
 * Adds two independent flags, operational event and cash flow event, to the hierarchical
 * classification it extends; both can be true at once.
 */
package com.galtaren.finance.financialEvent;

import com.galtaren.classification.HierarchicalClassificationC;

public class FinancialEventClassificationC extends HierarchicalClassificationC implements FinancialEventClassification 
{
	/**
	 * Both flags stay false unless set through the two-argument constructor or a setter.
	 */
	private boolean isOperationalEvent;
	private boolean isCashFlowEvent;	
	
	public FinancialEventClassificationC() {
		super();
	}

	/**
	 * FinancialEventClassificationC constructor.
	 * @param operationalEventFlag boolean
	 * @param cashFlowEventFlag boolean
	 */
    public FinancialEventClassificationC(boolean operationalEventFlag, boolean cashFlowEventFlag) {
        // Runs the no-argument constructor first, so the superclass setup happens before the flags
        // are assigned.
        this();
        this.isOperationalEvent = operationalEventFlag;
        this.isCashFlowEvent = cashFlowEventFlag;        
    }
    
	public boolean isCashFlowEvent() {
		return isCashFlowEvent;
	}

	public boolean isOperationalEvent() {
		return isOperationalEvent;
	}

	public void setCashFlowEvent(boolean cashFlowEventFlag) {
		this.isCashFlowEvent = cashFlowEventFlag;
	}

	public void setOperationalEvent(boolean operationalEventFlag) {
		this.isOperationalEvent = operationalEventFlag;
	}
}
