package com.galtaren.finance.futuresInstrument;

import com.galtaren.finance.businessCalendar.BusinessCalendar;
import com.galtaren.finance.counterparty.SettlementParty;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.dateGeneration.DateRule;
import com.galtaren.finance.instrument.Instrument;
import com.galtaren.finance.instrument.InstrumentDefinition;

/**
 * Template shared by futures instruments: holds the values an instrument copies when its
 * definition is set, plus date rule, calendar and settlement instrument.
 */
public interface FuturesInstrumentDefinition extends InstrumentDefinition {
	/**
	 * These constants are attribute names, not the property values; note
	 * SettlementInstrumentHolder names the attribute "settlementDate".
	 */
	public static final String LastTradeDateCalendar = "lastTradeDate";

	public static final String Currency = "currency";

	public static final String SettlementInstrumentHolder = "settlementDate";

	/**
	 * Returns the specific contract amount of futures instrument.
	 */
	double getContractAmount();

	/**
	 * Returns the currency for a futures instrument.
	 */
	Currency getCurrency();

	/**
	 * Returns the actual exchange the future trades on.
	 */
	SettlementParty getExchange();

	DateRule getFuturesDateRule();

	BusinessCalendar getLastTradeDateCalendar();

	Instrument getSettlementInstrument();

	/**
	 * Returns the currency amount for the specific tick increment of a futures
	 * instrument.
	 */
	double getTickCurrencyAmount();

	/**
	 * Returns the minimum price increment for a futures contract.
	 */
	double getTickIncrement();

	/**
	 * Sets the contract amount for a futures instrument.
	 */
	void setContractAmount(double contractAmount);

	/**
	 * Sets the currency for a futures instrument. Cannot be null.
	 */
	void setCurrency(Currency currency);

	/**
	 * Sets the exchange (settlement party) on which the future is traded.
	 */
	void setExchange(SettlementParty exchange);

	void setFuturesDateRule(DateRule futuresDateRule);

	void setLastTradeDateCalendar(BusinessCalendar lastTradeDateCalendar);

	void setSettlementInstrument(Instrument settlementInstrument);

	/**
	 * Sets the currency amount for the specific tick increment of a futures
	 * instrument.
	 */
	void setTickCurrencyAmount(double tickCurrencyAmount);

	/**
	 * Sets the minimum price increment amount for a futures instrument.
	 */
	void setTickIncrement(double tickIncrement);
}
