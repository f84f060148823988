/*
 * Describes the settings that a builder reads while it creates events. It records the objects that
 * contain the entity being built (instrument, trade, trade leg), the paying and receiving
 * counterparty and book, and an event that the new events depend on. Every getter has a matching
 * setter, so a caller can fill in or change any field after the context is created.
 */
package com.galtaren.finance.financialEventBuilder;

import com.galtaren.finance.counterparty.Book;
import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.financialEvent.FinancialEvent;
import com.galtaren.finance.instrument.Instrument;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.TradeLeg;

/**
 * Interface to pass contextual information abour the instantiation of an InstrumentContolled
 * Entity, which may be contatined by a chain of InstrumentControlledEntities.
 * 
 */
public interface FinancialEventBuildingContext {

	/**
	 * The three containing getters describe a chain from the outside in, and any of them may be
	 * unset for a given context.
	 */
	public Instrument getContainingInstrument();

	public Trade getContainingTrade();

	public TradeLeg getContainingTradeLeg();

	/**
	 * Refers to a single event that the entity being built depends on, kept apart from the
	 * containing chain.
	 */
	public FinancialEvent getDependentEvent();

	/**
	 * The paying and receiving getters form pairs, a counterparty and a book for each side.
	 */
	public Book getPayingBook();

	public Counterparty getPayingCounterparty();

	public Book getReceivingBook();

	public Counterparty getReceivingCounterparty();

	public void setContainingInstrument(Instrument anInstrument);

	public void setContainingTrade(Trade aTrade);

	public void setContainingTradeLeg(TradeLeg aTradeLeg);

	public void setPayingBook(Book aBook);

	public void setPayingCounterparty(Counterparty aCounterparty);

	public void setDependentEvent(FinancialEvent evt);

	public void setReceivingBook(Book aBook);

	public void setReceivingCounterparty(Counterparty aCounterparty);

}
