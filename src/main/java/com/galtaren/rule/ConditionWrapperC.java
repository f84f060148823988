/*
 * Applies a shared NamedCondition to one property of a subject. The wrapped condition sits in an
 * EclipseLink value holder. isPropertyMatch extracts the property with getObjectProperty and hands
 * that value, with the condition, to RuleExecutionMonitor. The index lookups defer to the wrapped
 * condition only when no property name is set.
 */
package com.galtaren.rule;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class ConditionWrapperC extends PropertyConditionC implements ConditionWrapper 
{
    /**
     * Starts empty, so getCondition returns null until setCondition stores a condition.
     */
    protected ValueHolderInterface condition = new ValueHolder();

    public NamedCondition getCondition()
    {
        return (NamedCondition) condition.getValue();
    }

    public void setCondition(NamedCondition condition)
    {
        this.condition.setValue(condition);
    }

    protected boolean isPropertyMatch(Object subject)
    {
       if(log.isDebugEnabled())
            log.debug("Evaluate shared condition "+getCondition());

       // The wrapped condition sees the extracted property value, not the whole subject.
       subject = getObjectProperty(subject);
       return RuleExecutionMonitor.executeCondition(getCondition(), subject);
    }

    public Object getIndexProperty(String propertyName)
    {
        //if we have a property name, then we will lose the index
        if(getPropertyName() != null && getPropertyName().length() != 0)
            return WILDCARD;
        else
            return getCondition().getIndexProperty(propertyName);
    }

    public String getIndexMethod(String propertyName)
    {
        //if we have a property name, then we will lose the index
        if(getPropertyName() != null && getPropertyName().length() != 0)
            return null;
        else
            return getCondition().getIndexMethod(propertyName);
    }

};
