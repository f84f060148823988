package com.galtaren.finance.dealing.fx;

import com.galtaren.finance.dealing.Order;

/**
 * An order to buy/sell FX instruments.
 * 
 * 
 */
public interface FXSingleLegOrder extends Order {
	/**
	 * FX Deal Leg for the order. Encapsulates all fields required to define
	 * Fx.
	 */
	FXDealLeg getFXDealLeg();

	/**
	 * Optionally set the FX leg for the order.
	 */
	void setFXDealLeg(FXDealLeg leg);
}
