/*
 * Stores a currency pair's base and variable currencies in value holders and caches the pair's
 * name, which CurrencyFactory builds with a "/" separator. That name is used by toString, getName,
 * equals and hashCode, so pairs with equal names are equal, and the setters and resetTransients
 * clear it. The matching methods compare currencies by reference. As a Predicate, the pair matches
 * only another pair with the same base and variable currencies in the same order.
 */
package com.galtaren.finance.currency;

import com.galtaren.persistence.DependentC;
import com.galtaren.spaces.serialize.ClassSerializer;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

@ClassSerializer(name = "ccyPair")
public class CurrencyPairC extends DependentC implements CurrencyPair {
	
	ValueHolderInterface baseCurrency = new ValueHolder();
	ValueHolderInterface variableCurrency = new ValueHolder();
	
	/**
	 * Cached pair name; null until toString builds it.
	 */
	private transient String ccyPairString;
	
    public int hashCode() {
        return toString().hashCode();
    }
	
    public boolean equals (Object obj) {
        // Equality compares the pair names of two currency pairs; null or other types are not equal.
        if (!(obj instanceof CurrencyPair)) {
            return false;
        }
        return toString().equals(obj.toString());
    }
    
    public Currency getVariableCurrency() {
        return (Currency) variableCurrency.getValue();
    }
    
	public Currency getBaseCurrency () {
		return (Currency) baseCurrency.getValue();
	}
	
	@Override
	public void resetTransients() {
		super.resetTransients();
		ccyPairString= null;		
	}
	
	public void setVariableCurrency(Currency ccy) {
           variableCurrency.setValue(ccy);
           ccyPairString = null;
	}
	
	public void setBaseCurrency (Currency ccy) {
                baseCurrency.setValue(ccy);
                ccyPairString = null;
	}
	
	public String getName() {
		return toString();
	}
	
	public String toString() {
        if (ccyPairString == null) {
            ccyPairString = CurrencyFactory.getCurrencyPairName(getBaseCurrency(), getVariableCurrency(), "/");
        }
        return ccyPairString;
	}
	
    /**
     * Returns a new pair from the factory with the two currencies swapped, leaving this pair
     * unchanged, unlike invert.
     */
    public CurrencyPair getInverted() {
		CurrencyPair ccyPair = CurrencyFactory.newCurrencyPair();
		ccyPair.setBaseCurrency(getVariableCurrency());
		ccyPair.setVariableCurrency(getBaseCurrency());
		return ccyPair;
	}

	 public void invert () {
		 // The temporary is needed because setBaseCurrency overwrites the base before the variable
		 // side is set. Both setters also clear the cached name.
		 Currency tmp = getBaseCurrency();
		 setBaseCurrency(getVariableCurrency());
		 setVariableCurrency(tmp);
	 }

	public boolean evaluate(Object ccyPair) {
		if (!(ccyPair instanceof CurrencyPair)) {
			return false;
		}
		return isMatch((CurrencyPair)ccyPair);
	}

	 public boolean isMatch (CurrencyPair ccyPair) {
		 // Uses ==, so equal but distinct Currency instances do not match.
		 return ccyPair.getBaseCurrency() == getBaseCurrency() &&
		 		ccyPair.getVariableCurrency() == getVariableCurrency();
	 }

	 public boolean isMatchInverted (CurrencyPair ccyPair) {
		 return ccyPair.getBaseCurrency() == getVariableCurrency() &&
		 		ccyPair.getVariableCurrency() == getBaseCurrency();
	 }
	 
	 public boolean isMatchEither (CurrencyPair ccyPair) {
		 return isMatch(ccyPair) || isMatchInverted(ccyPair);
	 }

	 // base currency index shifted up one byte, variable currency index in the low byte
	 public int getIndex() {
		int index = 0;
		
		index = getBaseCurrency().getIndex();
		index <<= 8;
		// Masking keeps only the variable index's low eight bits, so that value cannot reach the
		// base bits. For example, base 3 and variable 7 give (3 << 8) | 7 = 775.
		index |= getVariableCurrency().getIndex() & 0xFF;

          return index;
	}

    /**
     * Combines the base currency's display name with the variable currency's short name, not its
     * display name.
     */
    public String getDisplayName() {
        return new StringBuilder(60).append(
                getBaseCurrency().getDisplayName()).append(
                '/').append(
                getVariableCurrency().getShortName()).toString();
    }
}
