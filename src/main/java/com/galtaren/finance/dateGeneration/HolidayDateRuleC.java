package com.galtaren.finance.dateGeneration;

import com.galtaren.persistence.Entity;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * A {@link HolidayDateRule} models a non-business date rule which utilizes rolling between days during
 * business weeks.  For example:
 *
 * Monday,    July 1st,  1995          Monday, June 28th, 1996
 * Tuesday,   July 2nd,  1995              [Sunday, June 28th, 1996]
 * Wednesday, July 3rd,  1995
 * Thursday,  July 4th,  1995            Sunday, July 4th,  1999
 * Friday,    July 5th,  1995       ==>  Monday, July 5th,  1999
 * [Saturday, July 7th,  1990]
 * Sunday,    July 8th,  1990
 *                                       Thursday, July 1st,  1999
 *                                       Friday, July 2nd,  1999
 * Monday, Sept 3rd, 1990                [Saturday, July 3rd, 1999]
 * Tuesday, Sept 4th, 1990               Monday, July 5th,  1999
 * Wednesday, Sept 5th, 1990
 * Thursday, Sept 6th, 1990
 * Friday, Sept 7th,  1990
 *
 *
 * HolidayDateRule takes an ExplicitDateRule function as an underlying rule.  For example,
 * {@link DayInMonthDateRule} which satisfies July 4 1995 (for example), can be mapped
 * such that:
 *
 * <pre>
 *      ((Sunday, July 4)   => (Monday, July 5th),
 *       (Monday, July 1)   => (Friday, July 2nd),
 *       (Saturday, July 4) => (Friday, July 2nd))
 * </pre>
 *
 * This class extends DateRuleC, and requires an underlying date function.
 * The underlying date function ensures that the calendar returns an "absolute" date. For example,
 * if the holiday is on Monday-Sunday, then we can use a WeekDayDateRule with a roll associated
 * with that rule.
 *
 * @see DayInMonthDateRule
 */
public class HolidayDateRuleC extends DateRuleC implements HolidayDateRule {
    /**
     * ZERO also serves as the list index for putting the start date first.
     */
    private static final int ZERO = 0;
    private static final int ONE = 1;
    private ValueHolderInterface underlyingDateRule;
    private ValueHolderInterface holidayCalendar;
    /**
     * Roll in days for each weekday index 0..6. Persisted, so any array set through setRollAmounts
     * must keep seven entries.
     */
    private int[] rollAmounts = new int[7];                 // rollAmounts
    /**
     * Target weekday for each weekday. It is transient and rebuilt as identity by the constructor,
     * so after loading it matches rollAmounts only where the roll is 0 or is set again.
     */
    private transient int[] dayOfWeekMapping = new int[7]; // mappings

    public HolidayDateRuleC() {
        super();
        this.underlyingDateRule = new ValueHolder();
        this.holidayCalendar = new ValueHolder();
        this.setShared(false);

        initializeDayOfWeekMapping();
    }

    /**
     * @parameter dayOfWeek java.lang.int
     * @parameter mappedDayOfWeek java.lang.int
     */
    private boolean circularDependency(int dayOfWeek, int mappedDayOfWeek) {
        // follow chain until 0, or cycle
        int currentRoll = rollAmounts[mappedDayOfWeek];
        boolean circularDependencyExists = false;
        int newDayOfWeek = mappedDayOfWeek;

        while (!circularDependencyExists && currentRoll != 0) {
            newDayOfWeek = computeRolledDayOfWeek(currentRoll, newDayOfWeek);
            if (newDayOfWeek == dayOfWeek) {
                circularDependencyExists = true;
            } else {
                currentRoll = rollAmounts[newDayOfWeek];
            }
        }
        return circularDependencyExists;
    }

    /**
     * Returns the new day of week which is rolled from the input dayOfWeek by the given amount
     *
     * @param roll int
     * @param dayOfWeek int
     * @return The absolute day of week after adding roll amount
     */
    private int computeRolledDayOfWeek(int roll, int dayOfWeek) {
        // kept within 0 ... 6, also for negative rolls
        return ((dayOfWeek + roll) % 7 + 7) % 7;
    }

