/*
 * Gives a deal a single FX leg that is created on first read, named singleLeg and registered with
 * the base deal through setDealLeg. A leg passed to the setter is registered under its own name
 * when it has one, else under singleLeg. The getFx and setFx pairs only delegate to the upper-case
 * FX accessors.
 */
package com.galtaren.finance.dealing.fx;

import com.galtaren.finance.dealing.DealC;
import com.galtaren.spaces.serialize.AllViews;
import com.galtaren.spaces.serialize.ClassSerializer;
import com.galtaren.spaces.serialize.FieldSerializer;
import com.galtaren.spaces.serialize.ObjectSerializer;

import java.util.Collection;

/**
 * Implementation of a deal that has just one extended FX leg.
 */
@ClassSerializer(name = "fxsld")
public class FXSingleLegDealC extends DealC implements FXSingleLegDeal {

	@FieldSerializer(serializeUsing = ObjectSerializer.class, implementationClass = FXDealLegC.class, shortName = "fxdl", views = AllViews.class)
	private FXDealLeg fxDealLeg;

	public FXDealLeg getFXDealLeg() {
		if (fxDealLeg == null) {
			fxDealLeg = FXDealingFactory.newFXDealLeg();
			fxDealLeg.setLegName(SINGLE_LEG);
			setDealLeg(SINGLE_LEG, fxDealLeg);
		}
		return fxDealLeg;
	}

	public FXDealLeg getFxDealLeg() {
		return getFXDealLeg();
	}

	public void setFXDealLeg(FXDealLeg fxDealLeg) {
		this.fxDealLeg = fxDealLeg;
		// A null argument throws NullPointerException at getLegName, after the field has already
		// been replaced.
		setDealLeg(fxDealLeg.getLegName() != null ? fxDealLeg.getLegName()
				: SINGLE_LEG, fxDealLeg);
	}

	public void setFxDealLeg(FXDealLeg val) {
		setFXDealLeg(val);
	}

	public Collection getDealLegs() {
		// Creating the leg lazily populates dealLegs
		Collection legs = dealLegs;
		// The leg is forced into existence only while the base collection is still null; a
		// collection that already exists is returned as is, even if fxDealLeg is unset.
		if (legs == null) {
			getFXDealLeg();
			legs = dealLegs;
		}
		return legs;
	}
}
