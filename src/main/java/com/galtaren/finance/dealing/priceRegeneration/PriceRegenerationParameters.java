/*
 * Declares the persistent settings that govern price regeneration. These cover the regeneration
 * type, the liquidity model, the tier regeneration order, the interval, frequency and amount,
 * rapid-fire enabling and its period, and whether only one match per quote is allowed. For each of
 * the type, liquidity model and tier order there is a set of display labels and a set of integer
 * codes.
 */
package com.galtaren.finance.dealing.priceRegeneration;

import com.galtaren.persistence.Entity;

/**
 * The interface responsible for supporting various operations for Price Regeneration Parameters 
 *
 */
public interface PriceRegenerationParameters extends Entity {

	/**
	 * Display labels for the three regeneration types. The matching integer codes follow below,
	 * paired by name.
	 */
	public static final String REGENERATION_TYPE_NO_REGENERATION =
		"No Regeneration";
	public static final String REGENERATION_TYPE_REGENERATION_WITHOUT_REPLLENISHMENT =
		"Regeneration Without Replenishment";
	public static final String REGENERATION_TYPE_REGENERATION_WITH_REPLENISHMENT =
		"Regeneration With Replenishment";
	/**
	 * Codes 0 to 2 for the regeneration types. The int returned by getType is a plain int, so no
	 * range check is declared here.
	 */
	public static final int NO_REGENERATION = 0;
	public static final int REGENERATION_WITHOUT_REPLENISHMENT = 1;
	public static final int REGENERATION_WITH_REPLENISHMENT = 2;
	
	/**
	 * The liquidity-model labels are listed in a different order from their codes. For example,
	 * COMBINED_LIQUIDITY_NO_NETTING is 0 although its label is declared second.
	 */
	public static final String LIQUIDITY_MODEL_COMBINED_WITH_NETTING =
		"Combined Liquidity With Netting";
	public static final String LIQUIDITY_MODEL_COMBINED_NO_NETTING =
		"Combined Liquidity No Netting";
	public static final String LIQUIDITY_MODEL_INDEPENDENT_BID_OFFER =
		"Independent Bid/Offer Liquidity";
	public static final int COMBINED_LIQUIDITY_NO_NETTING = 0;
	public static final int COMBINED_LIQUIDITY_WITH_NETTING = 1;
	public static final int INDEPENDENT_LIQUIDITY = 2;
	
	public static final String REGENERATION_MODEL_LOWEST_TO_HIGHEST =
		"Lowest To Highest Tier";
	public static final String REGENERATION_MODEL_HIGHEST_TO_LOWEST =
		"Highest To Lowest Tier";
	public static final String REGENERATION_MODEL_INDEPENDENT_TIER =
		"Independent Tier";
	/**
	 * Codes for the tier regeneration order. Independent tier is 0 here, although its label is
	 * declared last.
	 */
	public static final int INDEPENDENT_TIER_REGENERATION = 0;
	public static final int LOWEST_TO_HIGHEST_REGENERATION = 1;
	public static final int HIGHEST_TO_LOWEST_REGENERATION = 2;

	public int getType();
	public void setType(int type);
	public int getLiquidityModel();
	public void setLiquidityModel(int liquidityModel);
	public int getRegenerationModel();
	public void setRegenerationModel(int regenerationModel);
	public int getInterval();
	public void setInterval(int interval);
	public int getFrequency();
	public void setFrequency(int frequency);
	public double getAmount();
	public void setAmount(double amount);
	public boolean isRapidFireEnabled();
	public void setRapidFireEnabled(boolean enabled);
	public int getRapidFirePeriod();
	public void setRapidFirePeriod(int period);
	/**
	 * Declared with no matching setter in this interface.
	 */
	public boolean isPriceRegenerationEnabled();

	//flag indicating that we allow only one match per quote
	public boolean isAllowOnlyOneMatchPerQuote();
	public void setAllowOnlyOneMatchPerQuote (boolean allowOnly);
}
