package com.galtaren.finance.marketData.deposit;

import com.galtaren.finance.marketData.interestRate.InterestRateMaskC;
import com.galtaren.rule.DatePeriodCondition;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * The deposit rate mask class.
 * 
 */
public class DepositRateMaskC extends InterestRateMaskC implements DepositRateMask {

    /**
     * Held in a value holder so the term condition can be loaded lazily by the persistence layer;
     * getTermCondition reads through it.
     */
    private ValueHolderInterface termCondition = new ValueHolder();

    /**
     * Gets the interest rate index term condition.
     * 
     * @return the interest rate index term condition.
     */
    public DatePeriodCondition getTermCondition() {
        return (DatePeriodCondition) termCondition.getValue();
    }

    /**
     * Sets the interest rate index term condition.
     * 
     */
    public void setTermCondition(DatePeriodCondition termCondition) {
        setCustomCondition(this.termCondition, termCondition);
        // The condition is renamed to the term constant so it can be told apart from other custom
        // conditions; a null condition is stored without renaming.
        if (termCondition != null) {
            termCondition.setName(DepositRateMask.TERM_CONDITION);
        }
    }

}
