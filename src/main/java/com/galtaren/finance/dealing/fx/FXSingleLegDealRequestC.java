package com.galtaren.finance.dealing.fx;

import com.galtaren.finance.dealing.DealRequestC;
import com.galtaren.spaces.serialize.ClassSerializer;

/**
 * Concrete implementation interface for an FX deal request received from a
 * client containing a single FX quoteleg.
 */
@ClassSerializer(name = "fdrc")
public class FXSingleLegDealRequestC extends DealRequestC implements
		FXSingleLegDealRequest {

	private FXQuoteLeg fxQuoteLeg;

	/**
	 * Creates the quote leg on first access and registers it under singleLeg, so the getter never
	 * returns null.
	 */
	public FXQuoteLeg getFXQuoteLeg() {
		if (fxQuoteLeg == null) {
			fxQuoteLeg = FXDealingFactory.newFXQuoteLeg();
			fxQuoteLeg.setLegName(FXSingleLegDeal.SINGLE_LEG);
			setQuoteLeg(FXSingleLegDeal.SINGLE_LEG, fxQuoteLeg);
		}
		return fxQuoteLeg;
	}

	/**
	 * The leg's own name is used as the key when present. A null leg throws when its name is read.
	 */
	public void setFXQuoteLeg(FXQuoteLeg leg) {
		this.fxQuoteLeg = leg;
		setQuoteLeg(fxQuoteLeg.getLegName() != null ? fxQuoteLeg.getLegName()
				: FXSingleLegDeal.SINGLE_LEG, fxQuoteLeg);
	}
}
