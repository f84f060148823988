/*
 * Lazily creates a deposit's interest leg through a subclass hook and keeps it both in a value
 * holder and in the trade's leg list. On the first call with an empty holder, getDepositLeg calls
 * newDepositLeg, stores the result and appends it to getTradeLegs. Later calls return that stored
 * leg without adding it again.
 */
package com.galtaren.finance.deposit;

import com.galtaren.finance.trade.InterestTradeLeg;
import com.galtaren.finance.trade.TradeC;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

@SuppressWarnings("serial")
public abstract class DepositTradeC extends TradeC implements DepositTrade {

    ValueHolderInterface depositLeg = new ValueHolder();

    // Creates the deposit leg on first access and adds it to the trade legs.
    public InterestTradeLeg getDepositLeg() {
        if (depositLeg.getValue() == null) {
            InterestTradeLeg leg = newDepositLeg();
            depositLeg.setValue(leg);
            getTradeLegs().add(leg);
        }
        return (InterestTradeLeg) depositLeg.getValue();
    }

    /**
     * Subclasses return a new leg of their own kind; it is called only while the holder is empty.
     */
    protected abstract InterestTradeLeg newDepositLeg();

}
