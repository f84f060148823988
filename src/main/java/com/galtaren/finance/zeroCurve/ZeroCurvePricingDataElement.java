/*
 * Describes a pricing data element for zero curves: a purpose code plus requirement and mask
 * references. ZeroCurvePricingDataElementC compares the requirement references in matches and
 * copies the mask references into its market data element mask.
 */
package com.galtaren.finance.zeroCurve;

import com.galtaren.finance.instrument.Instrument;
import com.galtaren.finance.interestRateIndex.InterestRateIndex;
import com.galtaren.finance.interestRateIndex.InterestRateIndexClassification;
import com.galtaren.finance.pricing.PricingMarketDataElement;

public interface ZeroCurvePricingDataElement extends
		PricingMarketDataElement {

	public abstract Instrument getMaskInstrument();

	public abstract InterestRateIndexClassification getMaskRateIndexClassification();

	/**
	 * ZeroCurvePricingDataElementC defines DISCOUNT (1) and FORECAST (2) as the purpose codes it
	 * compares on.
	 */
	public abstract int getPurpose();

	public abstract Instrument getRequirementInstrument();

	public abstract InterestRateIndex getRequirementRateIndex();

	public abstract void setMaskInstrument(Instrument maskInstrument);

	public abstract void setMaskRateIndexClassification(
			InterestRateIndexClassification maskRateIndexClassification);

	public abstract void setPurpose(int purpose);

	public abstract void setRequirementInstrument(
			Instrument requirementInstrument);

	public abstract void setRequirementRateIndex(
			InterestRateIndex requirementRateIndex);

}
