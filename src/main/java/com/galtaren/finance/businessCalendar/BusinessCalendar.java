/*
 * Contract for a persistent business calendar that combines holiday calendars, a roll convention
 * and a lag to step, roll and offset dates by business days. BusinessCalendarC implements it with
 * at most three holiday calendars, and BusinessCalendarFactory builds instances with a zero lag of
 * business type.
 */
package com.galtaren.finance.businessCalendar;

import com.galtaren.finance.dateGeneration.HolidayCalendarCollection;
import com.galtaren.finance.dateGeneration.RollConvention;
import com.galtaren.persistence.Dependent;
import com.galtaren.time.IdcDate;

import java.util.Collection;

public abstract interface BusinessCalendar extends Dependent {

  /**
   * Lag type values; BusinessCalendarC counts the lag in calendar days only for LAG_TYPE_CALENDAR
   * and treats any other value as business days.
   */
  public static final int LAG_TYPE_BUSINESS = 0;
  public static final int LAG_TYPE_CALENDAR = 1;
  
	public IdcDate addBusinessDaysTo(int aNumber, IdcDate aDate);
	public IdcDate addBusinessDays(int aNumber, IdcDate aDate);
	public IdcDate businessDateAfter(IdcDate aDate);
	public IdcDate businessDateBefore(IdcDate aDate);

	public IdcDate addLagTo(IdcDate aDate);
	/**
	 * When rollDateBeforeAddingLag is true the start date is first rolled to a business date.
	 */
	public IdcDate addLagTo(IdcDate aDate, boolean rollDateBeforeAddingLag);
	public IdcDate addLagTo(int lag, IdcDate aDate, boolean rollDateBeforeAddingLag);
    
	public IdcDate businessDateFor(IdcDate aDate);
        
        public IdcDate getBusinessDate(IdcDate date);
        public IdcDate getNextBusinessDate(IdcDate date);
        public IdcDate getPrevBusinessDate(IdcDate date);
    
        public Object clone();
        
        public HolidayCalendarCollection getHolidayCalendarCollection();
	public Collection getHolidayCalendars();

	public int getLag();
	public void setLag(int aNumber);
	public int getLagType();
	public void setLagType(int aType);
	public RollConvention getRollConvention();
	public void setRollConvention(RollConvention aConvention);

	public void setHolidayCalendars(Collection aList);
	public boolean isBusinessDate(IdcDate aDate);
	public IdcDate paymentDateFor(IdcDate aDate);
	public IdcDate quoteDateFor(IdcDate aDate);
	public IdcDate settlementDateFor(IdcDate aDate);
	public IdcDate subtractBusinessDays(int aNumber, IdcDate aDate);
	public IdcDate subtractLagFrom(IdcDate aDate);


}
