/*
 * A persistent FX rate convention that owns a set of FXRateBasis entries and may inherit from a
 * parent convention. For fast lookup the bases are indexed lazily into a nested base-to-variable
 * currency map and a map keyed by currency-pair name. Both maps are built together under a lock on
 * first lookup and dropped when bases are added or replaced. Lookups that miss locally can fall
 * back to the parent chain, while getEffectiveFXRateBasis merges the chain with the nearest
 * convention winning.
 */
package com.galtaren.finance.fx;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.persistence.NamedEntityC;
import com.galtaren.persistence.OwnedEntityCollectionC;
import com.galtaren.rule.RuleSet;
import com.galtaren.spaces.serialize.ClassSerializer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

@ClassSerializer(name = "fxratecon")
public class FXRateConventionC extends NamedEntityC implements FXRateConvention {

    /**
     * Persisted list of bases behind an indirection holder; callers reach it through
     * getFXRateBasis, which wraps it with this convention as owner.
     */
    private ValueHolderInterface fxRateBasis = new ValueHolder(new ArrayList<FXRateBasis>());

    private ValueHolderInterface parent = new ValueHolder();

    private transient OwnedEntityCollectionC ccyPairs;

    /**
     * Transient caches derived from the bases; volatile so the double-checked build in
     * getFXRateBasisIndex publishes fully built maps to other threads.
     */
    private transient volatile Map<String, Map<String, FXRateBasis>> fxRateBasisIndex;
    private transient volatile Map<String, FXRateBasis> fxRateBasisMap;
    private transient volatile ArrayList<ArrayList<FXRateBasis>> fxRateBasisArrayIdx;

    private ValueHolderInterface settlementDateRuleSet = new ValueHolder();

    /**
     * Incremented on each index build; initTransients sets it back to zero after its own build.
     */
    private transient volatile int dirtyFlag;

    public FXRateConvention getParent() {
        return (FXRateConvention) parent.getValue();
    }

    public void setParent(FXRateConvention anFXRateConvention) {
        parent.setValue(anFXRateConvention);
    }

    /**
     * Clearing the caches forces the next lookup to rebuild them from the persisted bases.
     */
    public void resetTransients() {
        super.resetTransients();
        ccyPairs = null;
        fxRateBasisIndex = null;
        fxRateBasisArrayIdx = null;
        fxRateBasisMap = null;
    }

    public Collection<FXRateBasis> getFXRateBasis() {
        if (ccyPairs == null) {
            ccyPairs = new OwnedEntityCollectionC(this, (Collection) fxRateBasis.getValue());
        }
        return ccyPairs;
    }

    public Collection<FXRateBasis> getEffectiveFXRateBasis() {
        Map<CurrencyPair, FXRateBasis> fxRateBases = new HashMap<CurrencyPair, FXRateBasis>();

        List<FXRateConvention> parentLinks = new LinkedList<FXRateConvention>();
        FXRateConvention key = this;
        parentLinks.add(key);
        FXRateConvention parent = getParent();
        // The walk stops at the first missing or inactive parent, so an active grandparent behind
        // an inactive parent is left out.
        while (parent != null && parent.isActive()) {
            parentLinks.add(parent);
            key = parent;
            parent = key.getParent();
        }

        // Going from the farthest ancestor down to this convention lets nearer conventions
        // overwrite the same currency pair. Example: a parent with EUR/USD and GBP/USD plus a
        // child with EUR/USD yields the child's EUR/USD and the parent's GBP/USD.
        for (int i = parentLinks.size() - 1; i >= 0; i--) {
            FXRateConvention tmp = parentLinks.get(i);
            for (FXRateBasis fxRateBasis: tmp.getFXRateBasis()) {
                fxRateBases.put(fxRateBasis.getCurrencyPair(), fxRateBasis);
            }
        }
        return fxRateBases.values();
    }

