/*
 * Tests whether a classification read from the subject is the configured classification, or, when
 * exact is off, one of its descendants, and can invert the answer. The configured classification
 * lives in a value holder. isPropertyMatch, the hook of the property-condition base, does the
 * comparison.
 */
package com.galtaren.rule;

import com.galtaren.classification.HierarchicalClassification;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Returns the result if the classification equals the given classification
 * or is derived from it.
 */
public class ClassificationConditionC extends PropertyConditionC implements ClassificationCondition {

    private ValueHolderInterface classification;
    /**
     * When true, ancestor matching is skipped and only identity or isSameAs counts.
     */
    private boolean exact = false;
    /**
     * Flips the final answer, but not the false that is returned when no classification is
     * configured.
     */
    private boolean inverted = false;
    /* section of constructors */
    public ClassificationConditionC()
    {
        classification = new ValueHolder();
    }
    /* end of constructors */
    
    
    public HierarchicalClassification getClassification() {
        return (HierarchicalClassification) classification.getValue();
    }

    public void setClassification(HierarchicalClassification cls) {
        classification.setValue(cls);
    }


    public boolean isExact() {
        return exact;
    }
    public void setExact(boolean flag) {
        exact = flag;
    }
    public boolean isInverted() {
        return inverted;
    }
    public void setInverted(boolean flag) {
        inverted = flag;
    }

    /**
     * Tries identity first, then isSameAs, then ancestry unless exact is set; for example, a
     * configured parent P and a subject child C give true with exact off and false with exact on,
     * and the reverse if inverted.
     */
    protected boolean isPropertyMatch(Object subject)
    {
        if (getClassification()==null) {
            logDebug("Classification is null, return false",new Object[0]);
            return false;
        }
        // The cast assumes the base class resolves the subject's property to a
        // HierarchicalClassification.
        HierarchicalClassification prop = 
            (HierarchicalClassification) getObjectProperty(subject); 
        
        // equality test
        boolean result = getClassification()==prop;
        if (log.isDebugEnabled()) {
            logDebug(
                "Classification {0} equals {1} is {2}",
                new Object[]{
                    getClassification(), 
                    prop, 
                    (result? Boolean.TRUE : Boolean.FALSE)
                }
            );
        }
        // instance values and name
        if (!result) {
            result = getClassification().isSameAs(prop);
            if (!isExact())
                result |= getClassification().isAncestorOf(prop);
            if (log.isDebugEnabled()) {
                logDebug(
                    "Classification {0} ancestorOf {1} is {2}",
                    new Object[]{
                        getClassification(), 
                        prop, 
                        (result? Boolean.TRUE : Boolean.FALSE)
                    }
                );
            }
        }
        if (isInverted()) {
            result = !result;
        }
        return result;
    }

    
}
