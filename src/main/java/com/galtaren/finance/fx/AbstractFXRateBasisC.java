/*
 * Holds the two currencies and rate convention of an FX rate basis in persistence value holders.
 * It keeps transient copies of the currencies and of the derived currency pair so that repeated
 * reads skip the holders, and it records the pair's text form as a persisted string. Setters write
 * the holder and the cache together, then clear and rebuild the pair and its string, while
 * resetTransients and initTransients refresh or warm the caches. Name, string form and owner all
 * derive from these fields, and deliverability is read from the currencies.
 */
package com.galtaren.finance.fx;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.EntityC;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public abstract class AbstractFXRateBasisC extends EntityC
    implements FXRateBasis {

    /**
     * Persisted references, read through the getters, which cache their values in the transient
     * fields below.
     */
    private ValueHolderInterface baseCurrency;
    private ValueHolderInterface variableCurrency;
    private ValueHolderInterface fxRateConvention;
    /**
     * Text of the derived pair, rebuilt on each currency set; it becomes null while either
     * currency is missing, so the empty initial value only holds until the first set.
     */
    private String currencyPairString = "";
    // Transient fields
    private transient CurrencyPair ccyPair;
    private transient Currency baseCcy;
    private transient Currency varCcy;

    private String name;

    public AbstractFXRateBasisC() {
        this.baseCurrency = new ValueHolder();
        this.fxRateConvention = new ValueHolder();
        this.variableCurrency = new ValueHolder();
    }

    /** {@inheritDoc}
     */
    public Currency getBaseCurrency() {
        // Loads from the holder only while the cache is empty, so a null stored value is looked up
        // again on each call.
        if (this.baseCcy == null) {
            this.baseCcy = (Currency) this.baseCurrency.getValue();
        }
        return this.baseCcy;
    }

    /** {@inheritDoc}
     */
    public CurrencyPair getCurrencyPair() {
        // Built lazily and only once both currencies are known; until then it stays null and is
        // retried on later calls.
        if (this.ccyPair == null && getBaseCurrency() != null
            && getVariableCurrency() != null) {
            this.ccyPair = CurrencyFactory.getCurrencyPair(getBaseCurrency(), getVariableCurrency());
        }
        return this.ccyPair;
    }

    /**
     * Clear out the transient values on key properties.
     */
    public void resetTransients() {
        super.resetTransients();
        this.ccyPair = null;
        // The currency caches are reloaded from the holders rather than cleared, and the pair is
        // left to be rebuilt on the next getCurrencyPair call; the stored pair string is not
        // recomputed here.
        this.baseCcy = (Currency) this.baseCurrency.getValue();
        this.varCcy = (Currency) this.variableCurrency.getValue();

    }

    public String getCurrencyPairString() {
        return this.currencyPairString;
    }

    public FXRateConvention getFXRateConvention() {
        return (FXRateConvention) this.fxRateConvention.getValue();
    }

    /**
     * Returns the variable (terms) currency.
     */
    public Currency getVariableCurrency() {
        if (this.varCcy == null) {
            this.varCcy = (Currency) this.variableCurrency.getValue();
        }
        return this.varCcy;
    }

    public boolean matches(Currency aCurrency, Currency anotherCurrency) {
        // Compares by reference in either order: a EUR/USD basis matches (EUR, USD) and (USD,
        // EUR), but not equal currency objects that are distinct instances.
        return (getBaseCurrency() == aCurrency && getVariableCurrency() == anotherCurrency)
            || (getBaseCurrency() == anotherCurrency && getVariableCurrency() == aCurrency);
    }

    public boolean matches(FXRateBasis aCurrencyPair) {
        return matches(aCurrencyPair.getBaseCurrency(),
                       aCurrencyPair.getVariableCurrency());
    }

    public boolean matches(String aCurrencyName,
                           String anotherCurrencyName) {
        // Both currencies must be set, as their short names are read without a null check;
        // matching is by name in either order, so a EUR/USD basis matches ("USD", "EUR").
        String baseCcyName = getBaseCurrency().getShortName();
        String varCcyName = getVariableCurrency().getShortName();
        return (baseCcyName.equals(aCurrencyName)
                && varCcyName.equals(anotherCurrencyName))
            || (baseCcyName.equals(anotherCurrencyName)
                && varCcyName.equals(aCurrencyName));
    }

    public void setBaseCurrency(Currency aCurrency) {
        this.baseCurrency.setValue(aCurrency);
        this.baseCcy = aCurrency;
        this.ccyPair = null;
        // Clearing the cached pair first forces getCurrencyPair to rebuild it from the new
        // currency; if the other currency is not yet set, the pair string becomes null.
        this.currencyPairString = this.getCurrencyPair() != null ? this.getCurrencyPair().toString() : null;
    }

    public void setVariableCurrency(Currency aCurrency) {
        this.variableCurrency.setValue(aCurrency);
        this.varCcy = aCurrency;
        this.ccyPair = null;
        this.currencyPairString = this.getCurrencyPair() != null ? this.getCurrencyPair().toString() : null;
    }

    public void setFXRateConvention(FXRateConvention aFXRateConvention) {
        this.fxRateConvention.setValue(aFXRateConvention);
    }

    /**
     * {@inheritDoc}
     */
    public Entity getOwner() {
        // The rate convention serves as owner, whatever value was passed to setOwner.
        return this.getFXRateConvention();
    }

    /**
     * {@inheritDoc}
     */
    public void setOwner(Entity anEntity) {
        super.setOwner(anEntity);
        // Only a rate convention is also stored as the convention; other entities go to the
        // superclass alone.
        if (anEntity instanceof FXRateConvention) {
            this.setFXRateConvention((FXRateConvention) anEntity);
        }
    }

    public String getName() {
        // Falls back to the currency-pair string, so an unnamed basis reads like its pair.
        return this.name != null ? this.name : this.getCurrencyPairString();
    }

    public void setName(String aName) {
        this.name = aName;
    }

    protected Object clone() throws CloneNotSupportedException {
        AbstractFXRateBasisC copy = (AbstractFXRateBasisC) super.clone();
        // Fresh holders are installed before each setter runs so the copy writes into its own
        // holders instead of any holder reference carried over by super.clone; the setters also
        // rebuild the copy's pair and pair string.
        copy.baseCurrency = new ValueHolder();
        copy.setBaseCurrency(this.getBaseCurrency());
        copy.variableCurrency = new ValueHolder();
        copy.setVariableCurrency(this.getVariableCurrency());
        copy.fxRateConvention = new ValueHolder();
        copy.setFXRateConvention(this.getFXRateConvention());
        return copy;
    }

    public String toString() {
        return this.getCurrencyPairString();
    }

    /**
     * {@inheritDoc}
     */
    public void initTransients() {
        super.initTransients();
        // Calling the getters fills the currency caches and reads the convention holder; the
        // returned values are discarded.
        this.getBaseCurrency();
        this.getVariableCurrency();
        this.getFXRateConvention();
    }

    public boolean isNDF() {
        // The NDF flag is fixed here, and setNDF and setNonDeliverable leave it unchanged.
        return false;
    }

    public void setNDF(boolean nonDeliverableFlag) {
        // no-op
    }

    public boolean isNonDeliverable() {
        // Non-deliverable when flagged NDF or when either currency is not deliverable; both
        // currencies must be set for this check.
        return isNDF() || !getBaseCurrency().isDeliverable()
            || !getVariableCurrency().isDeliverable();
    }

    public void setNonDeliverable(boolean nonDeliverableFlag) {
        // no-op
    }

}
