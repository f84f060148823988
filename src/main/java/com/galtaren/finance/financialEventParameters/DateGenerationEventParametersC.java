package com.galtaren.finance.financialEventParameters;

import com.galtaren.finance.businessCalendar.BusinessCalendar;
import com.galtaren.finance.businessCalendar.BusinessCalendarFactory;
import com.galtaren.finance.dateGeneration.DateRule;
import com.galtaren.finance.financialEvent.FinancialEvent;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Financial event parameters for specifying periods using date generation rules.
 *
 * @see FinancialEventParameters
 */

public abstract class DateGenerationEventParametersC extends FinancialEventParametersC implements DateGenerationEventParameters {
	/**
	 * The rule sits in a persistence value holder, so it can be loaded lazily; the holder itself
	 * is never null.
	 */
	private ValueHolderInterface dateRule = new ValueHolder();
	private char dateGenerationDirection;
	/**
	 * Both stubs start short, so the long-stub branches of the builder only run after an explicit
	 * setter call.
	 */
	private char beginStubLength = STUB_LENGTH_SHORT;
	private char endStubLength = STUB_LENGTH_SHORT;
	private BusinessCalendar businessCalendar;
	private boolean adjustPeriodDates;
/**
 * DateGenerationEventParametersC constructor.
 */
public DateGenerationEventParametersC() {
	// LOCATION_BEGIN is 'B', the same char as DATE_GENERATION_BACKWARD, so new parameters generate
	// backward by default.
	dateGenerationDirection = LOCATION_BEGIN;
	adjustPeriodDates = true;
	// A calendar is always created, so with adjustPeriodDates true the builder has a calendar
	// unless setBusinessCalendar(null) is called.
	businessCalendar = BusinessCalendarFactory.newBusinessCalendar();
}

	/**
	 * Returns a <code>BusinessCalendar</code> used for date generation. <br/><br/>
	 * 
	 * This field is currently used as a hint, although the <code>DateRule</code> itself 
	 * may be a <code>BusinessCalendarDateRule</code>.
	 *
	 * @return the <code>BusinessCalendar</code> used for date generation.
	 */
	public BusinessCalendar getBusinessCalendar() {
		return businessCalendar;	
	}
	/**
	 * Returns the date generation direction.
	 * The direction is a char indicating the direction of the date generation
	 * relative to the period.  These are either generated forward (<code>DATE_GENERATION_FORWARD</code>)
	 * or backward (<code>DATE_GENERATION_BACKWARD</code>), which is the default.
	 *  
	 * @return the <code>dateGenerationDirection</code>
	 */
	public char getDateGenerationDirection() {
		return dateGenerationDirection;
	}
	/**
	 * Returns the <code>DateRule</code> for date generation.
	 * <br/><br/> 
	 * This property indicates the date generation rule used to generate
	 * dates between a period's begin and end date.
	 * 
	 * @return the <code>dateRule</code>.
	 */
	public DateRule getDateRule() {
		// This returns null when no rule is set, and the builder then falls back to the dates it
		// was given.
		return (DateRule)dateRule.getValue();
	}
	
	/**
	 * Returns the begin stub length.
	 * <br/><br/> 
	 * This property indicates the beginning stub length used by date generation.
	 * 
	 * @return the <code>beginStubLength</code>.
	 */
	public char getBeginStubLength(){
		return beginStubLength;
	}
	/**
	 * Returns the end stub length.
	 * <br/><br/> 
	 * This property indicates the ending stub length used by date generation.
	 * 
	 * @return the <code>endStubLength</code>.
	 */
	public char getEndStubLength(){
		return endStubLength;
	}
	/**
	 * Sets the BusinessCalendar used to generate dates.
	 * 
	 * @see BusinessCalendar
	 *
	 * @param aBusinessCalendar the business calendar to set
	 */  
	public void setBusinessCalendar(BusinessCalendar aBusinessCalendar) {
		businessCalendar = aBusinessCalendar;
	}
	/**
	 * Sets the 	<code>dateGenerationDirection</code> property used to determine the direction for date generation.
	 *
 	 * @param aDateGenerationDirection char DATE_GENERATION_FORWARD or DATE_GENERATION_BACKWARD
 	 *
	 */
	public void setDateGenerationDirection(char aDateGenerationDirection) {
		dateGenerationDirection = aDateGenerationDirection;
	}
	/**
	 * Sets the <code>DateRule</code> used to generate dates.
	 * 
	 * @see DateRule
	 * 
 	 * @param aDateRule DateRule
	 * 
	 */
	public void setDateRule(DateRule aDateRule) {
		dateRule.setValue(aDateRule);
	}
	/**
	 * Sets the begin stub length for date generation.
	 * <br/><br/>
	 * @param aStubLength	begin stub length
	 */
	public void setBeginStubLength(char aStubLength){
		beginStubLength = aStubLength;
	}
	/**
	 * Sets the end stub length for date generation.
	 * <br/><br/>
	 * @param aStubLength	end stub length
	 */
	public void setEndStubLength(char aStubLength){
		endStubLength = aStubLength;
	}
	/**
	 * Returns whether the period dates should be adjusted to business dates. By default, this value is
	 * true.  This value will cause the begin and end dates of the period to be adjusted to business dates
	 * by the business calendar.  This can be set to false if it is to be performed manually after
	 * the periods are generated. <br/><br/>
	 * 
	 * @return boolean indicating whether the dates are adjusted for business day calendars.
	 */
	public boolean isAdjustPeriodDates() {
		return adjustPeriodDates;
	}
	/**
	 * Sets whether the period dates should be adjusted to business dates. By default, this value is
	 * true.  This value will cause the begin and end dates of the period to be adjusted to business dates
	 * by the business calendar.  This can be set to false if it is to be performed manually after
	 * the periods are generated. <br/><br/>
	 * 
	 */
	public void setAdjustPeriodDates(boolean bool) {
		adjustPeriodDates = bool;
	}
	/**
	 * Sets the generated date generation event's default values for the containingInstrument,
	 * and classification.
	 * @param e event to set values for
	 */
	public void setFinancialEventValues(FinancialEvent e) {
		// This only delegates to the parent; the date-specific adjustments are done by the
		// builder.
		super.setFinancialEventValues(e);
	}
}
