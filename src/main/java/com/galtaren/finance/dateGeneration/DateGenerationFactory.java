/*
 * Builds date-generation objects. Each public static newX method forwards to a protected _newX
 * method on the static current instance, which creates the concrete class and applies the
 * arguments through setters. Because current is protected and the builders can be overridden, a
 * subclass installed as current changes what gets built. The class also reads the holiday cache
 * year range from finance configuration. When the class loads, it builds the shared IMM_QTR_RULE
 * from that range.
 */
package com.galtaren.finance.dateGeneration;

import com.galtaren.finance.config.FinanceConfigurationFactory;
import com.galtaren.time.DatePeriod;
import com.galtaren.time.IdcDate;
import com.galtaren.util.Factory;

import java.util.ArrayList;
import java.util.List;

public class DateGenerationFactory extends Factory {

    /**
     * Must stay above the static block: static initializers run in text order, and the block
     * reaches current through newSimpleIntervalYearRule, which would throw NullPointerException on
     * a null current.
     */
    protected static DateGenerationFactory current = new DateGenerationFactory();
    
    /**
     * Stays null if building the rule in the static block throws a DateGenerationException.
     */
    public static WeekDayInMonthDateRule IMM_QTR_RULE;

    static {
        
        // Month list for the rule, holding Integer objects for 3, 6, 9 and 12.
        ArrayList aList = new ArrayList(4);

        aList.add(new Integer(3));
        aList.add(new Integer(6));
        aList.add(new Integer(9));
        aList.add(new Integer(12));

        try {

            // The year rule spans the default holiday cache years with isEvery true; this reads
            // finance configuration during class loading.
            SimpleIntervalYearRule yiRule = newSimpleIntervalYearRule(getDefaultHolidayCacheBeginYear(), getDefaultHolidayCacheEndYear(), true);
            
            // Passes 15 as the day in month and 2 as the day of week straight to the rule's
            // setters, and marks the rule shared.
            IMM_QTR_RULE = newWeekDayInMonthDateRule(aList, 15, yiRule, 2, true);

        } catch (DateGenerationException e) {
        }    
    }

    /**
     * Returns a rule with neither a calendar nor a wrapped rule; the wrapped rule must be set
     * before any date is computed.
     */
    protected BusinessCalendarDateRule _newBusinessCalendarDateRule() {
        return new BusinessCalendarDateRuleC();
    }


    protected BusinessCalendarExDividendDateCalculator _newBusinessCalendarExDividendDateCalculator() {
        return new BusinessCalendarExDividendDateCalculatorC();
    }


    protected ExDividendDateCalculatorNone _newExDividendDateCalculatorNone() {
        return new ExDividendDateCalculatorNoneC();
    }

    protected BusinessCalendarSettlementDateRule _newBusinessCalendarSettlementDateRule() {
        // The new rule already holds a default calendar created in its constructor.
        return new BusinessCalendarSettlementDateRuleC();
    }

    /**
     * The setters run in order; if one throws, the exception propagates and the partly built rule
     * is dropped.
     */
    protected DayInMonthDateRule _newDayInMonthDateRule(List aList, int dayInMonth, SimpleIntervalYearRule yearIntervalRule, boolean isShared) throws InvalidDayOfMonthException, InvalidMonthOfYearException {
        DayInMonthDateRule rule = new DayInMonthDateRuleC(isShared);
        rule.setMonths(aList);
        rule.setDayInMonth(dayInMonth);
        rule.setYearRule(yearIntervalRule);
        return rule;
    }


    protected RollConvention _newFollowingRollConvention() {
        return new RollConventionFollowingC();
    }
    
    protected Holiday _newHoliday(IdcDate aDate, HolidayDateRule aHolidayRule, HolidayDateRuleCalendar aHolidayCalendar) {
        Holiday holiday = new HolidayC();
        holiday.setDate(aDate);
        holiday.setDateRule(aHolidayRule);
        holiday.setHolidayCalendar(aHolidayCalendar);
        return holiday;
    }


    protected HolidayCalendarCollection _newHolidayCalendarCollection() {
        return new HolidayCalendarCollectionC();
    }


    protected HolidayDateRule _newHolidayDateRule(ExplicitDateRule dateRule) {
        HolidayDateRule holidayDateRule = new HolidayDateRuleC();
        holidayDateRule.setUnderlyingDateRule(dateRule);
        return holidayDateRule;
    }


