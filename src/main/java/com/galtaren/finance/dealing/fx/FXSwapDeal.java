package com.galtaren.finance.dealing.fx;

import com.galtaren.finance.dealing.Deal;

/**
 * A deal that has two extended FX deal leg
 */
public interface FXSwapDeal extends Deal {
	
	
	/**
	 * Default keys under which the near and far legs are registered when created or left unnamed.
	 */
	static String NEAR_LEG = "nearLeg";
	static String FAR_LEG = "farLeg";

	FXDealLeg getNearDealLeg();
	void setNearDealLeg(FXDealLeg leg);

	FXDealLeg getFarDealLeg();
	void setFarDealLeg(FXDealLeg leg);

	
	
}
