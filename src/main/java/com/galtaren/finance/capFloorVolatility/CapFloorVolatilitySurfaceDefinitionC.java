package com.galtaren.finance.capFloorVolatility;

import com.galtaren.finance.interestRateOption.InterestRateOptionCalculator;
import com.galtaren.finance.volatility.VolatilitySurfaceDefinitionC;
import com.galtaren.time.DatePeriod;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/** Volatility surface definition for caps and floors, adding the index term and the cap floor type.
*/

public class CapFloorVolatilitySurfaceDefinitionC extends VolatilitySurfaceDefinitionC implements CapFloorVolatilitySurfaceDefinition {

	/**
	 * Term of the index behind the surface; unlike capFloorType it is held directly.
	 */
	protected DatePeriod indexTerm;

	/**
	 * The cap floor type sits in a ValueHolder so EclipseLink indirection can load it lazily.
	 */
	protected ValueHolderInterface capFloorType = new ValueHolder();
	
	public DatePeriod getTerm() {
		return indexTerm;
	}

	public void setTerm(DatePeriod aPeriod) {
		indexTerm = aPeriod;
	}

	/**
	 * Sets the cap floor type for this definition
	 * 
	 */
	
	public void setCapFloorType(InterestRateOptionCalculator aCapFloorType) {
		capFloorType.setValue(aCapFloorType);
	}

	public InterestRateOptionCalculator getCapFloorType() {
		// Reads through the holder, which may trigger the lazy load.
		return ( InterestRateOptionCalculator) capFloorType.getValue();
	}
}
