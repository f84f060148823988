package com.galtaren.rule;

import com.galtaren.exception.IdcException;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Wrapper action for another action;
 * gets the value from the property and passes it as the action argument.
 */
public class RuleActionWrapperC extends RuleActionC
        implements RuleActionWrapper
{
    // =========================================================
    //               Attributes
    // =========================================================

    protected ValueHolderInterface action = new ValueHolder();

    private String propertyName;

    // =========================================================
    //                  Attribute Access
    // =========================================================

    /**
     * Getter for property action.
     *
     * @return Value of property action.
     */
    public RuleAction getAction()
    {
        return (RuleAction) action.getValue();
    }

    /**
     * Setter for property action.
     *
     * @param aValue New value of property action.
     */
    public void setAction(RuleAction aValue)
    {
        action.setValue(aValue);
    }


    /**
     * Getter for property propertyName.
     *
     * @return Value of property propertyName.
     */
    public String getPropertyName()
    {
        return propertyName;
    }

    /**
     * Setter for property propertyName.
     *
     * @param aValue New value of property propertyName.
     */
    public void setPropertyName(String aValue)
    {
        propertyName = aValue;
    }

    // =========================================================
    //                      Methods
    // =========================================================

    /**
     * Execute this action
     */
    public void execute(Object subject) throws IdcException
    {
        // A null or empty property name passes the subject through unchanged, and a "$" name
        // passes a context object.
        RuleExecutionMonitor.executeAction(getAction(),
                                           getParameter(subject, propertyName));
    }

}