    /**
     * Collects the observed (rolled) holidays around the given currentDate and returns currentDate.
     *
     * @param currentDate com.galtaren.time.IdcDate
     * @return com.galtaren.time.IdcDate
     * @exception com.galtaren.finance.dateGeneration.DateSequenceGenerationException The exception description.
     */
    public IdcDate dateAfter(IdcDate currentDate) throws DateSequenceGenerationException {
        // first, get the underlying dates between this's max roll days away from each end,
        // so that we get all necessary days (the max roll an underlying date can span).
        List actualHolidaysWithinRange =
            this.getUnderlyingDateRule()
                .inclusiveDatesBetween(currentDate.subtractDays(getMaxRoll()), currentDate.addDays(getMaxRoll()));

        // then add the next date after the range; if our currentDate happened to be one of the actualHolidaysWin...'s
        // elements, then we'd generate it in the roll below, so it wouldn't be returned by this method!
        actualHolidaysWithinRange.add(this.getUnderlyingDateRule().dateAfter(currentDate));

        // second, generate the array of rolled dates from the actualHolidays calc.'d above
        Iterator it = actualHolidaysWithinRange.iterator();

        // third, roll the dates to get the observed range; will likely be empty first time
        List observedHolidays = new ArrayList();
        while (it.hasNext()) {
            IdcDate actualHoliday = (IdcDate)it.next();
            observedHolidays.add(actualHoliday.addDays(getRollAmountForDayOfWeek(actualHoliday.dayOfWeek())));
        }

        return currentDate;
    }

    /**
     * @param currentDate com.galtaren.time.IdcDate
     */
    public IdcDate dateBefore(IdcDate currentDate) throws DateSequenceGenerationException {
        // first, get the underlying dates between this's max roll days away from each end,
        // so that we get all necessary days (the max roll an underlying date can span).
        List actualHolidaysWithinRange =
            this.getUnderlyingDateRule()
                .inclusiveDatesBetween(currentDate.subtractDays(getMaxRoll()), currentDate.addDays(getMaxRoll()));
        // then add the previous date before the range; if our currentDate happened to be one of the
        // actualHolidaysWin...'s elements, then we'd generate it in the roll below, so it wouldn't
        // be returned by this method!
        actualHolidaysWithinRange.add(
            this.getUnderlyingDateRule().dateBefore(currentDate.subtractDays(getMaxRoll())));

        // second, generate the array of rolled dates from the actualHolidays calc.'d above
        Iterator it = actualHolidaysWithinRange.iterator();

        // third, roll the dates to get the observed range; will likely be empty first time
        List observedHolidays = new ArrayList();
        while (it.hasNext()) {
            IdcDate actualHoliday = (IdcDate)it.next();
            observedHolidays.add(actualHoliday.addDays(getRollAmountForDayOfWeek(actualHoliday.dayOfWeek())));

        }

        return currentDate;
    }

    /**
     * @return java.util.List
     */
    private List datesWhichRollTo(IdcDate date) {
        List rolledDates = new ArrayList();
        int inverseRoll = 0;
        int i = 0;
        while (i < 7) {
            // check for all forward roll mappings
            if (computeRolledDayOfWeek(rollAmounts[i], i) == date.dayOfWeek()) {
                // match, so roll inverseRoll days "backward" to get base date answer
                inverseRoll = -rollAmounts[i];
                IdcDate backDate = date.addDays(inverseRoll);
                rolledDates.add(backDate);
            }
            ++i;
        }
        return rolledDates;
    }

    /**
     * @param aDate com.galtaren.time.IdcDate
     * @param anotherDate com.galtaren.time.IdcDate
     */
    public List exclusiveDatesBetween(IdcDate aDate, IdcDate anotherDate) {

        return anotherDate.isEarlierThan(aDate)
            ? privateDatesBetween(anotherDate, aDate)
            : privateDatesBetween(aDate, anotherDate);
    }

    /**
     * Largest absolute roll, e.g. rolls {1,0,0,0,0,-2,0} give 2. It sets how far around a date to
     * look for base dates.
     */
    private int getMaxRoll() {
        int max = 0;
        for (int i = 0; i < 7; i++) {
            max = Math.max(max, Math.abs(rollAmounts[i]));
        }
        return max;
    }

    /**
     * Returns an associated HolidayDateRuleCalendar which owns this date rule.
     * @return HolidayDateRuleCalendar
     */
    public HolidayDateRuleCalendar getHolidayCalendar() {
        return (HolidayDateRuleCalendar)holidayCalendar.getValue();
    }

    /**
     * @param dayOfWeek int
     */
    public int getRollAmountForDayOfWeek(int dayOfWeek) {
        return rollAmounts[dayOfWeek];
    }

