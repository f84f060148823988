package com.galtaren.finance.settlement;

import com.galtaren.finance.financialEvent.PaymentEvent;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.OwnedEntityCollectionC;

import java.util.Collection;
import java.util.Iterator;

import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * A typed owned collection of SplitSettlementInstructions; the amount and percentage getters
 * return 0 whatever the contents.
 */
public class SplitSettlementsCollectionC extends OwnedEntityCollectionC implements SplitSettlementsCollection {

    public SplitSettlementsCollectionC(Entity e, Collection c) {
        super(e, c);
    }

    public SplitSettlementsCollectionC(Entity e, ValueHolderInterface holder) {
        // Wraps the owner's holder directly, so changes reach the persisted list.
        super(e, holder);
    }

    /**
     * Allocated amount of the split settlement instructions; currently always 0.
     * 
     * @return 0
     */
    public double getAllocatedAmount() {
        return 0;
    }

    /**
     * Residual amount of the split settlement instructions; currently always 0.
     * 
     * @return 0
     */
    public double getResidualAmount() {
        return 0;
    }

    /**
     * Allocated percentage of the split settlement instructions; currently always 0.
     * 
     * @return 0
     */
    public double getAllocatedPercentage() {
        return 0;
    }

    /**
     * Residual percentage of the split settlement instructions; currently always 0.
     * 
     * @return 0
     */
    public double getResidualPercentage() {
        return 0;
    }

    /**
     * Set the payment event on all the payments.
     * 
     * @param event the payment event to set
     */
    public void setPaymentEvent(PaymentEvent event) {
        Iterator it = iterator();
        while (it.hasNext()) {
            // Every element must be a SplitSettlementInstructions, or a ClassCastException stops
            // the loop partway.
            SplitSettlementInstructions si = (SplitSettlementInstructions) it.next();
            // Passing null clears the event on every split; an empty collection does nothing.
            si.setPaymentEvent(event);
        }
    }

}
