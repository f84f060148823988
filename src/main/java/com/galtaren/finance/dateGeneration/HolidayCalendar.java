/*
 * Declares a named persistent calendar of holidays and weekly non-business days. It answers
 * whether a date is a business day or holiday, lists holiday and non-business dates in a range,
 * and steps to nearby business dates.
 */
package com.galtaren.finance.dateGeneration;

import com.galtaren.persistence.NamedEntity;
import com.galtaren.time.IdcDate;

import java.util.Collection;
import java.util.List;

public interface HolidayCalendar extends NamedEntity {
/**
 * @param date IdcDate
 * @return boolean
 */
boolean isBusinessDate(IdcDate date);
/**
 * @param date IdcDate
 * @return boolean
 */
boolean isHolidayDate(IdcDate date);
List getHolidayDates(IdcDate beginDate, IdcDate endDate);
List getNonBusinessDates(IdcDate beginDate, IdcDate endDate);
Collection getNonBusinessDaysOfWeek();
/**
 * @param nonBusinessDays Collection
 */
void setNonBusinessDaysOfWeek(Collection nonBusinessDays);
IdcDate getBusinessDate(IdcDate date);
IdcDate getNextBusinessDate(IdcDate date);
IdcDate getPrevBusinessDate(IdcDate date);
/**
 * Lets a single calendar be checked against either itself or a collection of calendars.
 */
boolean includes(HolidayCalendar hc);
}