    @SuppressWarnings("unchecked")
    private void initializeFXRateBasisIndex() {

        // Runs before the null check, so it counts every call, not only real rebuilds.
        dirtyFlag++;

        if (fxRateBasisIndex == null) {
            int size = getFXRateBasis().size();
            // Both maps are filled locally and assigned to the fields only at the end.
            // fxRateBasisMap is assigned before fxRateBasisIndex, so once the index is visible the
            // pair map is too.
            Map<String, Map<String, FXRateBasis>> indexMap = new HashMap(getFXRateBasis().size());
            Map<String, FXRateBasis> ratebasisMap = new HashMap<String, FXRateBasis>(size);

            for (FXRateBasis fxRateBasis: getFXRateBasis()) {
                Currency baseCcy = fxRateBasis.getBaseCurrency();
                Currency varCcy = fxRateBasis.getVariableCurrency();
                String baseCcyStr = baseCcy.getShortName();
                String varCcyStr = varCcy.getShortName();
                // Each basis is entered under both currencies so a lookup in either direction
                // finds it. Example: a EUR/USD basis goes to index[EUR][USD] and, unless another
                // basis already holds that slot, to index[USD][EUR].
                if (!indexMap.containsKey(baseCcyStr)) {
                    indexMap.put(baseCcyStr, new HashMap());
                }
                if (!indexMap.containsKey(varCcyStr)) {
                    indexMap.put(varCcyStr, new HashMap());
                }
                Map<String, FXRateBasis> baseCurrencyHashMap = indexMap.get(baseCcyStr);
                // The direct slot is overwritten unconditionally, so of two bases with the same
                // base and variable currency the later one wins.
                baseCurrencyHashMap.put(varCcyStr, fxRateBasis);
                Map<String, FXRateBasis> variableCurrencyHashMap = indexMap.get(varCcyStr);
                FXRateBasis rb = variableCurrencyHashMap.get(baseCcyStr);
                // if there is no rb with the inverse currency pair, use it.
                // If there is one, we just use the first one found.
                // @todo we should perhaps check that we have one for each pair?
                if (rb == null) {
                    variableCurrencyHashMap.put(fxRateBasis.getBaseCurrency().getShortName(), fxRateBasis);
                }
                
                //Map for ccyPairName
                String ccyPairName = CurrencyFactory.getCurrencyPairName(baseCcyStr, varCcyStr);
                // The pair-name map follows the same rule: the direct name always takes this
                // basis, and the inverse name only if still empty.
                ratebasisMap.put(ccyPairName, fxRateBasis);
                //Only One instance of inverse is maintained.
                String inverseCcyPairName = CurrencyFactory.getCurrencyPairName(varCcyStr, baseCcyStr);
                FXRateBasis existingEntry = ratebasisMap.get(inverseCcyPairName);
                if (existingEntry == null) {
                    ratebasisMap.put(inverseCcyPairName, fxRateBasis);
                }
            }
            this.fxRateBasisMap = ratebasisMap;
            this.fxRateBasisIndex = indexMap;
        }
        if (fxRateBasisArrayIdx == null) {
            //@todo construct array index
        }
    }

     /**
     * {@inheritDoc}
     */
    public FXRateBasis getFXRateBasis(Currency baseCcy, Currency varCcy) {
        // Overloads without a flag always allow parent lookup.
        return getFXRateBasisFromIndex(baseCcy, varCcy, true);
    }

    /**
     * {@inheritDoc}
     */
    public FXRateBasis getFXRateBasis(Currency baseCcy, Currency varCcy, boolean parentLookupEnabled) {
        return getFXRateBasisFromIndex(baseCcy, varCcy, parentLookupEnabled);
    }

