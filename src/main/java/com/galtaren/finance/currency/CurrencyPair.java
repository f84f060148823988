/*
 * Contract for an ordered pair of a base currency and a variable currency that also acts as a
 * commons-collections Predicate. It supports exact, inverted and either-way matching, both an
 * inverted copy and in-place inversion, and name, index and display forms.
 */
package com.galtaren.finance.currency;

import com.galtaren.persistence.Dependent;

import org.apache.commons.collections.Predicate;



public interface CurrencyPair extends Dependent, Predicate {
	
	public Currency getVariableCurrency();
	
	public Currency getBaseCurrency();
	
	public void setVariableCurrency(Currency variableCurrency);
	
	public void setBaseCurrency (Currency baseCurrency);

    CurrencyPair getInverted();

	 public void invert ();
	 
	 public boolean isMatch (CurrencyPair ccyPair);
	 public boolean isMatchInverted (CurrencyPair ccyPair);
	 
	 public boolean isMatchEither (CurrencyPair ccyPair);
	 
	 public String getName();
	 public int getIndex();
	 
    public String getDisplayName();
	
}
