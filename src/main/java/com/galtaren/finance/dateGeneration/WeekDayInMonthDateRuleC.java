package com.galtaren.finance.dateGeneration;

import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;

public class WeekDayInMonthDateRuleC extends DayInMonthDateRuleC implements com.galtaren.finance.dateGeneration.WeekDayInMonthDateRule {


    private int dayOfWeek;
public WeekDayInMonthDateRuleC() { super(); }
public WeekDayInMonthDateRuleC(boolean aBoolean) { super(aBoolean); }
/**
 * Moves the date forward to the next occurrence of this rule's day of week, or keeps it if it already falls on that day.
 */
private IdcDate advanceToDayOfWeek(IdcDate date) {

    int offset = dayOfWeek - date.dayOfWeek();

    if (offset < 0) offset += 7;

    return date.addDays(offset);
}
public IdcDate dateAfter(IdcDate aDate) throws DateSequenceGenerationException {

    IdcDate dt=null,tempDt;


    try {
        dt = aDate;

        int year = dt.year();
        int month = dt.month();

        if(isValidMonth(month)){

            // Only tries this month when aDate is on or after the rule's day; otherwise the parent
            // finds the next date.
            if (dt.dayOfMonth() >= daySpecifiedByDateRule(dt)){

               tempDt = advanceToDayOfWeek(DateTimeFactory.newDate(month, daySpecifiedByDateRule(dt), thisYearOrNextValidYear(year)));

               // Only a date strictly after aDate is accepted; otherwise control falls through to
               // the parent.
               if (dt.isEarlierThan(tempDt)){
                   return tempDt;
               }
            }
        }

        return advanceToDayOfWeek(super.dateAfter(aDate));

    }catch (DateGenerationException  e){
        throw new DateSequenceGenerationException (e);
    }
}
public IdcDate dateBefore(IdcDate aDate) throws DateSequenceGenerationException {

    // The result is moved forward to the weekday; if that reaches aDate, the parent's previous date is used.
    IdcDate parentDt = super.dateBefore(aDate);
    IdcDate dt = advanceToDayOfWeek (parentDt);
    if (!dt.isEarlierThan(aDate)) dt = advanceToDayOfWeek (super.dateBefore(parentDt));
    return dt;
}
public int getDayOfWeek() { return dayOfWeek; }
public boolean isSatisfiedByDate(IdcDate aDate) {

    IdcDate first,last;

    // A window of 7 days each side holds at most one match, which is then checked for membership.
    first = DateTimeFactory.newDate(aDate.asDays()-7);
    last = DateTimeFactory.newDate(aDate.asDays()+7);

    return (exclusiveDatesBetween(first,last).contains(aDate));
}
public void setDayOfWeek(int day) throws InvalidDayOfWeekException {

    // Accepts only 0 to 6 and refreshes dependents on success.
    if((day < 0) | (day > 6)) throw new InvalidDayOfWeekException(day);
    dayOfWeek = day;
    updateDependencies();
}
}
