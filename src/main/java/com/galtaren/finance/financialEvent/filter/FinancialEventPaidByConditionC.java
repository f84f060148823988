package com.galtaren.finance.financialEvent.filter;

import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.financialEvent.PaymentEvent;

/**
 * Predicate that returns true is the financial event is paid by the specified counterparty.
 *
 */
public class FinancialEventPaidByConditionC extends ObjectConditionC {
    Counterparty aCounterparty;

    /**
     * Creates a instance of a predicate that returns true if the financial event is paid by aCounterparty,
     * otherwise returns false.
     * @param aCounterparty the specified counterparty who makes the payment.
     */
    public FinancialEventPaidByConditionC(Counterparty aCounterparty) {
        this.aCounterparty = aCounterparty;
    }

    /**
     * Returns true is the financial event is paid by aCounterparty, otherwise returns false.
     */
    public boolean isTrueFor(Object o) {
        // A null counterparty matches only a null object.
        if (aCounterparty == null) {
            return o == null;
        }
        else {
            // The instanceof check makes non-payment events and null yield false instead of
            // throwing.
            if (!(o instanceof PaymentEvent)) {
                return false;
            }
            else {
                // The paying counterparty may be null because isSameAs is called on the configured
                // counterparty.
                return aCounterparty.isSameAs(((PaymentEvent) o).getPayingCounterparty());
            }
        }
    }
}
