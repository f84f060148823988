package com.galtaren.finance.capFloorVolatility;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.interestRateIndex.InterestRateIndexClassification;
import com.galtaren.finance.interestRateOption.InterestRateOptionCalculator;
import com.galtaren.finance.marketData.MarketDataElement;
import com.galtaren.finance.volatility.ImpliedVolatilitySurfaceMarketDataElementMaskC;
import com.galtaren.time.DatePeriod;

/**
 * The currency is stored as the parent's Instrument rather than in a field of its own.
 */
public class CapFloorVolatilityMarketDataElementMaskC
	extends
		ImpliedVolatilitySurfaceMarketDataElementMaskC
	implements
		CapFloorVolatilityMarketDataElementMask {

	private InterestRateIndexClassification interestRateIndexClassification;

	private DatePeriod datePeriod;

	private InterestRateOptionCalculator capFloorType;

	public CapFloorVolatilityMarketDataElementMaskC() {
		super();
		// Restricts this mask to elements implementing CapFloorVolatilitySurface, which
		// attributesMatch relies on when it casts.
		setMarketDataElementInterface(CapFloorVolatilitySurface.class);
	}
	
	/**
	 * derived class specific additional criteria for checking for a mask to attribute match:
	 * instrument, interest rate index classification, term and cap floor type.
	 * A mask with none of these set matches any surface.
	 */

	protected boolean attributesMatch(MarketDataElement aMarketDataElement) {
		// Safe only because the mask's element interface is CapFloorVolatilitySurface; other
		// elements would throw ClassCastException.
		CapFloorVolatilitySurface vol = (CapFloorVolatilitySurface) aMarketDataElement;

		// Only the all-null case is a wildcard; once any attribute is set, every attribute is
		// compared, including the unset ones.
		if (getInstrument() == null &&
			getInterestRateIndexClassification() == null && getTerm() == null && getCapFloorType() == null) {
			return true;
		} else if (!vol.getInstrument().isSameAs(getInstrument())) {
			return false;
		} else if (!vol.getVolatilitySurfaceDefinition().getInterestRateIndexClassification().isSameAs(getInterestRateIndexClassification())) {
			return false;
		} else if (!((CapFloorVolatilitySurfaceDefinition) vol.getVolatilitySurfaceDefinition()).getTerm().isSameAs(getTerm())) {
			return false;
		} else if (!((CapFloorVolatilitySurfaceDefinition) vol.getVolatilitySurfaceDefinition()).getCapFloorType().isSameAs(getCapFloorType())) {
			return false;
		} else
		    return super.attributesMatch(aMarketDataElement);
	}

	public boolean equals(Object object) {
		if (!super.equals(object)) {
			return false;
		}

		// The cast relies on super.equals having already rejected objects of another class.
		CapFloorVolatilityMarketDataElementMaskC castObject = (CapFloorVolatilityMarketDataElementMaskC) object;

		if (capFloorType == null) {
			if (castObject.getCapFloorType() != null) {
				return false;
			}
		} else {
			// Cap floor types compare by short name, not identity, so distinct objects with the
			// same short name are equal.
			if (castObject.getCapFloorType() == null || !capFloorType.getShortName().equals(castObject.getCapFloorType().getShortName()))
				return false;
		}

		if (datePeriod == null) {
			if (castObject.getTerm() != null) {
				return false;
			}
		} else {
			if (!datePeriod.equals(castObject.getTerm()))
				return false;
		}

		if (interestRateIndexClassification == null) {
			if (castObject.getInterestRateIndexClassification() != null) {
				return false;
			}
		} else {
			// Classifications also compare by short name, matching how hashCode hashes them.
			if (castObject.getInterestRateIndexClassification() == null || !interestRateIndexClassification.getShortName().equals(castObject.getInterestRateIndexClassification().getShortName()))
				return false;
		}

		return true;
	} // END equals()

	/** 
	* Returns the CapFloorType for this mask
	*/
	public InterestRateOptionCalculator getCapFloorType() {
		return capFloorType;
	}

	/** 
	* Returns the Instrument of this mask as a Currency
	*/

	public Currency getCurrency() {
		// Cast assumes the Instrument was set through setCurrency or is otherwise a Currency.
		return (Currency) getInstrument();
	} // END getCurrency()

	/**
	* Returns the InterestRateIndexClassification for this mask
	*/

	public InterestRateIndexClassification getInterestRateIndexClassification() {
		return interestRateIndexClassification;
	} // END getInterestRateIndexClassification()

	/**
	* Returns the term of the index associated to this vol mask.
	*/
	public DatePeriod getTerm() {
		return datePeriod;
	}

	/**
	 * Hashes the same fields equals compares, using short names, so equal masks hash equally; null
	 * fields are skipped.
	 */
	public int hashCode() {
		final int prime = 1000003;
		int result = super.hashCode();
		if (capFloorType != null) {
			result = prime * result + capFloorType.getShortName().hashCode();
		}
		if (datePeriod != null) {
			result = prime * result + datePeriod.hashCode();
		}
		if (interestRateIndexClassification != null) {
			result = prime * result + interestRateIndexClassification.getShortName().hashCode();
		}

		return result;
	}

	/** Sets the cap floor type for this volatility mask
	*/

	public void setCapFloorType(InterestRateOptionCalculator aCapFloorType) {
		capFloorType = aCapFloorType;
	}

	/** Sets the currency associated with the volatility Surface; it is held as the Instrument of the parent class
	 */

	public void setCurrency(Currency anCurrency) {
		setInstrument(anCurrency);
	} // END setCurrency()

	/**
	* Sets the InterestRateIndexClassification for this mask
	*/
	public void setInterestRateIndexClassification(InterestRateIndexClassification indexClsf) {
		interestRateIndexClassification = indexClsf;
	}

	/**
	* Sets the term of the index associated to this vol mask.
	*/
	public void setTerm(DatePeriod aPeriod) {
		datePeriod = aPeriod;
	}
}
