/*
 * Stores a best-price preference: an optional bank name for the specified-bank rule and a list of
 * BestPriceRule entries held in an EclipseLink ValueHolder. Each read of the list sorts it in
 * place by rule order. The read then returns a cached OwnedEntityArrayListC built around that same
 * ArrayList. resetTransients drops the cached wrapper so the next read builds a new one.
 */
package com.galtaren.finance.dealing.bestPriceRule;

import com.galtaren.persistence.EntityC;
import com.galtaren.persistence.OwnedEntityArrayListC;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Allows user to set preferences on bank when 'Specified Bank' rule is applied
 * (BankName) and the order in which Best Prices should be determined (prioritizedList)
 *
 */

public class BestPricePrefC extends EntityC implements BestPricePref {

	/**
	 * The holder starts with an empty ArrayList, so the ArrayList cast and size check in
	 * getPrioritizedList work before any rules are added.
	 */
	public BestPricePrefC() {
		super();
		specificBank = null;
		prioritizedList = new ValueHolder(new ArrayList());
	}

	private String specificBank = null;
    private ValueHolderInterface prioritizedList = null;
    /**
     * Cached wrapper, built on the first read of the list. It is transient, so it is not stored.
     */
    private transient OwnedEntityArrayListC  oPrioritizedList = null;

    /**
     * Clearing the cache makes the next getPrioritizedList wrap whatever list the holder contains
     * at that time.
     */
    public void resetTransients() {
        super.resetTransients();
        oPrioritizedList = null;
    }

    /* (non-Javadoc)
     * @see com.galtaren.finance.dealing.bestPriceRule.BestPricePref#getSpecificBank()
     */
    public String getSpecificBank() {
        return specificBank;
    }

    /* (non-Javadoc)
     * @see com.galtaren.finance.dealing.bestPriceRule.BestPricePref#setSpecificBank(java.lang.String)
     */
    public void setSpecificBank(String aSpecificBank) {
        specificBank = aSpecificBank;
    }

    /* (non-Javadoc)
     * @see com.galtaren.finance.dealing.bestPriceRule.BestPricePref#getPrioritizedList()
     */
    public java.util.List getPrioritizedList() {
        // Sort the rules by their order
         ArrayList pl = (ArrayList)prioritizedList.getValue();
        // The sort runs in place on every read, so the stored list itself stays in ascending
        // order. An empty list skips the sort.
        if ( pl.size() > 0 ) {
            Collections.sort(pl, new BestRuleListComparator());
        }
        // The wrapper is built only once and then reused until resetTransients clears it.
        if ( oPrioritizedList == null ) {
                oPrioritizedList = new OwnedEntityArrayListC(this,((ArrayList)prioritizedList.getValue()),false);
        }
        return (java.util.List)oPrioritizedList;

    }

    /* (non-Javadoc)
     * @see com.galtaren.finance.dealing.bestPriceRule.BestPricePref#setPrioritizedList(java.util.List)
     */
    public void setPrioritizedList(List newPrioritizedList) {
        // Copying first means that passing the list returned by getPrioritizedList does not lose
        // its contents when clear runs.
        if (newPrioritizedList != null)     {
            newPrioritizedList = new ArrayList(newPrioritizedList);
        }
        // Clearing before adding replaces the contents instead of appending to them. A null
        // argument leaves the list empty.
        getPrioritizedList().clear() ;
        if (newPrioritizedList != null)     {
            getPrioritizedList().addAll(newPrioritizedList);
        }
    }

}
