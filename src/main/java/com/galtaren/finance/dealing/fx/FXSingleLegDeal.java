package com.galtaren.finance.dealing.fx;

import com.galtaren.finance.dealing.Deal;

/**
 * A deal that has just one extended FX leg.
 */
public interface FXSingleLegDeal extends Deal {

	/**
	 * Get the FX single leg deal
	 */
	FXDealLeg getFXDealLeg();

	/**
	 * Set the FX single leg deal
	 */
	void setFXDealLeg(FXDealLeg leg);

	/**
	 * Default leg name, used both when the leg is created lazily and when a supplied leg has no
	 * name of its own.
	 */
	static String SINGLE_LEG = "singleLeg";

}
