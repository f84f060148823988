package com.galtaren.finance.capFloorVolatility;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.pricing.OptionPricingParameter;
import com.galtaren.finance.volatility.ImpliedVolatilitySurfaceC;
import com.galtaren.time.DatePeriod;

public class CapFloorVolatilitySurfaceC extends ImpliedVolatilitySurfaceC implements CapFloorVolatilitySurface {
	
	public Currency getCurrency() {
		// The currency is the parent's Instrument, as stored by setCurrency.
		return (Currency) getInstrument();
	}
	
	/**
	 * Returns the volatility for the tenor from valuation date to start date,
	 * or 0 if the option has already started.
	 */
	public double getVolatility(OptionPricingParameter optionParam) {

		//check to ensure the data structures are still valid
		checkVolatilitySurfaceIntegrity();
		// An option starting on or before the valuation date has no remaining tenor, so 0.0 is
		// returned.
		if(optionParam.getStartDate().isEarlierThanOrEqualTo(optionParam.getValuationDate())){
			return 0.0;
		}

		// Tenor runs from valuation date to start date, e.g. valuing on 1 Jan for a start on 1 Apr
		// gives about three months.
		DatePeriod tenor = optionParam.getValuationDate().datePeriodTo(optionParam.getStartDate());

		//Find the specific interpolator for this surface and interpolate
		return ((CapFloorVolatilitySurfaceInterpolator) getVolatilityInterpolator()).interpolate(tenor, this);
	}
	
	/** 
	 * Sets the currency as the Instrument of the parent class.
	 * @param newCurrency com.galtaren.finance.currency.Currency
	 */
	public void setCurrency(Currency newCurrency) {
		setInstrument(newCurrency);
	}
}