    /**
     * The roll amount getter method.
     *
     * @return int[]
     */
    public int[] getRollAmounts() {
        // Returns the stored array itself, so changes by the caller change this rule.
        return rollAmounts;
    }

    /**
     * Returns a date rule which generates the dates to which mappings are applied.
     */
    public ExplicitDateRule getUnderlyingDateRule() {
        return (ExplicitDateRule)underlyingDateRule.getValue();
    }

    /**
     * @param aDate com.galtaren.time.IdcDate
     * @param anotherDate com.galtaren.time.IdcDate
     */
    public List inclusiveDatesBetween(IdcDate aDate, IdcDate anotherDate) {
        // Adds the bounds to the exclusive result when they are holidays; the start goes first to
        // keep the order. Equal bounds are added only once.
        List holidays = exclusiveDatesBetween(aDate, anotherDate);

        if (isHoliday(aDate)) {
            holidays.add(ZERO, aDate);
        }

        if (!aDate.equals(anotherDate) && isHoliday(anotherDate)) {
            holidays.add(anotherDate);
        }
        return holidays;
    }

    /**
     * Initializes the mapping of days: mon => mon, tues => tues, etc.
     */
    private void initializeDayOfWeekMapping() {
        for (int i = 0; i < 7; i++) {
            dayOfWeekMapping[i] = i;
        }
    }

    /**
     * Returns true if:
     *      no roll on IdcDate
     * and (underlyingDateRule.isHoliday(IdcDate x) == true)
     * or   (underlyingDateRule.isHoliday(IdcDate y) == true &&
     *       rollAmountForDayOfWeek(y) >>> x)
     *
     * @param date com.galtaren.time.IdcDate
     */
    public boolean isHoliday(IdcDate date) {
        // A weekday with a non-zero roll is moved away from, so it is never the observed holiday.
        // Otherwise the date is a holiday if a base date rolls onto it.
        return (this.getRollAmountForDayOfWeek(date.dayOfWeek()) == 0)
            // there are no rolls on this date, so now calc if it's dueToBeRolledTo; if there was
            // a roll, then return false because the date is actually itself a bus. date, and
            // therefore not a holiday!
            && isSatisfiedByDates(datesWhichRollTo(date));

    }

    /**
     * @param dates the dates to check against the underlying date rule
     */
    private boolean isSatisfiedByDates(List dates) {
        Iterator it = dates.iterator();
        IdcDate rolledDate;
        ExplicitDateRule underlying = this.getUnderlyingDateRule();
        boolean isHoliday = false;
        // Stops at the first candidate the underlying rule accepts; an empty list gives false.
        while (!isHoliday && it.hasNext()) {
            rolledDate = (IdcDate)it.next();
            isHoliday = underlying.isSatisfiedByDate(rolledDate);
        }
        return isHoliday;
    }

    /**
     * @param dayOfWeek int
     */
    private boolean isValidDayOfWeek(int dayOfWeek) {
        return ZERO <= dayOfWeek && dayOfWeek < 7;
    }

    /**
     * Returns true if the rolled date lies between the two given dates, both inclusive.
     *
     * @param rolledDate com.galtaren.time.IdcDate
     * @param bookLowDate com.galtaren.time.IdcDate
     * @param bookHighDate com.galtaren.time.IdcDate
     * @return boolean
     */
    private boolean isWithinValidRangeAfterRoll(IdcDate rolledDate, IdcDate bookLowDate, IdcDate bookHighDate) {
        return rolledDate.isLaterThanOrEqualTo(bookLowDate) && rolledDate.isEarlierThanOrEqualTo(bookHighDate);
    }

