/*
 * Holds the near and far FX legs of a swap order, each created lazily via FXDealingFactory, named
 * nearLeg or farLeg and registered with the base order through setLeg. Setters register a supplied
 * leg under its own name, or the default one when that name is null. The order rate lives on the
 * far leg only.
 */
package com.galtaren.finance.dealing.fx;

import com.galtaren.finance.dealing.OrderC;
import com.galtaren.spaces.serialize.ClassSerializer;
import com.galtaren.spaces.serialize.FieldSerializer;
import com.galtaren.spaces.serialize.ObjectSerializer;

/**
 * Implementation of order to buy two leg FX.
 * 
 * 
 */
@ClassSerializer(name = "FXSwapOrderC")
public class FXSwapOrderC extends OrderC implements FXSwapOrder {

	@FieldSerializer(shortName = "ndl", serializeUsing = ObjectSerializer.class)
	private FXDealLeg nearDealLeg;

	@FieldSerializer(shortName = "fdl", serializeUsing = ObjectSerializer.class)
	private FXDealLeg farDealLeg;

	public FXDealLeg getNearDealLeg() {
		if (nearDealLeg == null) {
			nearDealLeg = FXDealingFactory.newFXDealLeg();
			nearDealLeg.setLegName(FXSwapDeal.NEAR_LEG);
			setLeg(FXSwapDeal.NEAR_LEG, nearDealLeg);
		}
		return nearDealLeg;
	}

	public void setNearDealLeg(FXDealLeg nearDealLeg) {
		this.nearDealLeg = nearDealLeg;
		setLeg(
				nearDealLeg.getLegName() != null
						? nearDealLeg.getLegName()
						: FXSwapDeal.NEAR_LEG, nearDealLeg);
	}

	public FXDealLeg getFarDealLeg() {
		if (farDealLeg == null) {
			farDealLeg = FXDealingFactory.newFXDealLeg();
			farDealLeg.setLegName(FXSwapDeal.FAR_LEG);
			setLeg(FXSwapDeal.FAR_LEG, farDealLeg);
		}
		return farDealLeg;
	}

	public void setFarDealLeg(FXDealLeg farDealLeg) {
		this.farDealLeg = farDealLeg;
		setLeg(
				farDealLeg.getLegName() != null
						? farDealLeg.getLegName()
						: FXSwapDeal.FAR_LEG, farDealLeg);
	}

	/**
	 * Reading or writing the rate of a new order creates and registers the far leg and leaves the
	 * near leg untouched; a fresh leg yields whatever rate it starts with.
	 */
	public double getOrderRate() {
		return getFarDealLeg().getRate();
	}
	
	public void setOrderRate(double rate) {
		getFarDealLeg().setRate(rate);
	}

}
