/*
 * Declares how an amount is split across counterparties for one instrument. It holds a total
 * amount, an amount-type code saying how the amounts are expressed, and a collection of
 * per-counterparty allocation entries.
 */
package com.galtaren.finance.trade;

import com.galtaren.finance.instrument.Instrument;
import com.galtaren.persistence.Entity;

import java.util.Collection;

public interface CounterpartyAllocationTable extends Entity {
	/**
	 * These are the two amount-type codes. The implementation starts each table at 0,
	 * ABSOLUTE_AMOUNT_TYPE.
	 */
	public static final int ABSOLUTE_AMOUNT_TYPE = 0;
	public static final int PERCENT_AMOUNT_TYPE = 1;

	public int getAmountType();

	public void setAmountType(int value);

	public Collection<TradeCounterpartyAllocation> getCounterpartyAllocations();

	public void setCounterpartyAllocations(
	        Collection<TradeCounterpartyAllocation> counterpartyAllocations);

	/**
	 * Adds a single entry to the collection returned by getCounterpartyAllocations.
	 */
	public void addCounterpartyAllocation(
	        TradeCounterpartyAllocation counterpartyAllocation);

	public Instrument getInstrument();

	public void setInstrument(Instrument instrument);

	public double getTotalAmount();

	public void setTotalAmount(double totalAmount);
}
