package com.galtaren.rule;

import com.galtaren.classification.HierarchicalClassification;

/**
 * Determines if a classification fulfills a given condition either
 * deriving from its ancestor or being a exact match.
 */
public interface ClassificationCondition extends PropertyCondition {
    
    /**
     * The reference class; a null value makes every match false, even when inverted.
     */
    public HierarchicalClassification getClassification();
    public void setClassification(HierarchicalClassification cls);
    
    public boolean isExact();
    /**
     * When true, only equal or same-as classifications match, and descendants do not.
     */
    public void setExact(boolean flag);
    
    public boolean isInverted();
    /**
     * The final result is negated after the exact or ancestor test.
     */
    public void setInverted(boolean flag);
    
}
