/*
 * Classification of interest rate indexes that adds a list of currencies; the stored list lives in
 * a value holder, and callers reach it through an owning wrapper that is built on first access and
 * cached.
 */
package com.galtaren.finance.interestRateIndex;

import com.galtaren.classification.HierarchicalClassificationC;
import com.galtaren.persistence.OwnedEntityCollectionC;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Class definition for InterestRateIndexClassification.
 */
public class InterestRateIndexClassificationC extends HierarchicalClassificationC implements InterestRateIndexClassification {

	private ValueHolderInterface currencyList = new ValueHolder (new ArrayList ());
	/**
	 * Built lazily by getCurrencyList and dropped by resetTransients, so the next call wraps
	 * whatever list the holder then holds.
	 */
	private transient OwnedEntityCollectionC oCurrencyList;
	
	public InterestRateIndexClassificationC() {
		super();
	}

	@Override
	public void resetTransients () {
		super.resetTransients ();
		oCurrencyList = null;
	}

	/**
	 * @see com.galtaren.finance.interestRateIndex.InterestRateIndexClassification#getCurrencyList ()
	 */
	@Override
	public Collection getCurrencyList () {
		if (oCurrencyList == null) {
			oCurrencyList = new OwnedEntityCollectionC (this,
					(ArrayList) currencyList.getValue (),
					false /*forReal*/);
		}
		return oCurrencyList;
	}

	@Override
	public void setCurrencyList (Collection currencyList) {
		// Copied before clearing because the argument may be the very collection getCurrencyList
		// returns, and clearing first would empty it before addAll runs; a null argument simply
		// leaves the list empty.
		Collection newList = (currencyList == null) ? null : new ArrayList (currencyList);
		getCurrencyList ().clear ();
		if (newList != null) {
		    getCurrencyList ().addAll (newList);
		}
	}

	@Override
	public String toString() {
		return getShortName();
	}
	
}
