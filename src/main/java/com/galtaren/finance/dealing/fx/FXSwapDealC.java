/*
 * Models a swap deal with a near and a far FX leg; the constructor flags the deal as a swap
 * through the base class. Each leg is created on first read, named nearLeg or farLeg and
 * registered with the base deal through setDealLeg. A leg passed to a setter is registered under
 * its own name if it has one, else under the default. getDealLegs forces both legs into existence
 * when the base leg collection is still null.
 */
package com.galtaren.finance.dealing.fx;

import com.galtaren.finance.dealing.DealC;
import com.galtaren.spaces.serialize.AllViews;
import com.galtaren.spaces.serialize.ClassSerializer;
import com.galtaren.spaces.serialize.FieldSerializer;
import com.galtaren.spaces.serialize.ObjectSerializer;

import java.util.Collection;

/**
 * Implementation of A deal that has two extended FX deal legs.
 */
@ClassSerializer(name = "fxswpd")
public class FXSwapDealC extends DealC implements FXSwapDeal {

	public FXSwapDealC() {
		setSwap(true);
	}

	@FieldSerializer(serializeUsing = ObjectSerializer.class, implementationClass = FXDealLegC.class, shortName = "nfxdl", views = AllViews.class)
	private FXDealLeg nearDealLeg;

	@FieldSerializer(serializeUsing = ObjectSerializer.class, implementationClass = FXDealLegC.class, shortName = "ffxdl", views = AllViews.class)
	private FXDealLeg farDealLeg;

	public FXDealLeg getNearDealLeg() {
		if (nearDealLeg == null) {
			nearDealLeg = FXDealingFactory.newFXDealLeg();
			nearDealLeg.setLegName(NEAR_LEG);
			setDealLeg(NEAR_LEG, nearDealLeg);
		}
		return nearDealLeg;
	}

	/**
	 * A null argument throws NullPointerException at getLegName, after the field has been
	 * replaced.
	 */
	public void setNearDealLeg(FXDealLeg nearDealLeg) {
		this.nearDealLeg = nearDealLeg;
		setDealLeg(
			nearDealLeg.getLegName() != null
			? nearDealLeg.getLegName()
			: NEAR_LEG, nearDealLeg);
	}

	public FXDealLeg getFarDealLeg() {
		if (farDealLeg == null) {
			farDealLeg = FXDealingFactory.newFXDealLeg();
			farDealLeg.setLegName(FAR_LEG);
			setDealLeg(FAR_LEG, farDealLeg);
		}
		return farDealLeg;
	}

	public void setFarDealLeg(FXDealLeg farDealLeg) {
		this.farDealLeg = farDealLeg;

		setDealLeg(farDealLeg.getLegName() != null ? farDealLeg.getLegName()
				: FAR_LEG, farDealLeg);
	}

	@Override
	public Collection getDealLegs() {
		// Creating the legs lazily populates dealLegs
		Collection legs = dealLegs;
		// The near leg is created and registered before the far leg, and only while the base
		// collection is null; an existing collection is returned unchanged.
		if (legs == null) {
			getNearDealLeg();
			getFarDealLeg();
			legs = dealLegs;
		}
		return legs;
	}

}
