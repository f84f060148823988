package com.galtaren.finance.fx;

import com.galtaren.exception.IdcIllegalArgumentException;
import com.galtaren.finance.businessCalendar.BusinessCalendarC;
import com.galtaren.finance.dateGeneration.DateGenerationFactory;
import com.galtaren.finance.dateGeneration.HolidayCalendar;
import com.galtaren.finance.dateGeneration.HolidayCalendarCollection;
import com.galtaren.time.IdcDate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * An Entity which stores business calendar level information.
 * <br>
 *
 */
public class FXBusinessCalendarC extends BusinessCalendarC implements FXBusinessCalendar {

    /**
     * Upper bound enforced by setNoLagHolidayCalendars; it matches the three single-valued holders
     * below, so raising it alone would let extra calendars into the collection that are never
     * stored in a holder.
     */
    private static final int MAXIMUM_NUMBER_NOLAG_HOLIDAY_CALENDARS = 3;

    // These fields store the specific contents of the no lag holiday calendar collection.
    private ValueHolderInterface noLagHolidayCalendar1 = new ValueHolder();
    private ValueHolderInterface noLagHolidayCalendar2 = new ValueHolder();
    private ValueHolderInterface noLagHolidayCalendar3 = new ValueHolder();
    /**
     * Cache built from the three holders. It is not persisted and must be nulled whenever the
     * holders may have changed, or lag calculations read a stale set.
     */
    private transient HolidayCalendarCollection noLagHolidayCalendarCollection;

    /**
     * Resets transient fields.
     */
    public void resetTransients() {
        super.resetTransients();
        // Dropping the cache forces the next getNoLagHolidayCalendarCollection call to rebuild it
        // from the holders.
        noLagHolidayCalendarCollection = null;
    }

    /**
     * Provides a clone with its own no lag holiday calendar holders.
     * @return The Object, cast using FXBusinessCalendarC.
     */
    public Object clone() {
        FXBusinessCalendarC clone = (FXBusinessCalendarC) super.clone();

        // Each clone gets new holders, so setting a calendar on the clone does not write through
        // to this instance's holders.
        clone.noLagHolidayCalendar1 = new ValueHolder(getNoLagHolidayCalendar1());
        clone.noLagHolidayCalendar2 = new ValueHolder(getNoLagHolidayCalendar2());
        clone.noLagHolidayCalendar3 = new ValueHolder(getNoLagHolidayCalendar3());
        // The clone rebuilds its own collection lazily instead of sharing this instance's cached
        // one.
        clone.noLagHolidayCalendarCollection = null;

        return clone;
    }

    /**
     * Returns the first holiday calendar on which non-business days should be ignored when calculating a lag of business days.
     * @return The holiday calendar which is to be ignored.
     */
    public HolidayCalendar getNoLagHolidayCalendar() {
        return getNoLagHolidayCalendar1();
    }

    /**
     * Sets the first holiday calendar on which non-business days should be ignored when calculating a lag of business days.
     * @param calendar HolidayCalendar
     */
    public void setNoLagHolidayCalendar(HolidayCalendar calendar) {
        setNoLagHolidayCalendar1(calendar);
    }

    /**
     * Returns the first holiday calendar on which non-business days should be ignored when calculating a lag of business days.
     * This is the same as {@link FXBusinessCalendarC#getNoLagHolidayCalendar()}
     *
     * @return The holiday calendar which is to be ignored.
     */
    public HolidayCalendar getNoLagHolidayCalendar1() {
        return (HolidayCalendar) noLagHolidayCalendar1.getValue();
    }

    /**
     * Sets the first holiday calendar on which non-business days should be ignored when calculating a lag of business days.
     * This is the same as {@link FXBusinessCalendarC#setNoLagHolidayCalendar(HolidayCalendar)}
     *
     * @param calendar HolidayCalendar
     */
    public void setNoLagHolidayCalendar1(HolidayCalendar calendar) {
        // Each per-slot setter resets the cached collection, so the lag logic sees the change.
        noLagHolidayCalendar1.setValue(calendar);
        clearNoLagHolidayCalendarCollection();
    }

