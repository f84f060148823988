/*
 * Contract for a named entity whose currency membership comes from included and excluded
 * currencies and nested currency groups. getCurrencies returns the resulting membership, and
 * contains and containsAll test against it. persistableCopy returns the concrete CurrencyGroupC
 * type.
 */
package com.galtaren.finance.currency;

import com.galtaren.persistence.NamedEntity;

import java.util.Collection;

public interface CurrencyGroup extends NamedEntity {

    public boolean addExcluded(Currency aCurrency);

    public boolean addExcluded(CurrencyGroup aCurrencyGroup);

    public boolean addIncluded(Currency aCurrency);

    public boolean addIncluded(CurrencyGroup aCurrencyGroup);

    public Collection getCurrencies();

    public Collection getExcludedCurrencies();

    public Collection getExcludedCurrencyGroups();

    public Collection getIncludedCurrencies();

    public Collection getIncludedCurrencyGroups();

    public boolean removeExcluded(Currency aCurrency);

    public boolean removeExcluded(CurrencyGroup aCurrencyGroup);

    public boolean removeIncluded(Currency aCurrency);

    public boolean removeIncluded(CurrencyGroup aCurrencyGroup);
    
    /**
     * Replaces the directly included currencies with the given collection.
     */
    public boolean setIncluded(Collection<Currency> currencies);

    public boolean contains(Currency aCurrency);

    public boolean containsAll(Collection currencies);

    public CurrencyGroupC persistableCopy() throws CloneNotSupportedException;

}
