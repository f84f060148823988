package com.galtaren.finance.financialEvent.filter;

import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.financialEvent.PaymentEvent;

/**
 * Predicate that returns true if the financial event is received by the specified counterparty.
 *
 */
public class FinancialEventReceivedByConditionC extends ObjectConditionC {
    Counterparty aCounterparty;

    /**
     * Creates a instance of a predicate that returns true if the financial event is received by aCounterparty,
     * otherwise returns false.
     * @param aCounterparty the specified counterparty who receives the payment.
     */
    public FinancialEventReceivedByConditionC(Counterparty aCounterparty) {
        this.aCounterparty = aCounterparty;
    }

    /**
     * Returns true if the financial event is received by aCounterparty, otherwise returns false.
     */
    public boolean isTrueFor(Object o) {
        // A null counterparty matches only a null object.
        if (aCounterparty == null) {
            return o == null;
        }
        else {
            // Non-payment events and null yield false instead of throwing.
            if (!(o instanceof PaymentEvent)) {
                return false;
            }
            else {
                // The receiving counterparty may be null because isSameAs is called on the
                // configured counterparty.
                return aCounterparty.isSameAs(((PaymentEvent) o).getReceivingCounterparty());
            }
        }
    }
}