    /**
     * Returns the second holiday calendar on which non-business days should be ignored when calculating a lag of business days.
     * @return The holiday calendar which is to be ignored.
     */
    public HolidayCalendar getNoLagHolidayCalendar2() {
        return (HolidayCalendar) noLagHolidayCalendar2.getValue();
    }

    /**
     * Sets the second holiday calendar on which non-business days should be ignored when calculating a lag of business days.
     * @param calendar HolidayCalendar
     */
    public void setNoLagHolidayCalendar2(HolidayCalendar calendar) {
        noLagHolidayCalendar2.setValue(calendar);
        clearNoLagHolidayCalendarCollection();
    }

    /**
     * Returns the third holiday calendar on which non-business days should be ignored when calculating a lag of business days.
     * @return The holiday calendar which is to be ignored.
     */
    public HolidayCalendar getNoLagHolidayCalendar3() {
        return (HolidayCalendar) noLagHolidayCalendar3.getValue();
    }

    /**
     * Sets the third holiday calendar on which non-business days should be ignored when calculating a lag of business days.
     * @param calendar HolidayCalendar
     */
    public void setNoLagHolidayCalendar3(HolidayCalendar calendar) {
        noLagHolidayCalendar3.setValue(calendar);
        clearNoLagHolidayCalendarCollection();
    }

    /**
     * Returns the no lag holiday calendars.
     * @return Collection of HolidayCalendars
     */
    public Collection getNoLagHolidayCalendars() {
        return getNoLagHolidayCalendarCollection().getHolidayCalendars();
    }

    /**
     * Builds the collection lazily on first use, or after a reset, from whichever holders are
     * non-null.
     */
    public HolidayCalendarCollection getNoLagHolidayCalendarCollection() {
        if (noLagHolidayCalendarCollection == null) {
            initializeNoLagHolidayCalendarCollection();
        }
        return noLagHolidayCalendarCollection;
    }

    public void clearNoLagHolidayCalendarCollection() {
        noLagHolidayCalendarCollection = null;
    }

