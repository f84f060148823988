/*
 * Holds the near and far FX quote legs of a swap request. Each getter creates its leg through
 * FXDealingFactory on first use, names it with the FXSwapDeal constant and registers it via
 * setQuoteLeg. Each setter stores the given leg and registers it under its own name, falling back
 * to nearLeg or farLeg when that name is null.
 */
package com.galtaren.finance.dealing.fx;

import com.galtaren.finance.dealing.DealRequestC;
import com.galtaren.spaces.serialize.ClassSerializer;

/**
 * Concrete implementation interface of a deal request received from a client
 * with two FX quote legs.
 */
@ClassSerializer(name = "fxswpdr")
public class FXSwapDealRequestC extends DealRequestC implements
		FXSwapDealRequest {

	private FXQuoteLeg nearQuoteLeg;
	private FXQuoteLeg farQuoteLeg;

	public FXQuoteLeg getNearQuoteLeg() {
		if (nearQuoteLeg == null) {
			nearQuoteLeg = FXDealingFactory.newFXQuoteLeg();
			nearQuoteLeg.setLegName(FXSwapDeal.NEAR_LEG);
			setQuoteLeg(FXSwapDeal.NEAR_LEG, nearQuoteLeg);
		}
		return nearQuoteLeg;
	}

	/**
	 * The name is read from the field just assigned, so a null argument throws
	 * NullPointerException after the old leg is already replaced.
	 */
	public void setNearQuoteLeg(FXQuoteLeg quoteLeg) {
		this.nearQuoteLeg = quoteLeg;
		setQuoteLeg(
			nearQuoteLeg.getLegName() != null
			? nearQuoteLeg.getLegName()
			: FXSwapDeal.NEAR_LEG, nearQuoteLeg);
	}

	public FXQuoteLeg getFarQuoteLeg() {
		if (farQuoteLeg == null) {
			farQuoteLeg = FXDealingFactory.newFXQuoteLeg();
			farQuoteLeg.setLegName(FXSwapDeal.FAR_LEG);
			setQuoteLeg(FXSwapDeal.FAR_LEG, farQuoteLeg);
		}
		return farQuoteLeg;
	}

	public void setFarQuoteLeg(FXQuoteLeg quoteLeg) {
		this.farQuoteLeg = quoteLeg;
		setQuoteLeg(
			farQuoteLeg.getLegName() != null
			? farQuoteLeg.getLegName()
			: FXSwapDeal.FAR_LEG, farQuoteLeg);

	}
}
