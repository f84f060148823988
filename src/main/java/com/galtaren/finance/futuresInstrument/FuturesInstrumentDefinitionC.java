package com.galtaren.finance.futuresInstrument;

import com.galtaren.exception.IdcNullArgumentException;
import com.galtaren.finance.businessCalendar.BusinessCalendar;
import com.galtaren.finance.counterparty.SettlementParty;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.dateGeneration.DateRule;
import com.galtaren.finance.instrument.Instrument;
import com.galtaren.finance.instrument.InstrumentDefinitionC;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Currency and futuresDateRule reject null, while exchange and lastTradeDateCalendar silently
 * ignore it, so a set of null keeps the previous value.
 */
public abstract class FuturesInstrumentDefinitionC extends
		InstrumentDefinitionC implements FuturesInstrumentDefinition {
	private double contractAmount;
	private ValueHolderInterface currency;
	private ValueHolderInterface exchange;
	private ValueHolderInterface futuresDateRule;
	private BusinessCalendar lastTradeDateCalendar;
	private double tickCurrencyAmount;
	private double tickIncrement;

	/**
	 * Settlement instrument is lazily held and, unlike the other holders, can be replaced
	 * wholesale through setSettlementInstrumentHolder.
	 */
	private ValueHolderInterface settlementInstrumentHolder = new ValueHolder();

	/**
	 * Creates empty holders so the getters return null, not throw, before any value is set.
	 */
	public FuturesInstrumentDefinitionC() {
		super();
		this.currency = new ValueHolder();
		this.exchange = new ValueHolder();
		this.futuresDateRule = new ValueHolder();
	}

	/**
	 * Returns the specific contract amount of futures instrument.
	 */
	public double getContractAmount() {
		return this.contractAmount;
	}

	/**
	 * Returns the currency for a futures instrument.
	 */
	public Currency getCurrency() {
		return (Currency) this.currency.getValue();
	}

	/**
	 * Returns the actual exchange the future trades on.
	 */
	public SettlementParty getExchange() {
		return (SettlementParty) this.exchange.getValue();
	}

	/**
	 * Returns the future date rule for generation futures dates for futures
	 * instruments under this definition.
	 */
	public DateRule getFuturesDateRule() {
		return (DateRule) this.futuresDateRule.getValue();
	}

	public BusinessCalendar getLastTradeDateCalendar() {
		return this.lastTradeDateCalendar;
	}

	public Instrument getSettlementInstrument() {
		return (Instrument) this.getSettlementInstrumentHolder().getValue();
	}

	public ValueHolderInterface getSettlementInstrumentHolder() {
		return settlementInstrumentHolder;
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
	public void setContractAmount(double amount) {
		this.contractAmount = amount;
	}

	/**
	 * Sets the currency for a futures instrument. Cannot be null.
	 */
	public void setCurrency(Currency currencyType) {
		// Rejected before touching the holder, so the stored currency is unchanged when this
		// throws.
		if (currencyType == null) {
			throw new IdcNullArgumentException(
					Currency.class);
		}
		this.currency.setValue(currencyType);
	}

	/**
	 * Sets the exchange (settlement party) on which the future is traded. A
	 * null value is ignored.
	 */
	public void setExchange(SettlementParty aSettlementParty) {
		// A null exchange is not stored, so an existing exchange cannot be cleared through this
		// setter.
		if (aSettlementParty != null) {
			this.exchange.setValue(aSettlementParty);
		}
	}

	/**
	 * Sets the future date rule for generation futures dates for futures
	 * instruments under this definition. Cannot be null.
	 */
	public void setFuturesDateRule(DateRule dateRule) {
		if (dateRule == null) {
			throw new IdcNullArgumentException(
					DateRule.class);
		}
		this.futuresDateRule.setValue(dateRule);
	}

	/**
	 * A null calendar is ignored.
	 */
	public void setLastTradeDateCalendar(
			BusinessCalendar BusinessCalendar) {
		// A null calendar is skipped, so once set the calendar cannot be cleared here.
		if (BusinessCalendar != null) {
			this.lastTradeDateCalendar = BusinessCalendar;
		}
	}

	/**
	 * Unlike most setters here, null is accepted and stored.
	 */
	public void setSettlementInstrument(Instrument anInstrument) {
		this.getSettlementInstrumentHolder().setValue(anInstrument);
	}

	public void setSettlementInstrumentHolder(
			ValueHolderInterface aValueHolder) {
		this.settlementInstrumentHolder = aValueHolder;
	}

	/**
	 * Sets the currency amount for the specific tick increment of a futures
	 * instrument.
	 */
	public void setTickCurrencyAmount(double newTickCurrencyAmount) {
		this.tickCurrencyAmount = newTickCurrencyAmount;
	}

	/**
	 * Sets the minimum price increment amount for a futures instrument.
	 */
	public void setTickIncrement(double newTickIncrement) {
		this.tickIncrement = newTickIncrement;
	}
}
