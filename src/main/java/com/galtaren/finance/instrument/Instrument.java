package com.galtaren.finance.instrument;

import com.galtaren.finance.businessCalendar.BusinessCalendar;
import com.galtaren.finance.priceable.Priceable;
import com.galtaren.persistence.NamedEntity;

import java.text.DecimalFormat;

/**
 * An object that represents an instrument to be used in a financial transaction.
 */
public interface Instrument extends NamedEntity, Priceable {

	/**
	 * Returns this Instrument's InstrumentClassification
	 */
	InstrumentClassification getInstrumentClassification() ;

	/**
	 * Setter method for the instrumentClassification property.
	 */
	void setInstrumentClassification(InstrumentClassification aClassification) ;

	/**
	 * Returns this Instrument's rounding type. 
	 * The various rounding types are defined in
	 * the class {@link com.galtaren.math.MathUtil}.
	 * See also {@link com.galtaren.math.MathUtil#round(double, double, int)}.
	 * @return Integer this Instrument's rounding type.
	 */
	public int getRoundingType();

	/**
	 * Set rounding type.
	 */
	public void setRoundingType(int type);

	/**
	 * Returns this Instrument's business calendar.
	 * @return BusinessCalendar this Instrument's business calendar.
	 */
	public BusinessCalendar getBusinessCalendar();
	/**
	 * Sets the business calendar used by this instrument.
	 */
	public void setBusinessCalendar( BusinessCalendar cal);
	/**
	 * Returns this Instrument's tick value,
	 * the increments (in terms of accrual asset) 
	 * in which prices move up and down. 
	 * For example, if price changes by 1/32 in a 10-year treasury,
	 * the tick value is 0.000005 (.005%)
	 * @return double the tick value.
	 */
	public double getTickValue();

	/**
	 * Sets the tick value described in 
	 * {@link com.galtaren.finance.instrument.Instrument#getTickValue()}.
	 * @param dbl the tick value
	 */
	public void setTickValue(double dbl);


	/**
	 * Returns the number of decimal digits implied by the tick value, and 0 when the tick is 1 or
	 * larger.
	 */
	public int getPrecision();


	/**
	 * Sets the fraction digits of the given format to this instrument's precision and returns it.
	 */
	public DecimalFormat getDecimalFormat( DecimalFormat format );

	public DecimalFormat getDecimalFormat( String pattern );

	public DecimalFormat getDecimalFormat( Object obj );

	/**
	 * Rounds the value to this instrument's tick using its rounding type.
	 */
	public double round(double aNumber);
}
