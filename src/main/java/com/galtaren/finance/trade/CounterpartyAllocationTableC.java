/*
 * Implements the counterparty allocation table. The instrument and the allocation list are kept in
 * EclipseLink ValueHolders, and the amount type and total are kept as plain fields. Callers see
 * the list only through a cached OwnedEntityCollectionC wrapper, which getCounterpartyAllocations
 * builds on first use. The setter and the add method both go through that wrapper rather than
 * touching the holder's list directly.
 */
package com.galtaren.finance.trade;

import com.galtaren.finance.instrument.Instrument;
import com.galtaren.persistence.EntityC;
import com.galtaren.persistence.OwnedEntityCollectionC;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class CounterpartyAllocationTableC extends EntityC implements
        CounterpartyAllocationTable {

	public CounterpartyAllocationTableC() {
		super();
		counterpartyAllocations = new ValueHolder();
		instrument = new ValueHolder();
	}

	/**
	 * Either ABSOLUTE_AMOUNT_TYPE or PERCENT_AMOUNT_TYPE.
	 */
	protected int amountType = ABSOLUTE_AMOUNT_TYPE;
	protected ValueHolderInterface counterpartyAllocations;
	protected ValueHolderInterface instrument;
	protected double totalAmount = 0.0;

	/**
	 * This field caches the wrapper around the held list. Being transient keeps it out of
	 * persistence. resetTransients nulls it, so the next get rebuilds it over whatever list the
	 * holder then contains.
	 */
	private transient OwnedEntityCollectionC oCounterpartyAllocations;

	@Override
	public void resetTransients() {
		super.resetTransients();
		oCounterpartyAllocations = null;
		return;
	}

	public int getAmountType() {
		return amountType;
	}

	public void setAmountType(int amountType) {
		this.amountType = amountType;
	}

	public Collection<TradeCounterpartyAllocation> getCounterpartyAllocations() {
		// When the holder is empty, an empty ArrayList is stored in it first. This means the
		// wrapper always wraps a real list, and items added through it land in the persisted
		// holder.
		if (oCounterpartyAllocations == null) {
			if (counterpartyAllocations.getValue() == null) {
				counterpartyAllocations.setValue(new ArrayList());
			}
			oCounterpartyAllocations = new OwnedEntityCollectionC(this,
			        (Collection) counterpartyAllocations.getValue());
		}
		return (Collection<TradeCounterpartyAllocation>) oCounterpartyAllocations;
	}

	public void setCounterpartyAllocations(
	        Collection<TradeCounterpartyAllocation> cptyAllocations) {
		// Copying first protects the case where the argument is the very wrapper this getter
		// returns. Without the copy, clear() would empty it and addAll would add nothing. A null
		// argument just leaves the collection empty.
		Collection<TradeCounterpartyAllocation> copy = null;
		if (cptyAllocations != null)
			copy = new ArrayList<TradeCounterpartyAllocation>(cptyAllocations);
		getCounterpartyAllocations().clear();
		if (copy != null)
			getCounterpartyAllocations().addAll(copy);
	}

	public void addCounterpartyAllocation(
	        TradeCounterpartyAllocation cptyAllocation) {
		// A null entry is ignored rather than added.
		if (cptyAllocation != null)
			getCounterpartyAllocations().add(cptyAllocation);
	}

	public Instrument getInstrument() {
		return (Instrument) instrument.getValue();
	}

	public void setInstrument(Instrument instrument) {
		this.instrument.setValue(instrument);
	}

	public double getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(double amount) {
		this.totalAmount = amount;
	}

}