    protected HolidayDateRuleCalendar _newHolidayDateRuleCalendar() {
        // The cache years are set through the concrete HolidayDateRuleCalendarC type, so every
        // calendar built here gets the default begin and end years.
        HolidayDateRuleCalendar holidayDateRuleCalendar = new HolidayDateRuleCalendarC();

        ((HolidayDateRuleCalendarC) holidayDateRuleCalendar).setHolidayCacheBeginYear(getDefaultHolidayCacheBeginYear());
        ((HolidayDateRuleCalendarC) holidayDateRuleCalendar).setHolidayCacheEndYear(getDefaultHolidayCacheEndYear());
        
        return holidayDateRuleCalendar;
    }


    protected HolidayDateRuleCalendar _newHolidayDateRuleCalendar(List nonBusinessDays) throws InvalidDayOfWeekException {
        // Starts from the no-argument builder so the cache years are set too; an override of that
        // builder must still return a HolidayDateRuleCalendarC, or the cast below throws
        // ClassCastException.
        HolidayDateRuleCalendar holidayDateRuleCalendar = _newHolidayDateRuleCalendar();

        ((HolidayDateRuleCalendarC) holidayDateRuleCalendar).setNonBusinessDaysOfWeek(nonBusinessDays);
        
        return holidayDateRuleCalendar;
    }


    protected RollConvention _newModifiedFollowingRollConvention() {
        return new RollConventionModifiedFollowingC();
    }


    protected RollConvention _newModifiedPrecedingRollConvention() {
        return new RollConventionModifiedPrecedingC();
    }


    protected MoveableFeast _newMoveableFeast(List aList) {
        MoveableFeast deliverableFeast = new MoveableFeastC();
        deliverableFeast.setDates(aList);
        return deliverableFeast;
    }


    /**
     * offsetDays becomes the rule's roll value.
     */
    protected MoveableFeastDateRule _newMoveableFeastDateRule(int offsetDays, MoveableFeast deliverableFeast, SimpleIntervalYearRule yearRule, boolean isShared) {
        MoveableFeastDateRule rule = new MoveableFeastDateRuleC(isShared);
        rule.setRoll(offsetDays);
        rule.setMoveableFeast(deliverableFeast);
        rule.setYearRule(yearRule);
        return rule;
    }


    protected RollConvention _newNoChangeRollConvention() {
        return new RollConventionNoChangeC();
    }


    protected PeriodicDateRule _newPeriodicDateRule(DatePeriod aPeriod) {
        PeriodicDateRule rule = new PeriodicDateRuleC();
        rule.setDatePeriod(aPeriod);
        return rule;
    }


    protected RollConvention _newPrecedingRollConvention() {
        return new RollConventionPrecedingC();
    }


    /**
     * isEvery is passed as the flag for setYearIntervalBetweenStartAndEndYearInclusive.
     */
    protected SimpleIntervalYearRule _newSimpleIntervalYearRule(int startYear, int endYear, boolean isEvery) {
        SimpleIntervalYearRule rule = new SimpleIntervalYearRuleC();
        rule.setYearRange(startYear, endYear);
        rule.setYearIntervalBetweenStartAndEndYearInclusive(isEvery);
        return rule;
    }


    /**
     * Same wiring as _newDayInMonthDateRule plus setDayOfWeek, which can also throw
     * InvalidDayOfWeekException.
     */
    protected WeekDayInMonthDateRule _newWeekDayInMonthDateRule(List aList, int dayInMonth, SimpleIntervalYearRule yearIntervalRule, int dayOfWeek, boolean isShared) throws InvalidDayOfMonthException, InvalidDayOfWeekException, InvalidMonthOfYearException {
        WeekDayInMonthDateRule rule = new WeekDayInMonthDateRuleC(isShared);
        rule.setMonths(aList);
        rule.setDayInMonth(dayInMonth);
        rule.setYearRule(yearIntervalRule);
        rule.setDayOfWeek(dayOfWeek);
        return rule;
    }
    
    // get Default Holiday Cache Begin Year
    public static int getDefaultHolidayCacheBeginYear() {
        // Read from configuration on every call; nothing is cached here.
        return FinanceConfigurationFactory.getFinanceMBean().getDateGenerationHolidayCacheBeginYear();
    }

