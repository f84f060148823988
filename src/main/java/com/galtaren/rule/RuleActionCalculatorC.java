package com.galtaren.rule;

import com.galtaren.exception.IdcException;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Concrete action calculator
 */
public class RuleActionCalculatorC extends RuleActionC
        implements RuleActionCalculator
{
    // =========================================================
    //               Attributes
    // =========================================================
    private ValueHolderInterface calculator = new ValueHolder();

    // =========================================================
    //               Attribute Access
    // =========================================================
    /**
     * Getter for property calculator.
     *
     * @return Value of property calculator.
     */
    public ActionCalculator getCalculator()
    {
        return (ActionCalculator) calculator.getValue();
    }

    /**
     * Setter for property calculator.
     *
     * @param aCalculator New value of property calculator.
     */
    public void setCalculator(ActionCalculator aCalculator)
    {
        calculator.setValue(aCalculator);
    }
    // =========================================================
    //               Methods
    // =========================================================

    /**
     * Execute action - call the action calculator - (pass in the subject as parameter)
     */
    public void execute(Object subject) throws IdcException
    {
        // With no calculator set, execute does nothing.
        if (getCalculator() != null)
        {
            // The calculator runs from its session instance, not from the stored object.
            ActionCalculator ac = (ActionCalculator) getCalculator().getSessionInstance();
            ac.execute(subject);
        }
    }

}
