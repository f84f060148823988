/*
 * Holds one FX leg for an order, created lazily and registered with the base order via setLeg
 * under singleLeg, or under the leg's own name when a supplied leg carries one. The order rate is
 * not stored separately: getOrderRate and setOrderRate read and write the leg's rate, so either
 * call creates the leg first if none exists.
 */
package com.galtaren.finance.dealing.fx;

import com.galtaren.finance.dealing.OrderC;
import com.galtaren.spaces.serialize.ClassSerializer;
import com.galtaren.spaces.serialize.FieldSerializer;
import com.galtaren.spaces.serialize.ObjectSerializer;

/**
 * Implementation of An order to buy FX.
 * 
 * 
 */
@ClassSerializer(name = "FXSingleLegOrderC")
public class FXSingleLegOrderC extends OrderC implements FXSingleLegOrder {



	@FieldSerializer(shortName="fxleg", serializeUsing = ObjectSerializer.class, implementationClass = FXDealLegC.class)
	private FXDealLeg fxDealLeg;

	public FXDealLeg getFXDealLeg() {
		if (fxDealLeg == null) {
			fxDealLeg =
					FXDealingFactory.newFXDealLeg();
			fxDealLeg.setLegName(FXSingleLegDeal.SINGLE_LEG);
			setLeg(FXSingleLegDeal.SINGLE_LEG, fxDealLeg);
		}
		return fxDealLeg;
	}
	
	/**
	 * A null argument throws NullPointerException at getLegName, after the field is assigned.
	 */
	public void setFXDealLeg(FXDealLeg fxDealLeg) {
		this.fxDealLeg = fxDealLeg;
		setLeg(
			fxDealLeg.getLegName() != null
			? fxDealLeg.getLegName()
			: FXSingleLegDeal.SINGLE_LEG, fxDealLeg);
	}

	public FXDealLeg getFxDealLeg() {
		return getFXDealLeg();
	}

	public void setFxDealLeg(FXDealLeg fxDealLeg) {
		setFXDealLeg(fxDealLeg);
	}

	public double getOrderRate() {
		return getFXDealLeg().getRate();
	}
	
	public void setOrderRate(double rate) {
		getFXDealLeg().setRate(rate);
	}

}
