/*
 * Defines a persisted method call made by reflection. It carries a target object name, a method
 * name, parameter descriptors, an optional calculator, rule set and owning rule action, a sort
 * order, and a property that receives the result.
 */
package com.galtaren.workflow;

import com.galtaren.finance.calculator.Calculator;
import com.galtaren.persistence.Entity;
import com.galtaren.rule.RuleAction;
import com.galtaren.rule.RuleSet;

import java.util.Collection;

public interface WorkflowMethod extends Entity
{

    public abstract void setObjectName(String objectName);

    public abstract String getObjectName();

    public abstract void setMethodName(String methodName);

    public abstract String getMethodName();

    public abstract void addWorkflowParameter(WorkflowParameter parameter);

    public abstract void setWorkflowParameters(Collection collection);

    public abstract Collection getWorkflowParameters();

    /**
     * Runs the configured call for the given subject and returns its result, with failures
     * surfacing as exceptions.
     */
    public abstract Object invoke(Object subject)
        throws Exception;

    /**
     * Marks whether the target is obtained as an EJB by object name rather than as a plain class.
     */
    public abstract boolean isEjb();

    public abstract void setEjb(boolean flag);

    public abstract Calculator getCalculator();

    public abstract void setCalculator(Calculator calculator);

    public abstract RuleAction getAction();

    public abstract void setAction(RuleAction action);

    public abstract int getSortOrder();

    public abstract void setSortOrder(int sortOrder);

    public abstract String getResultProperty();

    public abstract void setResultProperty(String resultProperty);

    public abstract RuleSet getRuleSet();

    public abstract void setRuleSet(RuleSet ruleSet);
}
