/*
 * Contract for a named group of currency pairs described by a base and a variable currency group,
 * nested pair groups, and explicit base and variable currency collections. It also carries an FX
 * rate convention, a sort order, and included and excluded FX rate bases. persistableCopy returns
 * the concrete CurrencyPairGroupC type and may throw CloneNotSupportedException.
 */
package com.galtaren.finance.currency;

import com.galtaren.finance.fx.FXRateConvention;
import com.galtaren.persistence.NamedEntity;

import java.util.Collection;

public interface CurrencyPairGroup extends NamedEntity { 
	
	 public boolean isPrivatelyOwned();	 
	 
	public void setPrivatelyOwned(boolean privatelyOwned);
    
    public CurrencyGroup getBaseCurrencyGroup();
    
    public void setBaseCurrencyGroup(CurrencyGroup baseCurrencyGroup);
    
    public CurrencyGroup getVariableCurrencyGroup();
    
    public void setVariableCurrencyGroup(CurrencyGroup variableCurrencyGroup);

	public Collection getCurrencyPairGroups ();
	public void setCurrencyPairGroups (Collection currencyPairGroups);
	
	public Collection getCurrencyPairs ();
	

	/**
	 * Four membership tests that each take one pair.
	 */
	public boolean contains (CurrencyPair ccyPair);
	public boolean containsByName (CurrencyPair ccyPair);
	public boolean containsInverted (CurrencyPair ccyPair);
	public boolean containsEither (CurrencyPair ccyPair);
	
	public FXRateConvention getFXRateConvention ();
	
	public void setFXRateConvention (FXRateConvention convention);
	
	public Collection getBaseCurrencies ();
	public void setBaseCurrencies (Collection baseCurrencies);
	
	public Collection getVariableCurrencies ();
	public void setVariableCurrencies (Collection variableCurrencies);

    public Collection getFXRateBasisReferences ();
    public void setFXRateBasisReferences (Collection fxRateBasisReferences);
	
	public int getSortOrder ();
	public void setSortOrder (int sortOrder);
	
	public CurrencyPairGroupC persistableCopy() throws CloneNotSupportedException;
	
	public Collection getIncludedFXRateBasis();
	public void setIncludedFXRateBasis(Collection includedFXRateBasis);
	
	public Collection getExcludedFXRateBasis();
	public void setExcludedFXRateBasis(Collection excludedFXRateBasis);

}
