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
     * Returns true if aDate compares as less than the payment date of the payment event.
     */
    public boolean isTrueFor(Object o) {
        // A null date matches only a null object.
        if (aDate == null) {
            return o == null;
        }
        else {
            // Despite the class name, this is strict: true when aDate is before the payment date.
            // For example, with aDate 5 and payment 7 it is true, but with payment 5 it is false.
            return 0 > aDate.compare(((PaymentEvent) o).getPaymentDate());
        }
    }
}
