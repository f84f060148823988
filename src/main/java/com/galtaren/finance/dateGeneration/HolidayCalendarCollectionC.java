/*
 * Combines several holiday calendars into one: a date is a holiday if any non-null member calendar
 * says so. Date lists are merged without duplicates and sorted, and the non-business weekday bits
 * are OR-ed together. Every query reaches the members through getHolidayCalendars, which builds an
 * owned-collection wrapper over the stored list on first use; resetTransients drops that wrapper
 * so it is rebuilt on the next call. Null members are skipped with a debug message in each loop.
 */
package com.galtaren.finance.dateGeneration;

import com.galtaren.persistence.OwnedEntityCollectionC;
import com.galtaren.time.IdcDate;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * A Holiday Calendar Collection is a HolidayCalendar that is the aggregate of a collection of other HolidayCalendars.
 */
public class HolidayCalendarCollectionC extends HolidayCalendarC implements HolidayCalendarCollection {

    /**
     * Persistent member list, held in a value holder and starting as an empty ArrayList; callers
     * reach it only through the wrapper below.
     */
    private ValueHolderInterface holidayCalendars = new ValueHolder(new ArrayList());
    /**
     * Transient view over the holder's list; null until first requested and cleared again by
     * resetTransients.
     */
    private transient OwnedEntityCollectionC oHolidayCalendars = null;

    HolidayCalendarCollectionC() {
    }

    public void resetTransients() {
        super.resetTransients();
        oHolidayCalendars = null;
    }

    public Collection getHolidayCalendars() {
        if (oHolidayCalendars == null) {
            oHolidayCalendars =
                    new OwnedEntityCollectionC(this, (Collection)holidayCalendars.getValue(), false);
        }
        return oHolidayCalendars;
    }

    public boolean isBusinessDate(IdcDate aDate) {
        // A date is a business date exactly when no member reports it as a holiday.
        return !isHolidayDate(aDate);
    }

    public boolean isHolidayDate(IdcDate aDate) {
        Iterator iter = getHolidayCalendars().iterator();
        while (iter.hasNext()) {
            HolidayCalendar holCal = (HolidayCalendar)iter.next();
            if (holCal == null) {
                if (log.isDebugEnabled()) {
                    log.debug("HolidayCalendarCollection: skipping null holiday calender in holiday calendar collection " +
                            this);
                }
            } else if (holCal.isHolidayDate(aDate)) {
                // Stops at the first member that reports a holiday, so later members are not
                // consulted.
                return true;
            }
        }
        return false;
    }

    public void setHolidayCalendars(Collection newHolidayCalendars) {
        // Clearing first makes this a replacement rather than an append; a null argument leaves
        // the collection empty.
        getHolidayCalendars().clear();
        if (newHolidayCalendars != null) {
            getHolidayCalendars().addAll(newHolidayCalendars);
        }
        return;
    }

    public List getHolidayDates(IdcDate beginDate, IdcDate endDate) {
        // The set drops dates reported by more than one member; for example, [Jan 1, Dec 25] and
        // [Jan 1] merge to [Jan 1, Dec 25]. If either bound is null, the result is an empty list.
        Set holidayDates = new HashSet();
        if (beginDate != null && endDate != null) {
            Iterator hcs = getHolidayCalendars().iterator();
            while (hcs.hasNext()) {
                HolidayCalendar holCal = (HolidayCalendar)hcs.next();
                if (holCal == null) {
                    if (log.isDebugEnabled()) {
                        log.debug("HolidayCalendarCollection: skipping null holiday calender in holiday calendar collection " +
                                this);
                    }
                } else {
                    holidayDates.addAll(holCal.getHolidayDates(beginDate, endDate));
                }
            }
        }
        List holidayDatesList = new ArrayList();
        holidayDatesList.addAll(holidayDates);
        // Sorting uses the dates' natural order, so the result is ascending whatever order the
        // members returned.
        Collections.sort(holidayDatesList);
        return holidayDatesList;
    }

    public List getNonBusinessDatesForDateRange(IdcDate beginDate, IdcDate endDate) {
        Set holidayDates = new HashSet();
        if (beginDate != null && endDate != null) {
            Iterator hcs = getHolidayCalendars().iterator();
            while (hcs.hasNext()) {
                HolidayCalendar holCal = (HolidayCalendar)hcs.next();
                if (holCal == null) {
                    if (log.isDebugEnabled()) {
                        log.debug("HolidayCalendarCollection: skipping null holiday calender in holiday calendar collection " +
                                this);
                    }
                } else {
                    holidayDates.addAll(holCal.getNonBusinessDates(beginDate, endDate));
                }
            }
        }
        List holidayDatesList = new ArrayList(holidayDates.size());
        holidayDatesList.addAll(holidayDates);
        java.util.Collections.sort(holidayDatesList);
        return holidayDatesList;
    }

    protected BitSet getNonBusinessDays() {
        // Starts from the default non-business days and ORs in each member's bits, so a weekday is
        // non-business if the default or any member marks it.
        BitSet nonBusinessDays = defaultNonBusinessDays();
        Iterator hcs = getHolidayCalendars().iterator();
        while (hcs.hasNext()) {
            // Members must be HolidayCalendarC instances here, because the protected
            // getNonBusinessDays is called on them; any other type raises ClassCastException.
            HolidayCalendarC holCal = (HolidayCalendarC)hcs.next();
            if (holCal == null) {
                if (log.isDebugEnabled()) {
                    log.debug("HolidayCalendarCollection: skipping null holiday calender in holiday calendar collection " +
                            this);
                }
            } else {
                nonBusinessDays.or(holCal.getNonBusinessDays());
            }
        }
        return nonBusinessDays;
    }

    /**
     * True if any member includes the given calendar; nested collections are searched through
     * their own includes.
     */
    public boolean includes(HolidayCalendar hc) {
        Iterator it = getHolidayCalendars().iterator();
        while (it.hasNext()) {
            HolidayCalendar holCal = (HolidayCalendar)it.next();
            if (holCal == null) {
                if (log.isDebugEnabled()) {
                    log.debug("HolidayCalendarCollection: skipping null holiday calender in holiday calendar collection " +
                            this);
                }
            } else if (holCal.includes(hc)) {
                return true;
            }
        }
        return false;
    }

    public void initTransients() {
        super.initTransients();
        // Rebuilds the wrapper eagerly after the superclass has reinitialised its own transients.
        getHolidayCalendars();
        return;
    }

}
