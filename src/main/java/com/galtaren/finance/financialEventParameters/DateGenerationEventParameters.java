package com.galtaren.finance.financialEventParameters;

import com.galtaren.finance.businessCalendar.BusinessCalendar;
import com.galtaren.finance.dateGeneration.DateRule;

/**
 * Financial event parameters for specifying periods using date generation rules.
 *
 */
public interface DateGenerationEventParameters extends FinancialEventParameters  {
	
	/**
	 * Returns a <code>BusinessCalendar</code> used for date generation. <br/><br/>
	 * 
	 * This field is currently used as a hint, although the <code>DateRule</code> itself 
	 * may be a <code>BusinessCalendarDateRule</code>.
	 *
	 * @return the <code>BusinessCalendar</code> used for date generation.
	 */
	BusinessCalendar getBusinessCalendar();

	/**
	 * Returns the date generation direction.
	 * The direction is a char indicating the direction of the date generation
	 * relative to the period.  These are either generated forward (<code>DATE_GENERATION_FORWARD</code>)
	 * or backward (<code>DATE_GENERATION_BACKWARD</code>).
	 *  
	 * @return the <code>dateGenerationDirection</code>
	 */
	char getDateGenerationDirection();

	/**
	 * Returns the <code>DateRule</code> for date generation.
	 * <br/><br/> 
	 * This property indicates the date generation rule used to generate
	 * dates between a period's begin and end date.
	 * 
	 * @return the <code>dateRule</code>.
	 */
	DateRule getDateRule();

	/**
	 * Returns the begin stub length.
	 * <br/><br/> 
	 * This property indicates the beginning stub length used by date generation.
	 * 
	 * @return the <code>beginStubLength</code>.
	 */
	char getBeginStubLength();
	
	/**
	 * Returns the end stub length.
	 * <br/><br/> 
	 * This property indicates the ending stub length used by date generation.
	 * 
	 * @return the <code>endStubLength</code>.
	 */
	char getEndStubLength();	
	/**
	 * Sets the <code>BusinessCalendar</code> used to generate dates.
	 * 
	 * @see BusinessCalendar
	 *
	 * @param newValue BusinessCalendar
 	 * 
	 */
	void setBusinessCalendar(BusinessCalendar newValue);

	/**
	 * Sets the 	<code>dateGenerationDirection</code> property.
	 * <br/><br/> 
	 *  <code>DateGenerationEventParameters.DATE_GENERATION_FORWARD</code>
	 *  <code>DateGenerationEventParameters.DATE_GENERATION_BACKWARD</code>
 	 * 
 	 * @param newValue char The newValue to set.

	 */
	void setDateGenerationDirection(char newValue);

	/**
	 * Sets the <code>DateRule</code> used to generate dates.
	 * 
	 * @see DateRule
	 * 
 	 * @param newValue DateRule
	 * 
	 */
	void setDateRule(DateRule newValue);
	/**
	 * Sets the begin stub length for date generation.
	 * <br/><br/>
	 * @param newValue	begin stub length
	 */
	void setBeginStubLength(char newValue);
	/**
	 * Sets the end stub length for date generation.
	 * <br/><br/>
	 * @param newValue	end stub length
	 */
	void setEndStubLength(char newValue);
	/**
	 * Returns a boolean indicating whether period dates should be adjusted to business dates.
	 * <br/><br/>
	 * 
	 * @return boolean
	 */
	boolean isAdjustPeriodDates();
	/**
	 * Sets whether period dates should be adjusted to business dates.
	 * <br/><br/>
	 * 
	 * @param b
	 */
	void setAdjustPeriodDates(boolean b);
}
