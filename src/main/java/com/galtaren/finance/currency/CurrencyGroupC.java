/*
 * Computes a currency group's membership from four sets held in EclipseLink value holders:
 * included groups and currencies, minus excluded groups and currencies. Each set is reached
 * through an OwnedEntityCollectionC wrapper that is created on first use and bound to this group
 * as owner. Every add, remove and set method clears the cached membership, so the next
 * getCurrencies call rebuilds it. The cache and the wrappers are transient: resetTransients drops
 * them and initTransients fills the cache again.
 */
package com.galtaren.finance.currency;

import com.galtaren.persistence.NamedEntityC;
import com.galtaren.persistence.OwnedEntityCollectionC;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class CurrencyGroupC extends NamedEntityC implements CurrencyGroup {
    
    /**
     * Each holder starts as an empty HashSet for a new group, and the getters below wrap whatever
     * set it holds.
     */
    private ValueHolderInterface includedCurrencyGroups = new ValueHolder(new HashSet());
    private ValueHolderInterface includedCurrencies = new ValueHolder(new HashSet());
    private ValueHolderInterface excludedCurrencyGroups = new ValueHolder(new HashSet());
    private ValueHolderInterface excludedCurrencies = new ValueHolder(new HashSet());

    /**
     * Cached membership; null means the next getCurrencies call must rebuild it.
     */
    private transient Collection allowableCurrencies = null;

    /**
     * Wrappers over the holders' sets. resetTransients nulls them so they are recreated over the
     * holders' current values.
     */
    private transient OwnedEntityCollectionC oIncludedCurrencies = null;
    private transient OwnedEntityCollectionC oExcludedCurrencies = null;
    private transient OwnedEntityCollectionC oIncludedCurrencyGroups = null;
    private transient OwnedEntityCollectionC oExcludedCurrencyGroups = null;
    
    public void resetTransients() {
        super.resetTransients();
        allowableCurrencies = null;
        oIncludedCurrencies = null;
        oExcludedCurrencies = null;
        oIncludedCurrencyGroups = null;
        oExcludedCurrencyGroups = null;
    }

    /**
     * Like every mutator here, this clears the cache before changing a set and returns the
     * wrapper's own add result.
     */
    public boolean addExcluded(Currency aCurrency) {
        allowableCurrencies = null;
        
        return getExcludedCurrencies().add(aCurrency);

    }

    public boolean addExcluded(CurrencyGroup aCurrencyGroup) {
        allowableCurrencies = null;
        return getExcludedCurrencyGroups().add(aCurrencyGroup);
    }

    public boolean addIncluded(Currency aCurrency) {
        allowableCurrencies = null;
        return getIncludedCurrencies().add(aCurrency);
    }

    public boolean addIncluded(CurrencyGroup aCurrencyGroup) {
        allowableCurrencies = null;
        return getIncludedCurrencyGroups().add(aCurrencyGroup);
    }

    /**
     * The returned HashSet is the cache itself. A later rebuild assigns a new set instead of
     * changing this one, so a caller holding an earlier result keeps the old contents.
     */
    public synchronized Collection getCurrencies() {

        // nested groups can change without telling this group, so rebuild whenever any are present
        if (allowableCurrencies == null || !getIncludedCurrencyGroups().isEmpty()
                || !getExcludedCurrencyGroups().isEmpty()) {
            buildAllowableCurrencies();
        }
        return allowableCurrencies;
    }

    // included groups and currencies, minus excluded groups and currencies
    private void buildAllowableCurrencies() {
        // Exclusions are applied after all inclusions, so an exclusion always wins. Example:
        // included currencies {USD, EUR}, included group {GBP, EUR} and excluded currency EUR give
        // {USD, GBP}.
        allowableCurrencies = new HashSet();

        Iterator lists = getIncludedCurrencyGroups().iterator();
        while (lists.hasNext() == true) {
            CurrencyGroup ccyGrp = (CurrencyGroup) lists.next();
            // Calls the nested group's own getCurrencies, which also rebuilds that group when it
            // has nested groups of its own.
            allowableCurrencies.addAll(ccyGrp.getCurrencies());
        }

        allowableCurrencies.addAll(getIncludedCurrencies());


        lists = getExcludedCurrencyGroups().iterator();
        while (lists.hasNext() == true) {
            CurrencyGroup ccyGrp = (CurrencyGroup) lists.next();
            allowableCurrencies.removeAll(ccyGrp.getCurrencies());
        }

        allowableCurrencies.removeAll(this.getExcludedCurrencies());

    }

    public Collection getExcludedCurrencies() {
        if (oExcludedCurrencies == null) {
            // Created only once per transient lifetime, over the set in the holder at that moment.
            oExcludedCurrencies = new OwnedEntityCollectionC(this, (Set)excludedCurrencies.getValue(), false);
        }
        return oExcludedCurrencies;
    }

   public Collection getExcludedCurrencyGroups() {
        if (oExcludedCurrencyGroups == null) {
            oExcludedCurrencyGroups = new OwnedEntityCollectionC(this, (Set)excludedCurrencyGroups.getValue(), false);
        }
        return oExcludedCurrencyGroups;
    }


    public Collection getIncludedCurrencies() {
        if (oIncludedCurrencies == null) {
            oIncludedCurrencies = new OwnedEntityCollectionC(this, (Set)includedCurrencies.getValue(), false);
        }
        return oIncludedCurrencies;
    }


    public Collection getIncludedCurrencyGroups() {
        if (oIncludedCurrencyGroups == null) {
            oIncludedCurrencyGroups = new OwnedEntityCollectionC(this, (Set)includedCurrencyGroups.getValue(), false);
        }
        return oIncludedCurrencyGroups;
    }


    /**
     * Starts a count at the argument's size and lowers it once for each allowable currency that
     * matches some argument element by isSameAs. The result is true only if the count reaches
     * zero. Example: for the group {USD, EUR}, [USD, EUR] goes 2 to 0 and gives true; [USD, JPY]
     * goes 2 to 1 and gives false; [USD, USD] goes 2 to 1 and gives false. An empty argument gives
     * true.
     */
    public boolean containsAll(Collection currencies) {

        Iterator allowableCurrencies = getCurrencies().iterator();
        boolean found = true;
        int numFound = currencies.size();
        while (allowableCurrencies.hasNext() == true) {
            Currency allowableCurrency = (Currency) allowableCurrencies.next();
            Iterator it = currencies.iterator();
            while (it.hasNext() == true) {
                Currency ccy = (Currency) it.next();
                if (ccy.isSameAs(allowableCurrency) == true) {
                    numFound--;
                    break;
                }
            }
        }
        if (numFound == 0) {
            return true;
        } else {
            return false;
        }
    }


    public boolean removeExcluded(Currency aCurrency) {

        allowableCurrencies = null;
        return getExcludedCurrencies().remove(aCurrency);
    }

    public boolean removeExcluded(CurrencyGroup aCurrencyGroup) {
        allowableCurrencies = null;
        return getExcludedCurrencyGroups().remove(aCurrencyGroup);
    }

    public boolean removeIncluded(Currency aCurrency) {
        allowableCurrencies = null;
        return getIncludedCurrencies().remove(aCurrency);
    }

    public boolean removeIncluded(CurrencyGroup aCurrencyGroup) {
        allowableCurrencies = null;
        return getIncludedCurrencyGroups().remove(aCurrencyGroup);
    }

    public boolean setIncluded(Collection<Currency> aCurrencies) {
        allowableCurrencies = null;
        // The included currencies are cleared even when aCurrencies is null. In that case the
        // method returns false; otherwise it returns the addAll result.
        getIncludedCurrencies().clear();
        return  (aCurrencies != null) && getIncludedCurrencies().addAll(aCurrencies);
    }


    public boolean contains(Currency ccy) {
        // This uses the HashSet's equals-based contains, whereas containsAll compares with
        // isSameAs.
        return getCurrencies().contains(ccy);
    }



    public void initTransients() {
        super.initTransients();

        // Fills the membership cache as soon as transients are set up.
        getCurrencies();
    }


    public CurrencyGroupC persistableCopy() throws CloneNotSupportedException {
        // The clone gets four new empty holders, and resetTransients drops any wrappers and cache
        // it carried, so the copy cannot refer to this group's sets. The members are then re-added
        // through the mutators as the same Currency and CurrencyGroup references.
        CurrencyGroupC c = (CurrencyGroupC) super.clone();
        c.includedCurrencyGroups = new ValueHolder(new HashSet());
        c.includedCurrencies = new ValueHolder(new HashSet());
        c.excludedCurrencyGroups = new ValueHolder(new HashSet());
        c.excludedCurrencies = new ValueHolder(new HashSet());
        c.resetTransients();
        
        Iterator icgi = getIncludedCurrencyGroups().iterator();
        while (icgi.hasNext()) {
            CurrencyGroup icg = (CurrencyGroup) icgi.next();
            c.addIncluded(icg);
        }

        Iterator ici = getIncludedCurrencies().iterator();
        while (ici.hasNext()) {
            Currency ic = (Currency) ici.next();
            c.addIncluded(ic);
        }

        Iterator ecgi = getExcludedCurrencyGroups().iterator();
        while (ecgi.hasNext()) {
            CurrencyGroup ecg = (CurrencyGroup) ecgi.next();
            c.addExcluded(ecg);
        }
        
        Iterator eci = getExcludedCurrencies().iterator();
        while (eci.hasNext()) {
            Currency ic = (Currency) eci.next();
            c.addExcluded(ic);
        }

        return c;
    }

}
