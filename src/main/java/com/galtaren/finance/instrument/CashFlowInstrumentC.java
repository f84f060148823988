package com.galtaren.finance.instrument;

import com.galtaren.finance.financialEvent.FinancialEvent;
import com.galtaren.finance.financialEvent.FinancialEventCollection;
import com.galtaren.finance.financialEvent.FinancialEventCollectionC;
import com.galtaren.finance.financialEvent.filter.TrueConditionC;
import com.galtaren.finance.financialEventBuilder.FinancialEventBuilder;
import com.galtaren.finance.financialEventBuilder.FinancialEventBuilderFactory;
import com.galtaren.persistence.OwnedEntityCollectionC;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * See {@link CashFlowInstrument} for a description, please.
 */
public abstract class CashFlowInstrumentC extends InstrumentC implements CashFlowInstrument {

	/**
	 * Construction and Initialization.
	 */
	public CashFlowInstrumentC() {
		super();
		// Starts with an empty list so the event getters never see a null value in the holder.
		financialEvents = new ValueHolder(new ArrayList());
		financialEventBuilder = new ValueHolder();
	}

	/**
	 * See {@link #resetTransients()} for a description, please.
	 */
	public void resetTransients() {
		super.resetTransients();
		// Drops the cached owning wrapper so it is rebuilt over the current event list on next
		// access.
		financialEventCollection = null;
	}

	/**
	 * This method returns a New FinancialEventCollection. If looking to add a FinancialEvent, use {@link #addFinancialEvent(FinancialEvent)}. It takes care of updating the your instances reference to this collection.
	 */
	public FinancialEventCollection getFinancialEventCollection() {
		// Each call builds a new wrapper over the underlying list, so it reflects later additions
		// without caching.
		return new FinancialEventCollectionC((ArrayList) financialEvents.getValue(), new TrueConditionC());
	}

	public Collection getFinancialEvents() {
		// Wraps the stored list once and caches the wrapper in a transient field, which is not
		// kept across serialization.
		if (financialEventCollection == null) {
			financialEventCollection = new OwnedEntityCollectionC(this, (Collection) financialEvents.getValue());
		}
		return financialEventCollection;
	}

	public void setFinancialEvents(Collection c) {
		// Clears and refills the existing collection instead of replacing it, so the owning
		// wrapper and holder stay the same.
		Collection fec = getFinancialEvents();
		fec.clear();
		fec.addAll(c);
	}

	/**
	 * See {@link CashFlowInstrument#getFinancialEventBuilder()} for a description, please.
	 */
	public FinancialEventBuilder getFinancialEventBuilder() {
		return (FinancialEventBuilder) financialEventBuilder.getValue();
	}

	/**
	 * See {@link CashFlowInstrument#setFinancialEventBuilder(FinancialEventBuilder)} for a description, please.
	 */
	public void setFinancialEventBuilder(FinancialEventBuilder eventBuilder) {
		financialEventBuilder.setValue(eventBuilder);
	}

	/**
	 * Adds a FinancialEvent to this Instruments collection of FinancialEvents.
	 */
	public void addFinancialEvent(FinancialEvent e) {
		// Null events are ignored rather than added.
		if (e == null) {
			return;
		}
		getFinancialEvents().add(e);
	}

	/**
	 * See {@link CashFlowInstrument#buildFinancialEvents()} for a description, please.
	 */
	public void buildFinancialEvents() {
		FinancialEventBuilder bldr = getFinancialEventBuilder();
		if (bldr == null) {
			// Falls back to a factory builder when none is set; the fallback is not stored on the
			// instrument.
			bldr = FinancialEventBuilderFactory.newFinancialEventBuilder(this);
		} // default
		bldr.buildFinancialEvents(this);
	}

	/**
	 * See {@link FinancialEventProducer#createFinancialEvents()} for a description, please.
	 */
	public Collection createFinancialEvents() {
		FinancialEventBuilder bldr = getFinancialEventBuilder();
		if (bldr == null) {
			bldr = FinancialEventBuilderFactory.newFinancialEventBuilder(this);
		} // default
		return bldr.createFinancialEvents(this);
	}

	private ValueHolderInterface financialEvents;
	private ValueHolderInterface financialEventBuilder;
	private transient OwnedEntityCollectionC financialEventCollection;

}
