package com.galtaren.finance.trade;

import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.persistence.EntityC;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Default implementation for TradeCounterpartyAllocation
 */

public class TradeCounterpartyAllocationC extends EntityC implements TradeCounterpartyAllocation {

    // INSTANCE ATTRIBUTES
    protected double amount;
    /**
     * The three references are held in ValueHolderInterface fields so the persistence layer can
     * substitute lazy holders; access them only through getValue and setValue.
     */
    protected ValueHolderInterface counterparty;
    protected ValueHolderInterface cptyAllocationTable;
    protected ValueHolderInterface trade;

    /**
     * Each holder starts as an empty ValueHolder so the getters return null rather than failing
     * before any value is set.
     */
    public TradeCounterpartyAllocationC() {
        super();
        amount = 0.0;
        counterparty = new ValueHolder();
        cptyAllocationTable = new ValueHolder();
        trade = new ValueHolder();
    }

    public void resetTransients() {
        super.resetTransients();
    }

    /**
     * Get the amount
     *
     * @return Amount
     */
    public double getAmount() {
        return amount;
    }

    /**
     * Sets the amount.
     *
     * @param amount Amount which needs to be set.
     */
    public void setAmount(double amount) {
        this.amount = amount;
    }

    /**
     * Get the counter party
     *
     * @return Counter party
     */
    public Counterparty getCounterparty() {
        // The cast is unchecked at compile time; a holder filled with another type fails here with
        // ClassCastException.
        return (Counterparty) counterparty.getValue();
    }

    /**
     * Sets the counter party.
     *
     * @param cpty Counter party which needs to be set.
     */
    public void setCounterparty(Counterparty cpty) {
        counterparty.setValue(cpty);
    }

    /**
     * Get the counter party allocation table which this trade allocation belongs to.
     *
     * @return Allocation table associated with this trade allocation.
     */
    public CounterpartyAllocationTable getCounterpartyAllocationTable() {
        return (CounterpartyAllocationTable) cptyAllocationTable.getValue();
    }

    /**
     * Sets the counter party allocation table.
     *
     * @param cptyAllocationTable counter party allocation table.
     */
    public void setCounterpartyAllocationTable(CounterpartyAllocationTable cptyAllocationTable) {
        this.cptyAllocationTable.setValue(cptyAllocationTable);
    }

    /**
     * get the trade and is part of this allocation
     *
     * @return trade alloaction trade.
     */
    public Trade getTrade() {
        return (Trade) trade.getValue();
    }

    /**
     * Sets the trade associated with this allocation.
     *
     * @param fromTrade Trade which needs to be set.
     */
    public void setTrade(Trade fromTrade) {
        trade.setValue(fromTrade);
    }
}
