package com.galtaren.finance.futuresInstrument;

import com.galtaren.finance.counterparty.SettlementParty;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.instrument.CashFlowInstrument;
import com.galtaren.time.IdcDate;

/**
 * A futures contract whose contract amount, currency, exchange and tick values can be copied from
 * a FuturesInstrumentDefinition.
 */
public interface FuturesInstrument extends CashFlowInstrument {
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

	/**
	 * Returns the definition this instrument was created under; may be null if never set.
	 */
	FuturesInstrumentDefinition getFuturesInstrumentDefinition();

	/**
	 * Last date on which the contract can be traded.
	 */
	IdcDate getLastTradeDate();

	IdcDate getSettlementDate();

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
	 * Sets the currency for a futures instrument.
	 */
	void setCurrency(Currency currency);

	/**
	 * Sets the exchange (settlement party) on which the future is traded.
	 */
	void setExchange(SettlementParty exchange);

	/**
	 * Setting the definition may also overwrite currency, exchange, contract amount and tick
	 * values, as the implementation does.
	 */
	void setFuturesInstrumentDefinition(
			FuturesInstrumentDefinition aFuturesInstrumentDefinition);

	void setLastTradeDate(IdcDate lastTradeDate);

	void setSettlementDate(IdcDate settlementDate);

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
