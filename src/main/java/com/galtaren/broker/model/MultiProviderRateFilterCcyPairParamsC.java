/*
 * Holds multi-provider rate filter settings for one currency pair or pair group: a staleness check
 * interval, an off-market maximum inverse spread, an inverted rate tolerance and a sort order. Its
 * owning parameters object, currencies and pair group sit in EclipseLink value holders, and
 * setOwner fills the owner holder when it is given a MultiProviderRateFilterParams. A transient
 * CurrencyPair is cached from the base and variable currencies; the currency setters update it and
 * resetTransients clears it. compareTo orders instances by sort order alone.
 */
package com.galtaren.broker.model;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.currency.CurrencyPairGroup;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.EntityC;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * MultiProviderRateFilterCcyPairParams shall have currency specific multi provider rate filter criteria
 * This class will implement MultiProviderRateFilterCcyPairParams
 */
public class MultiProviderRateFilterCcyPairParamsC extends EntityC implements MultiProviderRateFilterCcyPairParams,
        Comparable<MultiProviderRateFilterCcyPairParams> {

	/**
	 * Any int is accepted, including negatives; equal values compare as 0 in compareTo.
	 */
	private int sortOrder;
	

    /**
     * Time interval to check for staleness
     */
    private long stalenessCheckInterval = DEFAULT_VALUE;

    /**
     * Max inverse spread
     */
    private double offMarketMaxInverseSpread = DEFAULT_VALUE;

    /**
     * Tolerance for inverted rates
     */
    private double invertedRateTolerance;

    /**
     * Back reference to the owning MultiProviderRateFilterParams.
     */
	private ValueHolderInterface multiProviderRateFilterParams;

	/**
	 * Base and variable currency holders; getCurrencyPair copies both into the cached ccyPair.
	 */
	private ValueHolderInterface baseCurrency; // Base Currency

	private ValueHolderInterface variableCurrency; // Variable Currency

	// this is aggregate of baseCurrency and variableCurrency; does not affect ORM
	private transient CurrencyPair ccyPair;

	/**
     * Currency pair group
     */
	private ValueHolderInterface currencyPairGroup;

	/**
	 * Default constructor
	 */
	public MultiProviderRateFilterCcyPairParamsC() {
		// Plain ValueHolders make the getters return null until values are set.
		// stalenessCheckInterval and offMarketMaxInverseSpread keep their DEFAULT_VALUE
		// (Integer.MIN_VALUE) initializers, and invertedRateTolerance stays 0.0.
		multiProviderRateFilterParams = new ValueHolder();
		baseCurrency = new ValueHolder();
		variableCurrency = new ValueHolder();
		ccyPair = null;
		currencyPairGroup = new ValueHolder();
	}

	@ Override
	public void resetTransients() {
		super.resetTransients();
		// Drops the cached pair so the next getCurrencyPair rebuilds it from the holders.
		ccyPair = null;
	}
	
	public MultiProviderRateFilterParams getMultiProviderRateFilterParams() {
		return (MultiProviderRateFilterParams) multiProviderRateFilterParams.getValue();
	}

	public void setMultiProviderRateFilterParams(MultiProviderRateFilterParams multiProviderRateFilterParams) {
		this.multiProviderRateFilterParams.setValue(multiProviderRateFilterParams);
	}

	/**
	 * @see com.galtaren.broker.model.MultiProviderRateFilterCcyPairParams#setBaseCurrency(com.galtaren.finance.currency.Currency)
	 */
	public void setBaseCurrency(Currency aCurrency) {
		baseCurrency.setValue(aCurrency);
		// getCurrencyPair here always returns a pair, so it is updated even while the variable
		// currency is still null. For example, setBaseCurrency(EUR) on a new object builds a pair
		// of EUR and null, then writes EUR into it again.
		getCurrencyPair().setBaseCurrency(aCurrency);
	}

	/**
	 * @see com.galtaren.broker.model.MultiProviderRateFilterCcyPairParams#getBaseCurrency()
	 */
	public Currency getBaseCurrency() {
		return (Currency) baseCurrency.getValue();
	}

	/**
	 * @see com.galtaren.broker.model.MultiProviderRateFilterCcyPairParams#setVariableCurrency(com.galtaren.finance.currency.Currency)
	 */
	public void setVariableCurrency(Currency aCurrency) {
		variableCurrency.setValue(aCurrency);
		// Same step for the variable side, keeping the cached pair in step with the holder.
		getCurrencyPair().setVariableCurrency(aCurrency);
	}

	/**
	 * @see com.galtaren.broker.model.MultiProviderRateFilterCcyPairParams#getVariableCurrency()
	 */
	public Currency getVariableCurrency() {
		return (Currency) variableCurrency.getValue();
	}

	/**
	 * @see com.galtaren.broker.model.MultiProviderRateFilterCcyPairParams#getCurrencyPair()
	 */
	public CurrencyPair getCurrencyPair() {
		// Unlike the execution rule condition, this builds the pair on the first call whatever the
		// holders contain, so its currencies can be null. Later calls return the same cached
		// object until resetTransients.
		if (ccyPair == null) {
			ccyPair = CurrencyFactory.newCurrencyPair();
			ccyPair.setBaseCurrency(getBaseCurrency());
			ccyPair.setVariableCurrency(getVariableCurrency());
		}

		return ccyPair;
	}

	/**
	 * @see com.galtaren.broker.model.MultiProviderRateFilterCcyPairParams#getCurrencyPairGroup()
	 */
	public CurrencyPairGroup getCurrencyPairGroup() {
		return (CurrencyPairGroup) currencyPairGroup.getValue();
	}

	/**
	 * @see com.galtaren.broker.model.MultiProviderRateFilterCcyPairParams#setCurrencyPairGroup(com.galtaren.finance.currency.CurrencyPairGroup)
	 */
	public void setCurrencyPairGroup(CurrencyPairGroup currencyPairGroup) {
		this.currencyPairGroup.setValue(currencyPairGroup);
	}

	/**
	 * @see com.galtaren.broker.model.MultiProviderRateFilterCcyPairParams#getStalenessCheckInterval
	 */
	public long getStalenessCheckInterval() {
		return stalenessCheckInterval;
	}

	/**
	 * @see com.galtaren.broker.model.MultiProviderRateFilterCcyPairParams#setStalenessCheckInterval
	 */
	public void setStalenessCheckInterval(long stalenessCheckInterval) {
		this.stalenessCheckInterval = stalenessCheckInterval;
	}

	/**
	 * @see com.galtaren.broker.model.MultiProviderRateFilterCcyPairParams#getOffMarketMaxInverseSpread
	 */
	public double getOffMarketMaxInverseSpread() {
		return offMarketMaxInverseSpread;
	}

	/**
	 * @see com.galtaren.broker.model.MultiProviderRateFilterCcyPairParams#setOffMarketMaxInverseSpread
	 */
	public void setOffMarketMaxInverseSpread(double offMarketMaxInverseSpread) {
		this.offMarketMaxInverseSpread = offMarketMaxInverseSpread;
	}

	 /**
     * @return int
     */
    public int getSortOrder() {
        return sortOrder;
    }

    /**
     * @param sortOrder
     */
    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * Return inverted rate tolerance
     */
    public double getInvertedRateTolerance() {
        return invertedRateTolerance;
    }

    /**
     * Set inverted rate tolerance
     */
    public void setInvertedRateTolerance(double invertedRateTolerance) {
        this.invertedRateTolerance = invertedRateTolerance;
    }

	public void setOwner(Entity e) {
		// An owner of type MultiProviderRateFilterParams is also stored in the back-reference
		// holder. getOwner returns that holder's value, not the superclass owner.
		super.setOwner(e);
		if (e instanceof MultiProviderRateFilterParams) {
			setMultiProviderRateFilterParams((MultiProviderRateFilterParams) e);
		}
	}

	public Entity getOwner() {
		return getMultiProviderRateFilterParams();
	}

	/**
	 * compares multi-provider rate filter currency pair param in order to sort order
	 */
	public int compareTo(MultiProviderRateFilterCcyPairParams obj) {
		int so1 = getSortOrder();
		int so2 = obj.getSortOrder();
		// Returns only -1, 0 or 1: orders 3 and 7 give -1, 7 and 3 give 1, and equal orders give
		// 0, so equal-order instances rank as ties.
		return so1 > so2 ? 1 : (so1 == so2 ? 0 : -1);
	}

}
