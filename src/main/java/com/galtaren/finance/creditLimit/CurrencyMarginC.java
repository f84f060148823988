/*
 * Implements the currency margin with two lists held in EclipseLink value holders. Each list is
 * exposed through an OwnedEntityCollectionC wrapper that is built on first access and cached in a
 * transient field. All list changes go through the wrapper, and resetTransients drops both
 * wrappers so the next access rebuilds them over the holders' current values. The leverage lookup
 * checks direct currencies before groups.
 */
package com.galtaren.finance.creditLimit;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyGroup;
import com.galtaren.persistence.OwnedEntityCollectionC;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

@SuppressWarnings({"UnusedDeclaration"})
public class CurrencyMarginC extends MarginC implements CurrencyMargin {
    private ValueHolderInterface currencyList;
    private ValueHolderInterface currencyGroupList;
    private transient OwnedEntityCollectionC oCurrencyCollection;
    private transient OwnedEntityCollectionC oCurrencyGroupCollection;

    // Both holders start with empty lists, so a new instance has no null values to repair.
    public CurrencyMarginC() {
        currencyList = new ValueHolder(new ArrayList());
        currencyGroupList = new ValueHolder(new ArrayList());
    }

    public void resetTransients() {
        super.resetTransients();
        oCurrencyCollection = null;
        oCurrencyGroupCollection = null;
    }

    public Collection<Currency> getCurrencyList() {
        // A holder whose value is null is given an empty list first, so the wrapper always has a
        // backing collection.
        if (oCurrencyCollection == null) {
            if (currencyList.getValue() == null)
                currencyList.setValue(new ArrayList());
            oCurrencyCollection = new OwnedEntityCollectionC(this, (Collection) currencyList.getValue());  //NOSONAR
        }
        return oCurrencyCollection;
    }

    // Clears, then copies; null leaves the list empty.
    public void setCurrencyList(Collection<Currency> ccyList) {
        getCurrencyList().clear();
        if (ccyList != null)
            getCurrencyList().addAll(ccyList);
    }

    public boolean addCurrency(Currency currency) {
        return getCurrencyList().add(currency);
    }

    public boolean removeCurrency(Currency currency) {
        return getCurrencyList().remove(currency);
    }

    public Collection<CurrencyGroup> getCurrencyGroupList() {
        if (oCurrencyGroupCollection == null) {
            if (currencyGroupList.getValue() == null)
                currencyGroupList.setValue(new ArrayList());
            oCurrencyGroupCollection = new OwnedEntityCollectionC(this, (Collection) currencyGroupList.getValue());
        }
        return oCurrencyGroupCollection;
    }

    public void setCurrencyGroupList(ArrayList<CurrencyGroup> ccyGrpList) {
        getCurrencyGroupList().clear();
        if (ccyGrpList != null)
            getCurrencyGroupList().addAll(ccyGrpList);
    }

    public boolean addCurrencyGroup(CurrencyGroup currencyGrp) {
        return getCurrencyGroupList().add(currencyGrp);
    }

    public boolean removeCurrencyGroup(CurrencyGroup currencyGrp) {
        return getCurrencyGroupList().remove(currencyGrp);
    }

    // Either path answers the single factor from getLeverageFactor(), so membership only decides
    // between that value and null. For example, with a factor of 2.0, a currency found only in a
    // group gives 2.0, and one in neither list gives null.
    public Double getLeverageFactor(Currency currency) {
        if ((getCurrencyList() != null) && (getCurrencyList().contains(currency)))
            return getLeverageFactor();
        Collection<CurrencyGroup> ccyGrpList = getCurrencyGroupList();
        if (ccyGrpList != null)
            for (CurrencyGroup ccyGrp : ccyGrpList)
                if (ccyGrp.contains(currency))
                    return getLeverageFactor();
        return null;
    }
}
