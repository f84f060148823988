/*
 * Keeps the leg's interest parameters as option event parameters, creating a default set from the
 * factory on the first read of an empty slot.
 */
package com.galtaren.finance.interestRateOption;

import com.galtaren.finance.financialEventParameters.InterestPaymentParameters;
import com.galtaren.finance.trade.FloatingInterestTradeLegC;

public class InterestRateCapFloorLegC extends FloatingInterestTradeLegC implements InterestRateCapFloorLeg {

	@Override
	public InterestPaymentParameters getInterest() {
		// The inherited holder is cast, so anything stored there through setInterest must be
		// option event parameters.
		InterestRateOptionEventParameters ioep = (InterestRateOptionEventParameters) interest.getValue();
		if (ioep == null) {
			ioep = InterestRateOptionFactory.newInterestRateOptionEventParameters();
			setInterest(ioep);
		}

		return ioep;
	}

	public InterestRateOptionEventParameters getInterestRateOption() {
		// This uses the same slot as getInterest, so it also triggers the lazy default.
		return (InterestRateOptionEventParameters) getInterest();
	}

	public void setInterestRateOption(InterestRateOptionEventParameters params) {
		setInterest(params);
	}

}
