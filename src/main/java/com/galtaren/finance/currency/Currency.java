package com.galtaren.finance.currency;

import com.galtaren.finance.instrument.Instrument;
import com.galtaren.finance.interestRateIndex.InterestRateIndexClassification;

import java.util.Collection;

/**
 * <code>Currency</code> represents a national currency such as USD, GBP, etc. The main attributes of this interface are
 * the shortName (from instrument), longName (from instrument), prefixCharacter, ISO Name, sort order and the
 * description. Optional attribute is the currency it is fixed to.
 */
public interface Currency extends Instrument {
	// note: shortName corresponds to the Currency ISO Code
	public static final String SortOrder = "sortOrder";

	/**
	 * Multiplier used when this currency is tied to another; CurrencyC only stores it and applies
	 * no rule to it.
	 */
	public double getConversionRate();

	/**
	 * Null when the currency stands alone; a non-null value makes isLegacyCurrency() return true.
	 */
	public Currency getCurrencyFixedTo();

	public InterestRateIndexClassification getDefaultInterestRateIndexClassification();

	/**
	 * In CurrencyC the ISO name is the shortName itself, so setting either one changes both.
	 */
	public String getISOName();

	public char getPrefixCharacter();

	public int getSortOrder();

	public boolean isLegacyCurrency();

	/**
	 * Compares the object ids of both currencies
	 */
	public boolean isSameAs(Currency otherCurrency);

	public void setConversionRate(double rate);

	public void setCurrencyFixedTo(Currency currency);

	public void setDefaultInterestRateIndexClassification(InterestRateIndexClassification classification);

	public void setISOName(String isoName);

	public void setPrefixCharacter(char prefixCharacter);

	/**
	 * In CurrencyC negative values are ignored and the previous order is kept.
	 */
	public void setSortOrder(int sortOrder);

	public Collection getCountries();

	public void setCountries(Collection countries);

	public boolean isDeliverable();

	public void setDeliverable(boolean deliverable);

	/**
	 * Position in the factory's currency and pair arrays; -1 until one is assigned on insert.
	 */
	public int getIndex();
	
	/**
	 * 
	 * @return If the alias is not null, get the alias, else, get shortName
	 */
	public String getDisplayName();
	
	/**
	 * Set an alias name (Display name)
	 * @param aliasName
	 */
	public void setAlias(String aliasName);
	
	/**
	 * 
	 * @return alias
	 */
	public String getAlias();
}