    // get Default Holiday Cache End Year
    public static int getDefaultHolidayCacheEndYear() {
        final int begin = getDefaultHolidayCacheBeginYear();
        int yrInt = FinanceConfigurationFactory.getFinanceMBean().getDateGenerationHolidayCacheEndYear();
        // An end year below the begin year is replaced by begin + 50; e.g. begin Y with a
        // configured end of 0 gives Y + 50, while an end equal to begin is kept.
        return yrInt < begin ? begin + 50 : yrInt;
    }

    // public methods
    public static BusinessCalendarDateRule newBusinessCalendarDateRule() {
        // Like every public builder below, this only forwards to current, so an override of the
        // matching protected method changes what is returned.
        return current._newBusinessCalendarDateRule();
    }


    public static BusinessCalendarExDividendDateCalculator newBusinessCalendarExDividendDateCalculator() {
        return current._newBusinessCalendarExDividendDateCalculator();
    }


    public static ExDividendDateCalculatorNone newExDividendDateCalculatorNone() {
        return current._newExDividendDateCalculatorNone();
    }


    public static BusinessCalendarSettlementDateRule newBusinessCalendarSettlementDateRule() {
        return current._newBusinessCalendarSettlementDateRule();
    }


    public static DayInMonthDateRule newDayInMonthDateRule(List months, int dayInMonth, SimpleIntervalYearRule yearIntervalRule, boolean isShared) throws InvalidDayOfMonthException, InvalidMonthOfYearException {
        return current._newDayInMonthDateRule(months, dayInMonth, yearIntervalRule, isShared);
    }


    public static RollConvention newFollowingRollConvention() {
        return current._newFollowingRollConvention();
    }
    
    public static Holiday newHoliday(IdcDate aDate, HolidayDateRule aHolidayRule, HolidayDateRuleCalendar aHolidayCalendar) {
        return current._newHoliday(aDate, aHolidayRule, aHolidayCalendar);
    }


    public static HolidayCalendarCollection newHolidayCalendarCollection() {
        return current._newHolidayCalendarCollection();
    }


    public static HolidayDateRule newHolidayDateRule(ExplicitDateRule dateRule) {
        return current._newHolidayDateRule(dateRule);
    }


    public static HolidayDateRuleCalendar newHolidayDateRuleCalendar() {
        return current._newHolidayDateRuleCalendar();
    }


    /**
     * InvalidDayOfWeekException from setNonBusinessDaysOfWeek propagates to the caller.
     */
    public static HolidayDateRuleCalendar newHolidayDateRuleCalendar(List nonBusinessDays) throws InvalidDayOfWeekException {
        return current._newHolidayDateRuleCalendar(nonBusinessDays);
    }


    public static RollConvention newModifiedFollowingRollConvention() {
        return current._newModifiedFollowingRollConvention();
    }


    public static RollConvention newModifiedPrecedingRollConvention() {
        return current._newModifiedPrecedingRollConvention();
    }


    public static MoveableFeast newMoveableFeast(List dates) {
        return current._newMoveableFeast(dates);
    }


    public static MoveableFeastDateRule newMoveableFeastDateRule(int offsetDays, MoveableFeast deliverableFeast, SimpleIntervalYearRule yearIntervalRule, boolean isShared) {
        return current._newMoveableFeastDateRule(offsetDays, deliverableFeast, yearIntervalRule, isShared);
    }


    public static RollConvention newNoChangeRollConvention() {
        return current._newNoChangeRollConvention();
    }


    public static PeriodicDateRule newPeriodicDateRule(DatePeriod aDatePeriod) {
        return current._newPeriodicDateRule(aDatePeriod);
    }


    public static RollConvention newPrecedingRollConvention() {
        return current._newPrecedingRollConvention();
    }


    public static SimpleIntervalYearRule newSimpleIntervalYearRule(int startYear, int endYear, boolean isEvery) {
        return current._newSimpleIntervalYearRule(startYear, endYear, isEvery);
    }


    public static WeekDayInMonthDateRule newWeekDayInMonthDateRule(List months, int dayInMonth, SimpleIntervalYearRule yearIntervalRule, int dayOfWeek, boolean isShared) throws InvalidDayOfMonthException, InvalidDayOfWeekException, InvalidMonthOfYearException {
        return current._newWeekDayInMonthDateRule(months, dayInMonth, yearIntervalRule, dayOfWeek, isShared);
    }
}