    /**
     * Helper method which finds the holidays between two given dates.
     *
     * @param aDate com.galtaren.time.IdcDate
     * @param anotherDate com.galtaren.time.IdcDate
     */
    private List privateDatesBetween(IdcDate aDate, IdcDate anotherDate) {
        List holidays = new ArrayList();

        // determine from the underlying rule's year rule whether it covers a single year
        ExplicitDateRule underlying = this.getUnderlyingDateRule();
        DayInMonthDateRule dr = underlying instanceof DayInMonthDateRule ? (DayInMonthDateRule)underlying : null;

        SimpleIntervalYearRule yearRule = dr == null ? null : dr.getYearRule();
        // With a one-year interval only one date per month is possible, so each is checked directly
        // and not found by walking every day.
        if (yearRule != null && yearRule.getIntervalBegin() == yearRule.getIntervalEnd()) {
            // single year, so only one candidate date per month
            int year = yearRule.getIntervalBegin();
            List months = dr.getMonths();
            Iterator it = months.iterator();
            // Every month is used; each date is rolled and the bounds themselves are excluded.
            while (it.hasNext()) {
                Integer m = (Integer) it.next(); 
                int month = m.intValue();
            
                int day = dr.getDayInMonth();

                IdcDate newDate = DateTimeFactory.newDate(month, day, year);
                IdcDate rolledDate = newDate.addDays(getRollAmountForDayOfWeek(newDate.dayOfWeek()));
                if (aDate.isEarlierThan(rolledDate) && rolledDate.isEarlierThan(anotherDate)
                    && isHoliday(rolledDate)) {
                    holidays.add(rolledDate);
                }
            }

        } else {
            // Walks each day strictly between the bounds; cost grows with the range length.
            IdcDate currentDate = aDate.nextDate();

            while (currentDate.isEarlierThan(anotherDate)) { // holidays do not include boundaries
                if (isHoliday(currentDate)) {
                    holidays.add(currentDate);
                }
                currentDate = currentDate.nextDate();
            }
        }

        return holidays;
    }

    /**
     * Checked before the mapping is stored, so a rejected roll leaves the mapping as it was.
     */
    private void setDayOfWeekMapping(int dayOfWeek, int mappedDayOfWeek) throws CircularDependencyException {
        if (circularDependency(dayOfWeek, mappedDayOfWeek)) {
            throw new CircularDependencyException(dayOfWeek);
        } else {
            dayOfWeekMapping[dayOfWeek] = mappedDayOfWeek;
        }
    }

    /**
     * Specifies a HolidayDateRuleCalendar which owns this rule.
     * @param owningCalendar HolidayDateRuleCalendar
     */
    public void setHolidayCalendar(HolidayDateRuleCalendar owningCalendar) {
        holidayCalendar.setValue(owningCalendar);
    }

    /**
     * Sets a roll amount for the day of week specified.
     * Specifies a negative, positive, or zero roll amount to roll Monday to another day of the week.
     * + 1: Monday > Tuesday,
     * + 3: Monday > Thursday,
     * - 1: Monday > Sunday,
     *        and
     *     Tuesday => Monday, Wednesday, ... etc.
     * etc...
     *
     * @param dayOfWeek int
     * @param rollAmount int
     */
    public void setRollAmountForDayOfWeek(int dayOfWeek, int rollAmount)
        throws InvalidDayOfWeekException, CircularDependencyException {

        if (!isValidDayOfWeek(dayOfWeek)) {
            throw new InvalidDayOfWeekException(dayOfWeek);
        }

        setDayOfWeekMapping(dayOfWeek, computeRolledDayOfWeek(rollAmount, dayOfWeek));
        // Stored only after the cycle check passes, so a failed call changes neither array.
        rollAmounts[dayOfWeek] = rollAmount;
    }

    /**
     * The roll amount setter method.
     *
     * @param amounts int[]
     */
    public void setRollAmounts(int[] amounts) {
        // Keeps the given array as is without a length check, and does not update
        // dayOfWeekMapping.
        rollAmounts = amounts;
    }

    /**
     * Sets a date rule which we use to create the date sequence to which holiday rolls are applied.
     *
     * @param aDateRule com.galtaren.finance.dateGeneration.ExplicitDateRule
     */
    public void setUnderlyingDateRule(ExplicitDateRule aDateRule) {

        underlyingDateRule.setValue(aDateRule);

    }

    /**
     * Returns true if the date is satisfied by the underlying date rule.
     * @param date com.galtaren.time.IdcDate
     */
    public boolean isSatisfiedByDate(IdcDate date) {
        return getUnderlyingDateRule().isSatisfiedByDate(date);
    }

    /**
     * Also sets the holiday calendar when the owner is a HolidayDateRuleCalendar.
     */
    public void setOwner(Entity owner) {
        // Keeps the owning calendar in step when the owner is a HolidayDateRuleCalendar; other
        // owners leave it unchanged.
        super.setOwner(owner);
        if (owner instanceof HolidayDateRuleCalendar) {
            this.setHolidayCalendar((HolidayDateRuleCalendar)owner);
        }
    }

    public Entity getOwner() {
        // The owner reported is always the holiday calendar, whatever super.setOwner stored.
        return this.getHolidayCalendar();
    }
}
