package com.galtaren.finance.dealing.fx;

import com.galtaren.finance.dealing.Order;

/**
 * An order to buy/sell extended FX instruments.
 * 
 * 
 */
public interface FXSwapOrder extends Order {

	/**
	 * Near leg of two leg spot - forward contract being ordered. 
	 */
	FXDealLeg getNearDealLeg();
	
	/**
	 * Set near leg of two leg spot - forward contract being ordered.
	 */
	void setNearDealLeg(FXDealLeg leg);
	
	/**
	 * Far leg of two leg spot - forward contract being ordered.
	 */
	FXDealLeg getFarDealLeg();
	
	/**
	 * Set far leg of two leg spot - forward contract being ordered.
	 */
	void setFarDealLeg(FXDealLeg leg);
}
