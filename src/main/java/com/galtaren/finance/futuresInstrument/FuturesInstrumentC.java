package com.galtaren.finance.futuresInstrument;

import com.galtaren.finance.counterparty.SettlementParty;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.instrument.CashFlowInstrumentC;
import com.galtaren.time.IdcDate;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Reference fields are held in EclipsePersistence value holders so they can be loaded lazily;
 * plain dates and amounts are stored directly.
 */
public abstract class FuturesInstrumentC extends CashFlowInstrumentC implements FuturesInstrument {
	/**
	 * Each holder is created at construction, so the getters never dereference a null holder
	 * unless a null is passed to setFuturesInstrumentDefinitionHolder.
	 */
	private ValueHolderInterface futuresInstrumentDefinitionHolder = new ValueHolder();
	private double contractAmount;
	private ValueHolderInterface currency = new ValueHolder();
	private ValueHolderInterface exchange = new ValueHolder();
	private IdcDate lastTradeDate;
	private IdcDate settlementDate;
	private double tickCurrencyAmount;
	private double tickIncrement;

	/**
	 * Returns the specific contract amount of futures instrument.
	 */
	public double getContractAmount() {
		return this.contractAmount;
	}
	
	/**
	 * Returns the currency for a futures instrument.
	 */
	public com.galtaren.finance.currency.Currency getCurrency() {
		return (Currency) this.currency.getValue();
	}

	/**
	 * Returns the actual exchange the future trades on.
	 */
	public SettlementParty getExchange() {
		return (SettlementParty) this.exchange.getValue();
	}

	public FuturesInstrumentDefinition getFuturesInstrumentDefinition() {
		return (FuturesInstrumentDefinition) this
				.getFuturesInstrumentDefinitionHolder().getValue();
	}

	/**
	 * Exposed for the persistence layer, which can swap in its own lazy holder through the
	 * matching setter.
	 */
	public org.eclipse.persistence.indirection.ValueHolderInterface getFuturesInstrumentDefinitionHolder() {
		return this.futuresInstrumentDefinitionHolder;
	}

	public IdcDate getLastTradeDate() {
		return this.lastTradeDate;
	}

	public IdcDate getSettlementDate() {
		return this.settlementDate;
	}

	/**
	 * Returns the currency amount for the specific tick increment of a futures
	 * instrument.
	 */
	public double getTickCurrencyAmount() {
		return this.tickCurrencyAmount;
	}

	/**
	 * Returns the minimum price increment for a futures contract.
	 */
	public double getTickIncrement() {
		return this.tickIncrement;
	}

	/**
	 * Sets the contract amount for a futures instrument.
	 */
	public void setContractAmount(double aContractAmount) {
		this.contractAmount = aContractAmount;
	}

	/**
	 * Sets the currency for a futures instrument.
	 */
	public void setCurrency(
			com.galtaren.finance.currency.Currency aCurrency) {
		this.currency.setValue(aCurrency);
	}

	/**
	 * Sets the exchange (settlement party) on which the future is traded.
	 */
	public void setExchange(SettlementParty anExchange) {
		this.exchange.setValue(anExchange);
	}

	/**
	 * Sets the futuresInstrumentDefinition for a futuresInstrument and copies
	 * its currency, exchange, contract amount and tick values.
	 */
	public void setFuturesInstrumentDefinition(
			FuturesInstrumentDefinition aFuturesInstrumentDefinition) {
		// The definition is stored first, then its values are copied; a null definition is stored
		// and then throws NullPointerException on the next line, leaving the holder already
		// changed.
		this.getFuturesInstrumentDefinitionHolder().setValue(
				aFuturesInstrumentDefinition);
		// These are copies taken now: later changes to the definition do not reach this
		// instrument, and later setters here can diverge from it.
		setCurrency(aFuturesInstrumentDefinition.getCurrency());
		setExchange(aFuturesInstrumentDefinition.getExchange());
		setContractAmount(aFuturesInstrumentDefinition.getContractAmount());
		setTickIncrement(aFuturesInstrumentDefinition.getTickIncrement());
		setTickCurrencyAmount(aFuturesInstrumentDefinition
				.getTickCurrencyAmount());
	}

	/**
	 * Replaces the holder itself rather than its value; the previous definition is no longer
	 * reachable from this instrument.
	 */
	public void setFuturesInstrumentDefinitionHolder(
			org.eclipse.persistence.indirection.ValueHolderInterface newValueHolder) {
		this.futuresInstrumentDefinitionHolder = newValueHolder;
	}

	public void setLastTradeDate(IdcDate newLastTradeDate) {
		this.lastTradeDate = newLastTradeDate;
	}

	public void setSettlementDate(IdcDate newSettlementDate) {
		this.settlementDate = newSettlementDate;
	}

	/**
	 * Sets the currency amount for the specific tick increment of a futures
	 * instrument.
	 */
	public void setTickCurrencyAmount(double aTickCurrencyAmount) {
		this.tickCurrencyAmount = aTickCurrencyAmount;
	}

	/**
	 * Sets the minimum price increment amount for a futures instrument.
	 */
	public void setTickIncrement(double aTickIncrement) {
		this.tickIncrement = aTickIncrement;
	}	
}
