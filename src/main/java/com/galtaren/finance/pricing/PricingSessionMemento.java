/*
 * Defines a persistent entity holding a saved copy of a pricing session's settings. These are the
 * valuation date and timestamp, a classification, model and data map resolvers, an override data
 * map, and a spread amount and rate adjustment. Most of these values come with a boolean use flag
 * that is read and written separately from the value. The market data session can be read or
 * written either as a live session or as its memento. Implementations decide how those two views
 * map onto stored state.
 */
package com.galtaren.finance.pricing;

import com.galtaren.finance.marketData.MarketDataSession;
import com.galtaren.finance.marketData.MarketDataSessionMemento;
import com.galtaren.persistence.Entity;
import com.galtaren.time.IdcDate;
import com.galtaren.time.IdcDateTime;

public interface PricingSessionMemento extends Entity {

	/**
	 * Session-level view of the market data; the memento accessors below expose the same data in
	 * stored form.
	 */
	public MarketDataSession getMarketDataSession();
	
	public MarketDataSessionMemento getMarketDataSessionMemento();
	public PricingDataMap getOverridePricingDataMap();
	public PricingDataMapResolver getPricingDataMapResolver();
	public PricingModelResolver getPricingModelResolver();
	public PricingSessionClassification getPricingSessionClassification();
	public double getRateAdjustment();
	public double getSpreadAmount();
	public boolean getUseOverridePricingDataMap();
	public boolean getUsePricingDataMapResolver();
	public boolean getUsePricingModelResolver();
	public boolean getUseRateAdjustment();
	public boolean getUseSpreadCurve();
	public IdcDate getValuationDate();
	public IdcDateTime getValuationTimestamp();
	/**
	 * Takes a live session; the memento setter below is the other way to write the same market
	 * data.
	 */
	public void setMarketDataSession(MarketDataSession newValue);
	public void setMarketDataSessionMemento(
		MarketDataSessionMemento aMemento);
	public void setOverridePricingDataMap(PricingDataMap pdmOverride);
	public void setPricingDataMapResolver(PricingDataMapResolver newValue);
	public void setPricingModelResolver(PricingModelResolver newValue);
	public void setPricingSessionClassification(
		PricingSessionClassification newValue);
	/**
	 * Amounts and their use flags are separate properties, so setting an amount does not imply its
	 * flag.
	 */
	public void setRateAdjustment(double amount);
	public void setSpreadAmount(double amount);
	public void setUseOverridePricingDataMap(boolean newValue);
	public void setUsePricingDataMapResolver(
		boolean aBoolean);
	public void setUsePricingModelResolver(
		boolean aBoolean);
	public void setUseRateAdjustment(boolean aBoolean);
	public void setUseSpreadCurve(boolean aBoolean);
	public void setValuationDate(IdcDate newValue);
	public void setValuationTimestamp(IdcDateTime newValue);

}
