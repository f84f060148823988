package com.galtaren.broker.model;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.currency.CurrencyPairGroup;
import com.galtaren.persistence.Entity;

/**
 * MultiProviderRateFilterCcyPairParams shall have currency specific multi provider rate filter criteria
 */
public interface MultiProviderRateFilterCcyPairParams extends Entity {

	/**
	 * Marker for a setting that is not configured, chosen so it cannot clash with a real value;
	 * the implementation starts the staleness interval and off-market spread at it.
	 */
	public static final int DEFAULT_VALUE = Integer.MIN_VALUE;
	
	/**
	 * Zero default, declared next to the unset marker.
	 */
	public static final int DEFAULT_ZERO_VALUE = 0;

	/**
	 * Reference of MultiProviderRateFilterParams
	 */
	public MultiProviderRateFilterParams getMultiProviderRateFilterParams();

	/**
	 * set Reference of MultiProviderRateFilterParams
	 */
	public void setMultiProviderRateFilterParams(MultiProviderRateFilterParams multiProviderRateFilterParams);
	
	public void setBaseCurrency(Currency aCurrency);

	public Currency getBaseCurrency();

	public void setVariableCurrency(Currency aCurrency);

	/**
	 * Variable Currency
	 */
	public Currency getVariableCurrency();
	
    /**
     * Currency pair
     */
	public CurrencyPair getCurrencyPair();
	
    /**
     * Currency pair group
     */
	public CurrencyPairGroup getCurrencyPairGroup();

    /**
     * Set currency pair group
     *
     * @param currencyPairGroup currency pair group
     */
	public void setCurrencyPairGroup(CurrencyPairGroup currencyPairGroup);

	/**
	 * get Staleness check interval
	 */
	public long getStalenessCheckInterval();

	/**
	 * set Staleness check interval
	 */
	public void setStalenessCheckInterval(long stalenessCheckInterval);

	/**
	 * get off-market max inverse spread
	 */
	public double getOffMarketMaxInverseSpread();

	/**
	 * set off-market max inverse spread
	 */
	public void setOffMarketMaxInverseSpread(double offMarketMaxInverseSpread);
	
	/**
     * Sort order
     * @return int sort order
     */
    public int getSortOrder();

    /**
     * @param sortOrder
     */
    public void setSortOrder(int sortOrder);

    /**
	 * get inverted rate tolerance
	 */
	public double getInvertedRateTolerance();

	/**
	 * set inverted rate tolerance
	 */
	public void setInvertedRateTolerance(double invertedRateTolerance);
}
