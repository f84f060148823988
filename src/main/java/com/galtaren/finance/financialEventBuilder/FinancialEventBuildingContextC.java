/*
 * Stores a building context as eight plain fields with no checks. Each constructor fills only the
 * fields that its argument provides and leaves the rest null. The TradeLeg constructor reads the
 * leg's trade, counterparties and books once, so later changes to the leg do not show up here
 * unless a setter is called again.
 */
package com.galtaren.finance.financialEventBuilder;

import com.galtaren.finance.counterparty.Book;
import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.financialEvent.FinancialEvent;
import com.galtaren.finance.instrument.Instrument;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.TradeLeg;

/**
 * Object for contextual information abour the instantiation of an InstrumentContolled Entity, which
 * may be contatined by a chain of InstrumentControlledEntities.
 * 
 */
public class FinancialEventBuildingContextC implements FinancialEventBuildingContext {

	/**
	 * The containing chain runs from the trade to its leg, and the instrument is a separate entry
	 * that no trade-based constructor sets.
	 */
	private Trade containingTrade;
	private TradeLeg containingTradeLeg;
	private Instrument containingInstrument;

	/**
	 * Side-specific parties, which only the TradeLeg constructor fills from its argument.
	 */
	private Counterparty payingCounterparty;
	private Counterparty receivingCounterparty;
	private Book payingBook;
	private Book receivingBook;

	/**
	 * No constructor sets this field, so it stays null until setDependentEvent is called.
	 */
	private FinancialEvent dependentEvent;

	// ============================================================================
	// = Constructors
	// ============================================================================

	public FinancialEventBuildingContextC() {}

	/**
	 * Sets only the instrument, and the trade, leg, parties and books stay null.
	 */
	public FinancialEventBuildingContextC(Instrument anInstrument) {
		this();
		setContainingInstrument(anInstrument);
	}

	/**
	 * Sets only the trade, and the leg, parties and books are not derived from it.
	 */
	public FinancialEventBuildingContextC(Trade aTrade) {
		this();
		setContainingTrade(aTrade);
	}

	/**
	 * A null aTradeLeg throws NullPointerException at the first getTrade call, before any field is
	 * set.
	 */
	public FinancialEventBuildingContextC(TradeLeg aTradeLeg) {
		this();
		// The trade comes from the leg itself, so the trade and leg in the chain always belong
		// together right after construction.
		setContainingTrade(aTradeLeg.getTrade());
		setContainingTradeLeg(aTradeLeg);
		// Copies the four party values from the leg now, rather than reading them when the context
		// is used.
		setPayingCounterparty(aTradeLeg.getPayingCounterparty());
		setReceivingCounterparty(aTradeLeg.getReceivingCounterparty());
		setPayingBook(aTradeLeg.getPayingBook());
		setReceivingBook(aTradeLeg.getReceivingBook());
	}

	// ============================================================================
	// = Bookkeeping
	// ============================================================================

	public Instrument getContainingInstrument() {
		return containingInstrument;
	}

	public Trade getContainingTrade() {
		return containingTrade;
	}

	public TradeLeg getContainingTradeLeg() {
		return containingTradeLeg;
	}

	public FinancialEvent getDependentEvent() {
		return this.dependentEvent;
	}

	public Book getPayingBook() {
		return payingBook;
	}

	public Counterparty getPayingCounterparty() {
		return payingCounterparty;
	}

	public Book getReceivingBook() {
		return receivingBook;
	}

	public Counterparty getReceivingCounterparty() {
		return receivingCounterparty;
	}

	public void setContainingInstrument(Instrument anInstrument) {
		this.containingInstrument = anInstrument;
	}

	public void setContainingTrade(Trade aTrade) {
		this.containingTrade = aTrade;
	}

	public void setContainingTradeLeg(TradeLeg aTradeLeg) {
		this.containingTradeLeg = aTradeLeg;
	}

	public void setDependentEvent(FinancialEvent evt) {
		this.dependentEvent = evt;
	}

	public void setPayingBook(Book aBook) {
		payingBook = aBook;
	}

	public void setPayingCounterparty(Counterparty aCounterparty) {
		payingCounterparty = aCounterparty;
	}

	public void setReceivingBook(Book aBook) {
		receivingBook = aBook;
	}

	public void setReceivingCounterparty(Counterparty aCounterparty) {
		receivingCounterparty = aCounterparty;
	}

}
