package com.galtaren.finance.currency;

import com.galtaren.spaces.serialize.ClassSerializer;

import java.io.Serializable;

@ClassSerializer(name = "ccyPairObject")
/**
 * Value object and the regular implementation
 * for currency pairs.
 *
 * @see CurrencyFactory
 */
public class CurrencyPairObjectC implements com.galtaren.finance.currency.CurrencyPair,
    java.lang.Cloneable, Serializable
{

    Currency baseCurrency;
    Currency variableCurrency;

    private String ccyPairString;
    private String ccyPairDisplayName;

    /**
     * Setters throw once mutable is false; nothing in this class sets it to false.
     */
    boolean mutable = true;

    /**
     * Constructor used internally by factory.
     */
    public CurrencyPairObjectC() {
    }

    /** C'tor with base ccy 1st and variable ccy 2nd. */
    public CurrencyPairObjectC(Currency baseCcy, Currency varCcy) {
        this();
        if (baseCcy != null && varCcy != null) {
            this.baseCurrency = baseCcy;
            this.variableCurrency = varCcy;
            // Name and display name are built only by this constructor. The no-arg constructor
            // leaves the name null, so hashCode and equals on such an instance throw until the
            // name is set by some other path.
            this.ccyPairString = new StringBuilder(60).append(baseCcy.getShortName()).append('/').append(
                varCcy.getShortName()).toString();

            this.ccyPairDisplayName = new StringBuilder(60).append(baseCcy.getDisplayName()).append('/').append(
                varCcy.getDisplayName()).toString();

        } else {
            // Both currencies are required; a half-built pair is rejected at once.
            throw new IllegalArgumentException("Null base or variable currency");
        }
    }

    /**
     * Hash code of the currency pair name.
     */
    @Override
    public int hashCode() {
        // Hash and equality come from the "BASE/VAR" name string, so changing a currency through a
        // setter does not change them.
        return toString().hashCode();
    }

    /**
     * Indicates whether another object is equal to this one, which is the case
     * when it is a currency pair with the same name.
     */
    @Override
    public boolean equals(Object obj) {
        // Equality compares the "BASE/VAR" name string of another currency pair.
        return obj == this || (obj instanceof com.galtaren.finance.currency.CurrencyPair && toString().equals(obj.toString()));
    }

    /**
     * Gets the priced (2nd) currency in the pair.
     */
    public Currency getVariableCurrency() {
        return this.variableCurrency;
    }

    /**
     * Gets the base (1st) currency in the pair.
     */
    public Currency getBaseCurrency() {
        return this.baseCurrency;
    }

    /**
     * Resets all transient cached values.
     */
    public void resetTransients() {
        // Only the display name is rebuilt; the name string is left as it is, even after a setter
        // changes a currency.
        this.ccyPairDisplayName = new StringBuilder(60).append(getBaseCurrency().getDisplayName()).append('/').append(
            getVariableCurrency().getDisplayName()).toString();

    }

    /**
     * Sets the priced currency.
     */
    public void setVariableCurrency(Currency ccy) {
        if (mutable)
            this.variableCurrency = ccy;
        else
            throw new UnsupportedOperationException("Setting of variable currency not supported");

    }

    /**
     * Sets the base currency.
     */
    public void setBaseCurrency(Currency ccy) {
        if (mutable)
            this.baseCurrency = ccy;
        else
            throw new UnsupportedOperationException("Setting of base currency not supported");
    }

    /**
     * Gets the concatenated string of base slash variable currency.
     */
    public String getName() {
        return this.ccyPairString;
    }

    /**
     * Same as getName.
     */
    public String toString() {
        return this.ccyPairString;
    }

    /**
     * Gets the inverted version of the currency pair.
     */
    public CurrencyPair getInverted() {
        return CurrencyFactory.newCurrencyPair(getVariableCurrency(), getBaseCurrency());
    }

    /**
     * Inverting the currency pair is not supported.
     */
    public void invert() {
        throw new UnsupportedOperationException("Inverting of currency pair is not supported");
    }

    /**
     * Convenience method that takes a single object.
     */
    public boolean evaluate(Object ccyPair) {
        return ((ccyPair instanceof com.galtaren.finance.currency.CurrencyPair) && isMatch((com.galtaren.finance.currency.CurrencyPair) ccyPair));
    }

    /**
     * Fast matching without a cast, works with other CurrencyPairs only.
     */
    public boolean isMatch(com.galtaren.finance.currency.CurrencyPair ccyPair) {
        // do the comparison of pointers
        return ((ccyPair.getBaseCurrency() == getBaseCurrency()) && (ccyPair.getVariableCurrency() == getVariableCurrency()));
    }

    /**
     * Check the inverted order of the currency pair matches this one.
     */
    public boolean isMatchInverted(com.galtaren.finance.currency.CurrencyPair ccyPair) {
        // do the comparison of pointers
        return ((ccyPair.getBaseCurrency() == getVariableCurrency()) && (ccyPair.getVariableCurrency() == getBaseCurrency()));
    }

    /**
     * Determines if the argument <code>ccyPair</code>
     * has the exact same combination of currencies in the
     * same or inverted order.
     */
    public boolean isMatchEither(com.galtaren.finance.currency.CurrencyPair ccyPair) {
        return (isMatch(ccyPair) || isMatchInverted(ccyPair));
    }

    /** Gets the index combining the base and variable currency indices. */
    public int getIndex() {
        int index = 0;
        index = getBaseCurrency().getIndex();
        // Base index goes in the high bits and the variable index in the low 8 bits. For example,
        // indices 3 and 5 give (3 << 8) | 5 = 773. Variable indices above 255 are truncated.
        index <<= 8; // shift by byte
        index |= (getVariableCurrency().getIndex() & 0xff);
        return index;
    }

    /** {@inheritDoc} */
    public String getDisplayName() {
        if (this.ccyPairDisplayName == null) {
            this.ccyPairDisplayName = new StringBuilder(60).append(getBaseCurrency().getDisplayName()).append('/').append(
                getVariableCurrency().getDisplayName()).toString();
        }
        return this.ccyPairDisplayName;
    }
}
