/*
 * Declares the conditions a mask uses to select FX market data elements: currency pair, tenor,
 * value date, and bid and offer notionals, each with its accessors.
 */
package com.galtaren.finance.marketData.fx;

import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.currency.rule.CurrencyPairCondition;
import com.galtaren.finance.marketData.MarketDataElementMask;
import com.galtaren.finance.rule.NotionalCondition;
import com.galtaren.finance.rule.TenorCondition;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.rule.DateCondition;
import com.galtaren.time.IdcDate;

public interface FXMask extends MarketDataElementMask
{
	/**
	 * Property names given to the conditions; FXMarketDataFactory uses the first three when it
	 * builds masks.
	 */
	public static final String CURRENCY_PAIR_CONDITION = "currencyPair";
	public static final String TENOR_CONDITION = "tenor";
	public static final String VALUEDATE_CONDITION = "valueDate";
	public static final String BIDNOTIONAL_CONDITION = "bidNotional";
	public static final String OFFERNOTIONAL_CONDITION = "offerNotional";

	public CurrencyPairCondition getCurrencyPairCondition();
	public void setCurrencyPairCondition(CurrencyPairCondition currencyPairCondition);

	public TenorCondition getTenorCondition();
	public void setTenorCondition(TenorCondition tenorCondition);

	public Tenor getTenor();

	public DateCondition getValueDateCondition();
	public void setValueDateCondition(DateCondition valueDateCondition);

	public IdcDate getValueDate();

	public CurrencyPair getCurrencyPair();

	public NotionalCondition getBidNotionalCondition();

	public void setBidNotionalCondition(NotionalCondition bidNotionalCondition);

	public NotionalCondition getOfferNotionalCondition();

	public void setOfferNotionalCondition(NotionalCondition offerNotionalCondition);

}