    /**
     * Set the no lag holiday calendars.
     *
     * @param aList collection of no lag holiday calendars.
     * The maximum size of this list is three.
     *
     * @throws IdcIllegalArgumentException if a collection of 4 or more items is passed in.
     */
    public void setNoLagHolidayCalendars(Collection aList) {
        // Checked before any holder is cleared, so an oversized list leaves the current state
        // unchanged. A null list throws NullPointerException here.
        if (aList.size() > MAXIMUM_NUMBER_NOLAG_HOLIDAY_CALENDARS) {
            throw new IdcIllegalArgumentException("No Lag Holiday Calendar collection cannot contain more than three Calendars");
        }
        // All three slots are cleared first, so a shorter list leaves no old calendar in the
        // unused slots. For example, two items leave slot 3 null.
        noLagHolidayCalendar1.setValue(null);
        noLagHolidayCalendar2.setValue(null);
        noLagHolidayCalendar3.setValue(null);
        // The collection is given the list as passed, duplicates and nulls included, while the
        // holders take the items in iteration order.
        getNoLagHolidayCalendarCollection().setHolidayCalendars(aList);
        int count = 1;
        Iterator it = aList.iterator();
        HolidayCalendar hc;
        while (it.hasNext()) {
            hc = (HolidayCalendar) it.next();
            switch (count) {
                case 1:
                    noLagHolidayCalendar1.setValue(hc);
                    break;
                case 2:
                    noLagHolidayCalendar2.setValue(hc);
                    break;
                case 3:
                    noLagHolidayCalendar3.setValue(hc);
                    break;
            }
            count++;
        }
    }
    /**
     * Null holders are skipped. For example, if only slot 2 is set, the collection has one
     * calendar.
     */
    protected void initializeNoLagHolidayCalendarCollection() {
        Collection<HolidayCalendar> holidays = new ArrayList<HolidayCalendar>();

        HolidayCalendar hc;
        if ((hc = getNoLagHolidayCalendar1()) != null) {
            holidays.add(hc);
        }

        if ((hc = getNoLagHolidayCalendar2()) != null) {
            holidays.add(hc);
        }

        if ((hc = getNoLagHolidayCalendar3()) != null) {
            holidays.add(hc);
        }

        HolidayCalendarCollection hcc = DateGenerationFactory.newHolidayCalendarCollection();
        hcc.setHolidayCalendars(holidays);
        noLagHolidayCalendarCollection = hcc;
    }
    /**
     * Returns the date of 'this' date's lag days spot, taking into account holidays specified
     * for the lag calculation (getNoLagHolidayCalendars()).
     *
     * @param aDate IdcDate
     * @return IdcDate
     */
    public IdcDate addLagTo(IdcDate aDate) {
        return addLagTo(aDate, false);
    }
    /**
     * Returns the date of 'this' date's lag days spot, taking into account holidays specified
     * for the lag calculation (getNoLagHolidayCalendars()).
     *
     * @param lag int
     * @param aDate IdcDate
     * @param rollDateBeforeAddingLag boolean
     * @return IdcDate
     */
    public IdcDate addLagTo(int lag, IdcDate aDate, boolean rollDateBeforeAddingLag) {
        // Optionally rolls the start date to a business date first, so the lag is counted from
        // there.
        if (rollDateBeforeAddingLag) {
            aDate = businessDateFor(aDate);
        }

        // Lag type 1 counts calendar days and then rolls once. For example, lag 2 from a Friday
        // gives Sunday, which is then rolled by businessDateFor.
        if (getLagType() == 1) {
            IdcDate targetDate = aDate.addDays(lag);

            return businessDateFor(targetDate);
        }

        // Computed once before the loop. If every calendar is a no-lag calendar, none are skipped,
        // so the lag is still counted against all of them.
        boolean containsExclusiveHolidayCalendars = containsExclusiveHolidayCalendars();
        HolidayCalendar hc;
        IdcDate valueDate = aDate;
        IdcDate vDate;
        // The lag is counted separately on each calendar and the latest resulting date wins. With
        // no calendars, valueDate stays at the start date.
        for (Object o : getHolidayCalendars()) {
            hc = (HolidayCalendar) o;

            // This calender should not be used for calculating lag.
            if (excludeCalendarFromLag(hc) && containsExclusiveHolidayCalendars) {
                continue;
            }

            vDate = aDate;
            int i = 0;
            // Each step moves forward at least one day and then skips that calendar's holidays. A
            // lag of 0 leaves vDate equal to aDate.
            while (i < lag) {
                vDate = vDate.nextDate();
                // This loop never ends if the calendar reports no business dates ahead.
                while (!hc.isBusinessDate(vDate)) {
                    vDate = vDate.nextDate();
                }
                i++;
            }
            if (vDate.isLaterThan(valueDate)) {
                valueDate = vDate;
            }
        }

        // The final roll applies all calendars, including the no-lag ones that were skipped while
        // counting.
        return businessDateFor(valueDate);
    }
    private boolean excludeCalendarFromLag(HolidayCalendar hc) {
        return getNoLagHolidayCalendarCollection().includes(hc);
    }

    /**
     * Returns true if at least one calendar takes part in the lag count. Returns false for an
     * empty set of calendars.
     */
    private boolean containsExclusiveHolidayCalendars() {
        HolidayCalendar hc;
        for (Object o : getHolidayCalendars()) {
            hc = (HolidayCalendar) o;

            // This calendar is used for calculating lag.
            if (!excludeCalendarFromLag(hc)) {
                return true;
            }
        }
        return false;
    }
}
