/*
 * Stores per-currency-pair overrides for single-provider quote filtering: pips and percent
 * deviation, spread, inverted-rate tolerance and rate-averaging settings. Each instance is linked
 * to a parent parameters object, which is also what getOwner returns. Limits that have not been
 * set hold Integer.MIN_VALUE, while the inverted tolerance starts at 0 and the rates-for-average
 * count at 5. The currency pair is a transient cache built from the two stored currencies on first
 * access. The currency setters keep that cache in step, and resetTransients drops it. Instances
 * sort by sortOrder through compareTo.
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
 * Implementation class for single provider rate filter parameters on Currency
 * pair level.
 *
 * @see CurrencyPair
 * @see CurrencyPairGroup
 */
public class SingleProviderRateFilterCcyPairParamsC extends EntityC implements SingleProviderRateFilterCcyPairParams,
        Comparable<SingleProviderRateFilterCcyPairParams> {

    /**
     * Defaults to 0. compareTo ranks instances by this value alone, lowest first, which is how one
     * of several entries for the same pair is chosen ahead of the others.
     */
    private int sortOrder;

    /**
     * The int marker Integer.MIN_VALUE is widened to the double -2147483648.0 and stays until a
     * limit is set. The same applies to the percent deviation and spread limits below.
     */
    private double maxPipsDeviation = DEFAULT_VALUE;

    private double maxPercentDeviation = DEFAULT_VALUE;

    private double maxSpread = DEFAULT_VALUE;
    
    /**
     * Unlike the other limits, this starts at 0 rather than at the MIN_VALUE marker.
     */
    private double invertedRateTolerance = DEFAULT_ZERO_VALUE;

    private boolean oneSidedRateFilterCheckEnabled = false;

    private int numberOfRatesForAverage = DEFAULT_NUMBER_OF_RATES_FOR_AVERAGE;
    
    /**
     * The stored limit and the flag below are independent: enabling the check leaves this value at
     * the marker unless it is set as well.
     */
    private int timeLimitForAverage = DEFAULT_VALUE;
    
    private boolean isTimeLimitForAverageCheckEnabled = false;

    //
    // Persistent fields.
    //

    // parent
    private ValueHolderInterface singleProviderRateFilterParams;

    // the base currency
    private ValueHolderInterface baseCurrency;

    // the variable currency
    private ValueHolderInterface varCurrency;

    //
    // Transient fields.
    //

    private transient CurrencyPair ccyPair;
    
    /**
     * Unlike ccyPair, this is a value holder like the parent and the currencies. It plays no part
     * in building the cached currency pair.
     */
    private ValueHolderInterface currencyPairGroup;

    /**
     * Constructs a SingleProviderRateFilterCcyPairParams object.
     */
    public SingleProviderRateFilterCcyPairParamsC() {
        // Empty holders let the getters return null before anything is set. They also let
        // getCurrencyPair build a pair whose currencies are both null.
        this.singleProviderRateFilterParams = new ValueHolder();
        this.baseCurrency = new ValueHolder();
        this.varCurrency = new ValueHolder();
        this.currencyPairGroup = new ValueHolder();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.galtaren.persistence.EntityC#resetTransients()
     */
    public void resetTransients() {
        // The cached pair is cleared so that the next getCurrencyPair rebuilds it from the
        // currencies held at that time, rather than reusing one built earlier.
        super.resetTransients();
        this.ccyPair = null;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.galtaren.broker.model.SingleProviderRateFilterCcyPairParams#getSingleProviderRateFilterParams()
     */
    public SingleProviderRateFilterParams getSingleProviderRateFilterParams() {

        return (SingleProviderRateFilterParams) singleProviderRateFilterParams.getValue();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.galtaren.broker.model.SingleProviderRateFilterCcyPairParams#setSingleProviderRateFilterParams(com.galtaren
     * .broker.model.SingleProviderRateFilterParams)
     */
    public void setSingleProviderRateFilterParams(SingleProviderRateFilterParams singleProviderRateFilterParams) {
        this.singleProviderRateFilterParams.setValue(singleProviderRateFilterParams);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.galtaren.broker.model.SingleProviderRateFilterCcyPairParams#setBaseCurrency
     * (com.galtaren.finance.currency.Currency)
     */
    @Override
    public void setBaseCurrency(Currency aCurrency) {

        // The holder is written before getCurrencyPair runs. If the cache is empty, the new pair
        // is built with the new base already in place, e.g. setting EUR yields base EUR plus
        // whatever variable is stored, and the next line sets EUR again. If the cache exists, only
        // its base is updated.
        baseCurrency.setValue(aCurrency);
        getCurrencyPair().setBaseCurrency(aCurrency);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.galtaren.broker.model.SingleProviderRateFilterCcyPairParams#getBaseCurrency()
     */
    public Currency getBaseCurrency() {

        return (Currency) baseCurrency.getValue();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.galtaren.broker.model.SingleProviderRateFilterCcyPairParams#setVariableCurrency
     * (com.galtaren.finance.currency.Currency)
     */
    public void setVariableCurrency(Currency aCurrency) {
        
        // Same order as for the base currency: the holder is updated first, then the cached pair,
        // which is created from the holders if it does not yet exist.
        varCurrency.setValue(aCurrency);
        getCurrencyPair().setVariableCurrency(aCurrency);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.galtaren.broker.model.SingleProviderRateFilterCcyPairParams#getVariableCurrency()
     */
    public Currency getVariableCurrency() {
        return (Currency) varCurrency.getValue();
    }

    /**
     * @return the ccyPair
     */
    public CurrencyPair getCurrencyPair() {
        // The pair is built once and then reused. Either currency may be null if not yet set, and
        // callers receive the cached instance itself, so changes they make to it are seen by later
        // calls.
        if (ccyPair == null) {
            ccyPair = CurrencyFactory.newCurrencyPair();
            ccyPair.setBaseCurrency(getBaseCurrency());
            ccyPair.setVariableCurrency(getVariableCurrency());

        }
        return ccyPair;
    }

    /**
     * @return the ccyPairGroup
     */
    public CurrencyPairGroup getCurrencyPairGroup() {
        return (CurrencyPairGroup) currencyPairGroup.getValue();
    }

    /**
     * @param ccyPairGroup
     *            the ccyPairGroup to set
     */
    public void setCurrencyPairGroup(CurrencyPairGroup ccyPairGroup) {
        this.currencyPairGroup.setValue(ccyPairGroup);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.galtaren.broker.model.SingleProviderRateFilterCcyPairParams#getMaxPipsDeviation()
     */
    public double getMaxPipsDeviation() {
        return maxPipsDeviation;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.galtaren.broker.model.SingleProviderRateFilterCcyPairParams#setMaxPipsDeviation(double)
     */
    public void setMaxPipsDeviation(double maxPipsDeviation) {
        this.maxPipsDeviation = maxPipsDeviation;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.galtaren.broker.model.SingleProviderRateFilterCcyPairParams#getMaxPercentDeviation()
     */
    public double getMaxPercentDeviation() {
        return maxPercentDeviation;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.galtaren.broker.model.SingleProviderRateFilterCcyPairParams#setMaxPercentDeviation(double)
     */
    public void setMaxPercentDeviation(double maxPercentDeviation) {
        this.maxPercentDeviation = maxPercentDeviation;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.galtaren.broker.model.SingleProviderRateFilterCcyPairParams#getMaxSpread()
     */
    public double getMaxSpread() {
        return maxSpread;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.galtaren.broker.model.SingleProviderRateFilterCcyPairParams#setMaxSpread(double)
     */
    public void setMaxSpread(double maxSpread) {
        this.maxSpread = maxSpread;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.galtaren.broker.model.SingleProviderRateFilterCcyPairParams#getSortOrder()
     */
    public int getSortOrder() {
        return sortOrder;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.galtaren.broker.model.SingleProviderRateFilterCcyPairParams#setSortOrder(int)
     */
    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.galtaren.persistence.EntityC#setOwner(com.galtaren.persistence.Entity)
     */
    public void setOwner(Entity mo) {
        // The superclass sees every owner, but only a SingleProviderRateFilterParams owner is also
        // stored as the parent. getOwner reads the parent, so an owner of any other type is not
        // what getOwner returns.
        super.setOwner(mo);
        if (mo instanceof SingleProviderRateFilterParams) {
            setSingleProviderRateFilterParams((SingleProviderRateFilterParams) mo);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.galtaren.persistence.EntityC#getOwner()
     */
    public Entity getOwner() {
        // Returns the parent holder's value, or null if no parent is set, rather than whatever the
        // superclass recorded as owner.
        return getSingleProviderRateFilterParams();
    }

    /*
     * Default implementation for Comparable#compareTo.
     *
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(SingleProviderRateFilterCcyPairParams obj) {
        // obj must not be null. Example: sort orders 3 and 7 give -1, 7 and 3 give 1, and equal
        // orders give 0.
        int so1 = this.getSortOrder();
        int so2 = obj.getSortOrder();

        // Comparing rather than subtracting keeps the sign right at extreme values; for example,
        // Integer.MIN_VALUE minus 1 would overflow to a positive result.
        return (so1 > so2 ? 1 : (so1 == so2 ? 0 : -1));
    }

    /*
     * (non-Javadoc)
     *
     * @see com.galtaren.broker.model.SingleProviderRateFilterCcyPairParams#isOneSidedRateFilterCheckEnabled()
     */
    public boolean isOneSidedRateFilterCheckEnabled() {
        return oneSidedRateFilterCheckEnabled;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.galtaren.broker.model.SingleProviderRateFilterCcyPairParams#setOneSidedRateFilterCheckEnabled(boolean)
     */
    public void setOneSidedRateFilterCheckEnabled(boolean b) {
        this.oneSidedRateFilterCheckEnabled = b;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.galtaren.broker.model.SingleProviderRateFilterCcyPairParams#getInvertedRateTolerance()
     */
    public double getInvertedRateTolerance() {
        return invertedRateTolerance;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.galtaren.broker.model.SingleProviderRateFilterCcyPairParams#setInvertedRateTolerance(double)
     */
    public void setInvertedRateTolerance(double invertedRateTolerance) {
        this.invertedRateTolerance = invertedRateTolerance;
    }

    /* (non-Javadoc)
     * @see com.galtaren.broker.model.SingleProviderRateFilterCcyPairParams#getNumberOfRatesForAverage()
     */
    public int getNumberOfRatesForAverage() {
        return numberOfRatesForAverage;
    }

    /* (non-Javadoc)
     * @see com.galtaren.broker.model.SingleProviderRateFilterCcyPairParams#setNumberOfRatesForAverage(int)
     */
    public void setNumberOfRatesForAverage(int numberOfRatesForAverage) {
        // The count is stored without a range check, so 0 or a negative value is kept as given.
        this.numberOfRatesForAverage = numberOfRatesForAverage;
    }

    /* (non-Javadoc)
     * @see com.galtaren.broker.model.SingleProviderRateFilterCcyPairParams#getTimeLimitForAverage()
     */
    public int getTimeLimitForAverage() {
        return timeLimitForAverage;
    }

    /* (non-Javadoc)
     * @see com.galtaren.broker.model.SingleProviderRateFilterCcyPairParams#setTimeLimitForAverage(int)
     */
    public void setTimeLimitForAverage(int timeLimitForAverage) {
        // Stored as given with no range check. Whether it is used depends on the separate enabled
        // flag.
        this.timeLimitForAverage = timeLimitForAverage;
    }

    /* (non-Javadoc)
     * @see com.galtaren.broker.model.SingleProviderRateFilterCcyPairParams#setTimeLimitForAverageCheckEnabled(boolean)
     */
    public void setTimeLimitForAverageCheckEnabled(boolean isTimeLimitForAverageCheckEnabled) {
        // Only the flag changes. The stored time limit is untouched and may still hold the
        // MIN_VALUE marker.
        this.isTimeLimitForAverageCheckEnabled=isTimeLimitForAverageCheckEnabled;
        
    }

    /* (non-Javadoc)
     * @see com.galtaren.broker.model.SingleProviderRateFilterCcyPairParams#isTimeLimitForAverageCheckEnabled()
     */
    public boolean isTimeLimitForAverageCheckEnabled() {
        return isTimeLimitForAverageCheckEnabled;
    }
    
    

}
