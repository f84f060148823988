package com.galtaren.finance.financialEvent;

import com.galtaren.classification.HierarchicalClassification;

/**
 * The FinancialEventClassification represents the different types of
 * financial events.
 */
public interface FinancialEventClassification extends HierarchicalClassification
{    
    /**
     * Returns true if this classification is for a cash flow
     * event.
     */
    public boolean isCashFlowEvent();
    
    /**
     * Returns true if this classification is for an 
     * operational event.
     */
    public boolean isOperationalEvent();
    
    /**
     * Sets the cash flow event flag of this classification.
     */
    public void setCashFlowEvent(boolean cashFlowEventFlag);
    
    /**
     * Sets the operational event flag of this classification.
     */
    public void setOperationalEvent(boolean operationalEventFlag);
}
