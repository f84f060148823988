package com.galtaren.finance.trade;

import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.persistence.Entity;

/**
 * Definition for the counter party allocation on a trade.
 */
public interface TradeCounterpartyAllocation extends Entity {

    /**
     * Get the amount
     *
     * @return Amount
     */
    public double getAmount();

    /**
     * Sets the amount.
     *
     * @param amount Amount which needs to be set.
     */
    public void setAmount(double amount);

    /**
     * Get the counter party
     *
     * @return Counter party
     */
    public Counterparty getCounterparty();

    /**
     * Sets the counter party.
     *
     * @param counterparty Counter party which needs to be set.
     */
    public void setCounterparty(Counterparty counterparty);

    /**
     * Get the counter party allocation table which this trade allocation belongs to.
     *
     * @return Allocation table associated with this trade allocation.
     */
    public CounterpartyAllocationTable getCounterpartyAllocationTable();

    /**
     * Sets the counter party allocation table.
     *
     * @param cptyAllocationTable counter party allocation table.
     */
    public void setCounterpartyAllocationTable(CounterpartyAllocationTable cptyAllocationTable);

    /**
     * get the trade and is part of this allocation
     *
     * @return trade alloaction trade.
     */
    public Trade getTrade();

    /**
     * Sets the trade associated with this allocation.
     *
     * @param trade Trade which needs to be set.
     */
    public void setTrade(Trade trade);
}
