package com.galtaren.finance.marketData;

import com.galtaren.finance.calculator.Calculator;
import com.galtaren.finance.instrument.Instrument;
import com.galtaren.finance.interestRateIndex.InterestRateIndexClassification;
import com.galtaren.persistence.NamedEntity;

/** 
 * @see MarketDataElementCurveDefinitionC for details on the MarketDataElementCurvedefinitionC implementation.
 */
public interface MarketDataElementCurveDefinition extends NamedEntity
{
	/**
	 * The constant's value is the attribute name "instrument", not an Instrument instance.
	 */
	public static final String Instrument = "instrument";
	/**
	 * The constant's value is the attribute name of the classification property.
	 */
	public static final String InterestRateIndexClassification = "interestRateIndexClassification";
	
	/** 
	 * The instrument this definition describes.
	 */
	public Instrument getInstrument();

	/** 
	 * Use this classification instead of the Instrument.
	 */
	public InterestRateIndexClassification getInterestRateIndexClassification();
	
	/**
	 * The type of interpolator used for interpolating prices for nodes of this Instrument.
	 */
	public Calculator getInterpolator();

	/**
	 * The Instrument will be required to build a curve.
	 * 
	 * @see Instrument
	 */
	public void setInstrument(Instrument anInstrument);
	
	/**
	 * Use an InterestRateIndexClassification instead.
	 */
	public void setInterestRateIndexClassification(InterestRateIndexClassification aClassification);
	
	/**
	 * The Interpolator required to get the right price for a node.
	 */
	public void setInterpolator(Calculator anInterpolator);
	
}
