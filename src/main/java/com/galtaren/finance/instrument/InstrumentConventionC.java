package com.galtaren.finance.instrument;

import com.galtaren.finance.businessCalendar.BusinessCalendar;
import com.galtaren.math.MathUtil;
import com.galtaren.persistence.NamedEntityC;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * See {@link InstrumentConvention} for a description, please.
 */
public class InstrumentConventionC extends NamedEntityC implements InstrumentConvention {

	private ValueHolderInterface instrument;
	private Integer roundingType;
	private Double tickValue;
	private BusinessCalendar businessCalendar;

	/**
	 * Construction and Initialization.
	 */
	public InstrumentConventionC() {
		super();
		instrument = new ValueHolder();
	}

	/**
	 * See {@link InstrumentConvention#getInstrument()} for a description, please.
	 */
	public Instrument getInstrument() {
		return (Instrument) instrument.getValue();
	}

	/**
	 * See {@link InstrumentConvention#setInstrument(Instrument)} for a description, please.
	 */
	public void setInstrument( Instrument instrument ) {
		this.instrument.setValue( instrument );
	}

	/**
	 * See {@link InstrumentConvention#getBusinessCalendar()} for a description, please.
	 */
	public BusinessCalendar getBusinessCalendar() {
		return businessCalendar;
	}
	/**
	 * See {@link InstrumentConvention#setBusinessCalendar(BusinessCalendar)} for a description, please.
	 */
	public void setBusinessCalendar( BusinessCalendar businessCalendar ) {
		this.businessCalendar = businessCalendar;
	}

	/**
	 * See {@link InstrumentConvention#getRoundingType()} for a description, please.
	 */
	public Integer getRoundingType() {
		return roundingType;
	}

	/**
	 * See {@link InstrumentConvention#setRoundingType(Integer)} for a description, please.
	 */
	public void setRoundingType( Integer roundingType ) {
		this.roundingType = roundingType;
	}

	/**
	 * See {@link InstrumentConvention#getTickValue()}  for a description, please.
	 */
	public Double getTickValue() {
		return tickValue;
	}

	/**
	 * See {@link InstrumentConvention#setTickValue(Double)} for a description, please.
	 */
	public void setTickValue(Double tickValue) {
		this.tickValue = tickValue;
	}

	/**
	 * See {@link InstrumentConvention#round(double)} for a description, please.
	 */
	public double round( double aValue ) {
		// Needs an instrument whenever either the tick or the rounding type is unset, because the
		// fallback reads from it.
		return MathUtil.round( aValue, tickValue(), roundingType() );
	}

	// Falls back to the instrument's tick value when none is set here.
	private double tickValue() {
		return getTickValue() == null ?
		(getInstrument()).getTickValue()
		: getTickValue().doubleValue();
	}

	// Falls back to the instrument's rounding type when none is set here.
	private int roundingType() {
		return getRoundingType() == null ?
		(getInstrument()).getRoundingType()
		: getRoundingType().intValue();
	}

	public DecimalFormat getDecimalFormat( Object obj ) {
		if ( obj instanceof String )			return getDecimalFormat( (String) obj );
		if ( obj instanceof DecimalFormat )	return getDecimalFormat( (DecimalFormat) obj );
		return getDecimalFormat( (String)null );
	}

	public DecimalFormat getDecimalFormat( String	pattern ) {
		if ( pattern == null ) 	pattern = "0.00#";
		DecimalFormat df = new DecimalFormat( pattern );
		df = getDecimalFormat( df );
		return df;
	}

	public DecimalFormat getDecimalFormat( DecimalFormat df ) {
		if ( df == null )		df = new DecimalFormat("0.00#");
		// Same rule as InstrumentC precision, but recomputed on every call from the effective
		// tick, e.g. tick 0.01 gives -2 and tick 0.005 gives -3, shown as 2 and 3 decimals.
		int digits = -BigDecimal.valueOf(tickValue()).stripTrailingZeros().scale();
		if ( digits < 0 ) {
			df.setMinimumFractionDigits(-digits);
			df.setMaximumFractionDigits(-digits);
		} else if ( digits >= 0 ) {
			// A tick of 1 or larger shows no decimals.
			df.setMinimumFractionDigits(0);
			df.setMaximumFractionDigits(0);
		}
		return df;
	}
}