    /**
     * {@inheritDoc}
     */
    public FXRateBasis getFXRateBasis(int baseCcyIndex, int varCcyIndex) {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public FXRateBasis getFXRateBasis(String baseCcy, String varCcy) {
        return getFXRateBasisFromIndex(baseCcy, varCcy, true);
    }

    /**
     * {@inheritDoc}
     */
    public FXRateBasis getFXRateBasis(String baseCurrency, String variableCurrency, boolean parentLookupEnabled) {
        return getFXRateBasisFromIndex(baseCurrency, variableCurrency, parentLookupEnabled);
    }

    /**
     * {@inheritDoc}
     */
    public FXRateBasis getFXRateBasis(CurrencyPair ccyPair) {
        return getFXRateBasisFromIndex(ccyPair.getBaseCurrency(), ccyPair.getVariableCurrency(), true);
    }

     /**
     * {@inheritDoc}
     */
    public FXRateBasis getFXRateBasis(CurrencyPair ccyPair, boolean parentLookupEnabled) {
        return getFXRateBasisFromIndex(ccyPair.getBaseCurrency(), ccyPair.getVariableCurrency(), parentLookupEnabled);
    }


    public FXRateBasis getFXRateBasis(String aCcyPair) {
    	return getFXRateBasis(aCcyPair, true);
    }
    
    public FXRateBasis getFXRateBasis(String aCcyPair, boolean parentLookupEnabled) {
    	// The fast path is an exact pair-name hit in this convention's own map; it does not
    	// consult the parent.
    	Map<String, FXRateBasis> rbMap = getFXRateBasisMap();
    	if (null != rbMap) {
    		FXRateBasis rb = rbMap.get(aCcyPair);
    		if (null != rb) {
    			return rb;
    		}
    	}
	    // On a miss the string is split on "/" into base and variable short names and resolved
	    // through the index with parent fallback. A string without two tokens makes nextToken
	    // throw NoSuchElementException.
	    StringTokenizer st = new StringTokenizer(aCcyPair, "/");
	    return getFXRateBasisFromIndex(st.nextToken(), st.nextToken(), parentLookupEnabled);
	 }	 	

    public void addFXRateBasis(FXRateBasis aCurrencyPair) {
        // Dropping both caches makes the next lookup rebuild them including the new basis.
        getFXRateBasis().add(aCurrencyPair);
        fxRateBasisIndex = null;
        fxRateBasisMap = null;
    }

    public void setFXRateBasis(Collection<FXRateBasis> ccyPairs) {
        // Replaces content in place through the owned collection, keeping the same underlying list
        // in the holder.
        getFXRateBasis().clear();
        getFXRateBasis().addAll(ccyPairs);
        fxRateBasisIndex = null;
        fxRateBasisMap = null;
    }

    /**
     * Looks up the FXRateBasis by the short names of the given currencies.
     * @param baseCurrency
     * @param variableCurrency
     * @param parentLookupEnabled
     * @return FXRateBasis object
     */
    private FXRateBasis getFXRateBasisFromIndex(Currency baseCurrency, Currency variableCurrency, boolean parentLookupEnabled) {
        return getFXRateBasisFromIndex(baseCurrency.getShortName(), variableCurrency.getShortName(), parentLookupEnabled);
    }

    private FXRateBasis getFXRateBasisFromIndex(String baseCurrencyShortName, String variableCurrencyShortName, boolean parentLookupEnabled) {

        if (log.isDebugEnabled()) {
            log.debug("FXRateConventionC.getFXRateBasisFromIndex.DEBUG : fx ratebasis index=" + fxRateBasisIndex +
                    ",base=" + baseCurrencyShortName + ",term=" + variableCurrencyShortName);
        }

        // A miss on the base currency, or on the variable currency under it, is delegated to the
        // parent with the same flag. The search thus climbs until a convention finds the basis or
        // has no parent; unlike getEffectiveFXRateBasis, the parent's active state is not checked.
        Map<String, FXRateBasis> baseCurrencyIndex = getFXRateBasisIndex().get(baseCurrencyShortName);
        if (baseCurrencyIndex == null) {
                if (parentLookupEnabled && getParent() != null) {
                    return getParent().getFXRateBasis(baseCurrencyShortName, variableCurrencyShortName, parentLookupEnabled);
                } else {
                    return null;
                }
        }
        FXRateBasis rb = baseCurrencyIndex.get(variableCurrencyShortName);
        if (rb == null) {
            if (parentLookupEnabled && getParent() != null) {
                return getParent().getFXRateBasis(baseCurrencyShortName, variableCurrencyShortName, parentLookupEnabled);
             } else {
                return null;
             }
        }
        return rb;
    }

    @SuppressWarnings("unchecked")
	private Map<String, Map<String, FXRateBasis>> getFXRateBasisIndex() {
        // The unsynchronized read keeps the common path lock-free, and the second check inside the
        // lock stops two threads from both building.
        if (this.fxRateBasisIndex == null) {
            synchronized (this) {
                if (this.fxRateBasisIndex == null) {
                    initializeFXRateBasisIndex();
                }
            }
        }
        return this.fxRateBasisIndex;
    }

    @SuppressWarnings("unchecked")
	private Map<String, FXRateBasis> getFXRateBasisMap() {
        // This map is built only as a side effect of building the index.
        if (this.fxRateBasisMap == null) {
            //Map Array will be constructed along with indexMap in initializeFXRateBasisIndex             
        	getFXRateBasisIndex();
        }
        return this.fxRateBasisMap;
    }

    public RuleSet getSettlementDateRuleSet() {
        return (RuleSet) settlementDateRuleSet.getValue();
    }

    public void setSettlementDateRuleSet(RuleSet ruleSet) {
        settlementDateRuleSet.setValue(ruleSet);
    }

    public int getDirtyFlag() {
        return dirtyFlag;
    }

    public void initTransients() {
        super.initTransients();
        // Loads the bases, builds the index and loads the rule set up front; dirtyFlag is reset
        // last because the build just incremented it.
        getFXRateBasis();
        getFXRateBasisIndex(); // builds the lookup index
        getSettlementDateRuleSet();
        dirtyFlag = 0;
    }
}
