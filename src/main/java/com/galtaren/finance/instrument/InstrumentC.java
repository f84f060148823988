package com.galtaren.finance.instrument;

import com.galtaren.finance.businessCalendar.BusinessCalendar;
import com.galtaren.finance.priceable.PricingSpecification;
import com.galtaren.finance.priceable.PricingSpecificationFactory;
import com.galtaren.finance.pricing.PricingClassification;
import com.galtaren.finance.pricing.PricingDataMap;
import com.galtaren.finance.pricing.PricingModel;
import com.galtaren.math.MathUtil;
import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.NamedEntityC;
import com.galtaren.spaces.serialize.ClassSerializer;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * See {@link Instrument} for a description, please.
 */
@ClassSerializer(name="instr")
public class InstrumentC extends NamedEntityC implements Instrument {

	private ValueHolderInterface instrumentClassification;
	private PricingSpecification pricingSpecification;
	private int roundingType;
	private double tickValue;
	private BusinessCalendar businessCalendar;

	private transient Integer precision = null;

	/**
	 * Construction and Initialization.
	 */
	public InstrumentC() {
		super();
		pricingSpecification = PricingSpecificationFactory.newPricingSpecification();
		instrumentClassification = new ValueHolder();
		// The default rounding type is 4, taken as a code defined in MathUtil.
		roundingType = 4;
		// The default tick of 1.0 gives precision 0.
		tickValue = 1.0;
	}

	/**
	 * See {@link NamedEntity#resetTransients()} for a description, please.
	 */
	@Override
	public void resetTransients() {
		super.resetTransients(); 
		// Precision is the number of decimals the tick needs, e.g. tick 0.0001 gives 4 and
		// tick 0.005 gives 3.
		int _precision = BigDecimal.valueOf(getTickValue()).stripTrailingZeros().scale();
		// Ticks of 1 or more give precision 0.
		precision = _precision > 0 ? _precision : 0;
		// The business calendar is reset too, because it holds transient state.
		if ( businessCalendar != null )	businessCalendar.resetTransients();
	}


	/**
	 * See {@link Instrument#getInstrumentClassification()} for a description, please.
	 */
	public InstrumentClassification getInstrumentClassification() {
		return (InstrumentClassification) instrumentClassification.getValue();
	}

	/**
	 * See {@link Priceable#getPricingClassification()} for a description, please.
	 */
	public PricingClassification getPricingClassification() {
		return getPricingSpecification().getPricingClassification();
	}

	/**
	 * See {@link Priceable#getPricingDataMap()} for a description, please.
	 */
	public PricingDataMap getPricingDataMap() {
		return getPricingSpecification().getPricingDataMap();
	}

	/**
	 * See {@link Priceable#getPricingModel()} for a description, please.
	 */
	public PricingModel getPricingModel() {
		return getPricingSpecification().getPricingModel();
	}

	/**
	 * Retrieve the pricing specification reference.
	 */
	protected PricingSpecification getPricingSpecification() {
		return pricingSpecification;
	}

	/**
	 * See {@link Instrument#setInstrumentClassification(InstrumentClassification)} for a description, please.
	 */
	public void setInstrumentClassification(InstrumentClassification aClassification) {
		instrumentClassification.setValue(aClassification);
	}

	/**
	 * See {@link Priceable#setPricingClassification(PricingClassification)} for a description, please.
	 */
	public void setPricingClassification(PricingClassification classification) {
		getPricingSpecification().setPricingClassification(classification);
	}

	/**
	 * See {@link Priceable#setPricingDataMap(PricingDataMap)} for a description, please.
	 */
	public void setPricingDataMap(PricingDataMap pricingDataMap) {
		getPricingSpecification().setPricingDataMap(pricingDataMap);
	}

	/**
	 * See {@link Priceable#setPricingModel(PricingModel)} for a description, please.
	 */
	public void setPricingModel(PricingModel pricingModel) {
		getPricingSpecification().setPricingModel(pricingModel);
	}

	@Override
    protected boolean supportsCustomFieldFeature() {
		return true;
	}

	@Override
    public CustomField newCustomField(String aKey, Object aValue) {
		return InstrumentFactory.newInstrumentCustomField(aKey, aValue);
	}

	/**
	 * See {@link Instrument#getRoundingType()}
	 * for a description, please.
	 */
	public int getRoundingType() { return roundingType; }

	/**
	 * See {@link Instrument#setRoundingType(int)}
	 * for a description, please.
	 */
	public void setRoundingType(int type) { roundingType = type;}

	/**
	 * See {@link Instrument#getTickValue()}
	 * for a description, please.
	 */
	public double getTickValue() { return tickValue; }

	/**
	 * See {@link Instrument#setTickValue(double)}
	 * for a description, please.
	 */
	public void setTickValue(double dbl) { tickValue = dbl; }
	/**
	 * See {@link Instrument#getBusinessCalendar()}
	 * for a description, please.
	 */
	public BusinessCalendar getBusinessCalendar (){ return businessCalendar; }
	
	/**
	 * See {@link Instrument#setBusinessCalendar(BusinessCalendar)}
	 * for a description, please.
	 */
	public void setBusinessCalendar (BusinessCalendar cal) { businessCalendar=cal; }
	
	/**
	 * See {@link Instrument#round(double)}
	 * for a description, please.
	 */
	public double round(double value) {
		return MathUtil.round(value, getTickValue(), getRoundingType() );
	}


	/**
	 * Helper function to determine number of digits on right side of
	 * decimal from the tick value, and then format correspondingly.
	 * Delegates to appropriate signatures and return decimal
	 * formatted value.
	 */
	public DecimalFormat getDecimalFormat( Object obj ) {
		if ( obj instanceof String )			return getDecimalFormat( (String) obj );
		if ( obj instanceof DecimalFormat )	return getDecimalFormat( (DecimalFormat) obj );
		return getDecimalFormat( (String)null );
	}

	public int getPrecision() {
		if ( null == precision ) {
			// Computed lazily with the same rule as resetTransients and then cached, so a later
			// setTickValue does not change it until resetTransients runs.
			int _precision = BigDecimal.valueOf(getTickValue()).stripTrailingZeros().scale();
			precision = _precision > 0 ? _precision : 0;
		}
		return precision;
	}

	/**
	 * Helper function to determine number of digits on right side of
	 * decimal from the tick value, and then format correspondingly.
	 */
	public DecimalFormat getDecimalFormat( String	pattern ) {
		// A null pattern falls back to "0.00#", whose fraction digits are then replaced by the
		// precision anyway.
		if ( pattern == null ) 	pattern = "0.00#";
		DecimalFormat df = new DecimalFormat( pattern );
		df = getDecimalFormat( df );
		return df;
	}
	/**
	 * Helper function to determine number of digits on right side of
	 * decimal from the tick value, and then format correspondingly.
	 */
	public DecimalFormat getDecimalFormat( DecimalFormat format ) {
		if ( format == null )		format = new DecimalFormat("0.00#");
		int digits = getPrecision();
		// Minimum and maximum fraction digits are both set to the precision, so every value shows
		// exactly that many decimals.
		format.setMinimumFractionDigits(digits);
		format.setMaximumFractionDigits(digits);	
		return format;
	}
}
