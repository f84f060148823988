package com.galtaren.finance.financialEvent.filter;

import com.galtaren.finance.financialEvent.PaymentEvent;
import com.galtaren.time.IdcDate;

/**
 * Predicate that returns true if the payment date of the payment event equals aDate.
 *
 */
public class PaymentEventPaymentDateEqualsC extends ObjectConditionC {
    IdcDate aDate;

    /**
     * Creates a instance of a predicate that returns true if the payment date of the payment event equals aDate.
     *
     * @param aDate a date.
     */
    public PaymentEventPaymentDateEqualsC(IdcDate aDate) {
        this.aDate = aDate;
    }

    /**
     * Returns true if the payment date of the payment event equals aDate.
     */
    public boolean isTrueFor(Object o) {
        // A null date matches only a null object.
        if (aDate == null) {
            return o == null;
        }
        else {
            // Non-payment input throws ClassCastException; only an exact date match passes.
            return 0 == aDate.compare(((PaymentEvent) o).getPaymentDate());
        }
    }
}
