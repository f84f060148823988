package com.galtaren.rule;

import com.galtaren.finance.calculator.CalculatorC;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Returns the true value if the condition is matched, otherwise
 * returns false. While the base implementation does this based
 * upon isMatch, custom calculators may reimplement this and store
 * any state that they wish.
 */
public class ConditionCalculatorC extends CalculatorC implements ConditionCalculator {
    /**
     * The internal helper to CalculatorC to keep a condition instance
     */
    private ValueHolderInterface condition;
    private ValueHolderInterface classification;
    private int sortOrder = 0;

    /* section of constructors */
    public ConditionCalculatorC() {
        condition = new ValueHolder();
        classification = new ValueHolder();
    }
    /* end of constructors */

    
    public RuleCondition getCondition() {
        return (RuleCondition) condition.getValue();
    }

    public void setCondition(RuleCondition c) {
        condition.setValue(c);
    }

    public boolean isMatch(Object subject) {
        // A null condition never matches, though getIndexProperty reports WILDCARD for it.
        if (getCondition() == null) return false;
        return RuleExecutionMonitor.executeCondition(getCondition(), subject);
    }

    public Object getIndexProperty(String propertyName) {
        if (getCondition() != null)
            return getCondition().getIndexProperty(propertyName);
        else
            return RuleCondition.WILDCARD;
    }

    public String getComment() {
        return getDescription();
    }

    public void setComment(String s) {
        setDescription(s);
    }

    public String getIndexMethod(String propertyName) {
        if (getCondition() != null)
            return getCondition().getIndexMethod(propertyName);
        else
            return null;
        
    }

    public boolean evaluate(Object subject) {
        return isMatch(subject);
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int i) {
        sortOrder = i;
    }

    /**
     * Sorts by sort order, then by hash code. Subtraction can overflow for extreme values, and two
     * unequal objects can compare as 0.
     */
    public int compareTo(Object c) {
        if (c instanceof RuleCondition) {
            RuleCondition rc = (RuleCondition) c;
            if (this.equals(rc)) return 0;
            if (getSortOrder() - rc.getSortOrder() == 0)
                return this.hashCode() - rc.hashCode();
            else
                return getSortOrder() - rc.getSortOrder();
        } else
            return this.hashCode() - c.hashCode();
    }

    /**
     * Hierarchical leaf classification 
     */
    public RuleConditionClassification getRuleConditionClassification() {
        return (RuleConditionClassification) classification.getValue();
    }
    
    /**
     * Hierarchical leaf classification 
     */
    public void setRuleConditionClassification(RuleConditionClassification clsf) {
        classification.setValue(clsf);
    }

}
