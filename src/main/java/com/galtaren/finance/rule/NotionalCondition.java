package com.galtaren.finance.rule;

import com.galtaren.finance.instrument.AmountOfInstrument;
import com.galtaren.finance.marketData.MarketDataSet;
import com.galtaren.rule.MagnitudeCondition;

/**
 * Rule that compares a notional as specified by a path from the object being
 * evaluated.
 * 
 */
public interface NotionalCondition extends MagnitudeCondition
{
	/**
	 * Key under which getCurrentMarketDataSet looks up a MarketDataSet in the rule execution
	 * context, the last fallback after the configured set and the subject's property.
	 */
	public static final String MARKET_DATA_SET = "marketDataSet";
	/**
	 * @return Get the lower bound notional. May be null.
	 */
	public AmountOfInstrument getNotional1();

	/**
	 * @param notional The lower bound notional. May be null.
     */
	public void setNotional1(AmountOfInstrument notional);

	/**
	 * @return Get the upper bound notional. May be null.
	 */
	public AmountOfInstrument getNotional2();

	/**
	 * @param notional The upper bound notional. May be null.
     */
	public void setNotional2(AmountOfInstrument notional);

	/**
	 * @return Get the MarketDataSet on which conversions are based. May be null.
	 */
	public MarketDataSet getMarketDataSet();

	/**
	 * @param mds Set the MarketDataSet to use for conversions.
     */
	public void setMarketDataSet(MarketDataSet mds);

	/**
	 * @return Get the name of the property off of which the MarketDataSet used for conversion
	 * is determined. May be null. The named property must be a reference to
	 * a MarketDataSet.
     */
	public String getMarketDataSetProperty();
	
	/**
	 * @param name Set the name of the property off of which the MarketDataSet
	 * used for conversions is determined. The named property must be a 
	 * reference to a MarketDataSet. 
     */
	public void setMarketDataSetProperty(String name);
}
