package com.galtaren.finance.instrument;

import com.galtaren.finance.businessCalendar.BusinessCalendar;
import com.galtaren.persistence.NamedEntity;

import java.text.DecimalFormat;

/**
 * InstrumentConvention encapsulates specifications for {@link Instrument},
 * such as business calendar, rounding type, and tick value.
 * These are the properties that can also be defined for each Instrument.
 * The conventions for transacting for the same Instrument, however,
 * differs across different regions and different desks.
 *
 */
public interface InstrumentConvention extends NamedEntity {

	/**
	 * Returns the instrument keyed by this convention.
	 */
	public Instrument getInstrument();

	/**
	 * Sets the instrument keyed by this convention.
	 */
	public void setInstrument( Instrument instrument );

	/**
	 * Returns the business calendar.
	 */
	public BusinessCalendar getBusinessCalendar();

	/**
	 * Sets the business calendar.
	 */
	public void setBusinessCalendar( BusinessCalendar businessCalendar );

	/**
	 * Returns the type of rounding used in computations.
	 * The various rounding types are defined in
	 * the class {@link com.galtaren.math.MathUtil}.
	 * See also {@link com.galtaren.math.MathUtil#round(double, double, int)}.
	 */
	public Integer getRoundingType();

	/**
	 * Sets the rounding type.
	 */
	public void setRoundingType( Integer roundingType );

	/**
	 * Returns this convention's tick value,
	 * the increments (in terms of accrual asset)
	 * in which prices move up and down.
	 * For example, if price changes by 1/32 in a 10-year treasury,
	 * the tick value is 0.000005 (.005%)
	 * Is the same tick value defined in {@link Instrument}
	 * unless specifically over-ridden.
	 */
	public Double getTickValue();

	/**
	 * Sets the tick value, defined in {@link #getTickValue()}.
	 */
	public void setTickValue(Double tickValue);


	/**
	 * Rounds using this convention's tick and rounding type, falling back to the instrument's
	 * values when they are not set.
	 */
	public double round(double aValue);


	/**
	 * Dispatches on argument type: String, DecimalFormat, or a default pattern otherwise.
	 */
	public java.text.DecimalFormat getDecimalFormat( Object obj );

	public java.text.DecimalFormat getDecimalFormat( String pattern );

	/**
	 * Sets the fraction digits of the format from the effective tick value.
	 */
	public java.text.DecimalFormat getDecimalFormat( DecimalFormat format );
}
