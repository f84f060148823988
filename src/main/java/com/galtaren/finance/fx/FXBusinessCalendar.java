/*
 * Extends a business calendar with no-lag holiday calendars, exposed as a raw collection, as a
 * HolidayCalendarCollection, and through one unnumbered slot plus slots numbered one to three.
 */
package com.galtaren.finance.fx;

import com.galtaren.finance.businessCalendar.BusinessCalendar;
import com.galtaren.finance.dateGeneration.HolidayCalendar;
import com.galtaren.finance.dateGeneration.HolidayCalendarCollection;

import java.util.Collection;

public interface FXBusinessCalendar extends BusinessCalendar {
	public Collection getNoLagHolidayCalendars();
	
	public void setNoLagHolidayCalendars(Collection calendars);
	public HolidayCalendarCollection getNoLagHolidayCalendarCollection();

	public HolidayCalendar getNoLagHolidayCalendar();

	public void setNoLagHolidayCalendar(HolidayCalendar aCalendar);

	/**
	 * Each numbered slot has its own getter and setter pair beside the unnumbered one.
	 */
	public HolidayCalendar getNoLagHolidayCalendar1();

	public void setNoLagHolidayCalendar1(HolidayCalendar aHoldayCalendar);

	public HolidayCalendar getNoLagHolidayCalendar2();

	public void setNoLagHolidayCalendar2(HolidayCalendar aCalendar);

	public HolidayCalendar getNoLagHolidayCalendar3();

	public void setNoLagHolidayCalendar3(HolidayCalendar aCalendar);
}
