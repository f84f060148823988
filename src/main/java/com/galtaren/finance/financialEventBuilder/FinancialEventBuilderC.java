package com.galtaren.finance.financialEventBuilder;

import com.galtaren.finance.calculator.CalculatorC;
import com.galtaren.finance.financialEvent.FinancialEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Object for creating FinancialEvents from a financial event producer.
 */
public abstract class FinancialEventBuilderC extends CalculatorC implements
		FinancialEventBuilder, Cloneable {

	/**
	 * Producer for the current build; read by the subclass's createFinancialEvents().
	 */
	protected transient FinancialEventProducer fep = null;

	// ============================================================================
	// = getSessionInstance
	// ============================================================================
	/**
	 * Returns a copy of this builder whose transient producer is set to the specified argument.
	 * 
	 * @param e
	 * @return a FinancialEventBuilderC, or null if cloning fails
	 */
	private FinancialEventBuilderC getSessionInstance(FinancialEventProducer e) {
		try {
			// The clone is shallow, so it shares every non-transient field with this builder and
			// differs only in the producer.
			FinancialEventBuilderC bldr = (FinancialEventBuilderC) clone();
			bldr.fep = e; // transient attribute set to producer
			return bldr;
		} catch (Exception exception) { // unlikely to fail
			return null;
		}
	}

	// ============================================================================
	// = clone (@override)
	// ============================================================================
	/**
	 * Invokes the clone method of Object.
	 * 
	 * @return a shallow copy of this FinancialEventBuilderC
	 */
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * Removes, through the iterator, every event flagged as built from parameters, so events added
	 * by other means stay in the container.
	 */
	public Collection clearFinancialEvents(final FinancialEventContainer e) {
		Collection removed = new ArrayList();
		Collection fe = e.getFinancialEvents();
		FinancialEvent event = null;
		for (Iterator it = fe.iterator(); it.hasNext();) {
			event = (FinancialEvent) it.next();
			if (event.isBuiltFromParameters()) {
				removed.add(event);
				// Removing through the iterator is required; removing from the collection directly
				// while looping would fail on most collections.
				it.remove();
			}
		}
		return removed;
	}

	/**
	 * Removes the financial events of the container that were built from parameters and adds newly
	 * created ones in their place.
	 */
	public Collection buildFinancialEvents(final FinancialEventContainer e) {
		// Clearing has to come first, or the old built events would sit next to the new ones after
		// the addAll below.
		clearFinancialEvents(e);
		// The cast requires the container to also be a FinancialEventProducer; otherwise a
		// ClassCastException is thrown after the old events are already gone.
		Collection result = createFinancialEvents((FinancialEventProducer) e);
		e.getFinancialEvents().addAll(result);
		return result;
	}

	/**
	 * Creates the financial events as directed by this FinancialEventBuilder.
	 */
	public Collection createFinancialEvents(final FinancialEventProducer e) {

		// With an object ID of 0 this builder sets its own producer and builds directly; otherwise
		// a clone holds the producer, so the shared builder is never changed.
		if (this.getObjectID() == 0) {
			this.fep = e;
			return createFinancialEvents();
		}

		// getSessionInstance returns null when cloning fails, which makes this line throw a
		// NullPointerException.
		return getSessionInstance(e).createFinancialEvents();
	}

	/**
	 * Creates the collection of payments, under its own restrictions, i.e., the type of the
	 * products.
	 */
	protected abstract Collection createFinancialEvents();

}
