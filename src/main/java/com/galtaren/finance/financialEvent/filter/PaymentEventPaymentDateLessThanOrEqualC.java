package com.galtaren.finance.financialEvent.filter;

import com.galtaren.finance.financialEvent.PaymentEvent;
import com.galtaren.time.IdcDate;

/**
 * Predicate that compares the payment date of the payment event with aDate.
 *
 */
public class PaymentEventPaymentDateLessThanOrEqualC extends ObjectConditionC {
    IdcDate aDate;

    /**
     * Creates a instance of a predicate that compares the payment date of the payment event with aDate.
     *
     * @param aDate a date.
     */
    public PaymentEventPaymentDateLessThanOrEqualC(IdcDate aDate) {
        this.aDate = aDate;
    }

    /**
     * Returns true if the payment date of the payment event compares as less than or equal to aDate.
     */
    public boolean isTrueFor(Object o) {
        // A null date matches only a null object.
        if (aDate == null) {
            return o == null;
        }
        else {
            // True when the payment date is on or before aDate.
            // For example, with aDate 5 and payment 5 or 3 it is true, but with payment 7 it is false.
            return 0 <= aDate.compare(((PaymentEvent) o).getPaymentDate());
        }
    }
}
