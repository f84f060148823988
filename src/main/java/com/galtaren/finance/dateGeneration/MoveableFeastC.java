package com.galtaren.finance.dateGeneration;

import com.galtaren.exception.IdcIllegalArgumentException;
import com.galtaren.persistence.NamedEntityC;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * A MoveableFeast is a NamedEntity which maps year numbers to actual date objects,
 * which are set to the correct date for a moveable feast (e.g., Easter), for
 * the given year.
 */

public class MoveableFeastC extends NamedEntityC implements MoveableFeast {
    private IdcDate baseDate = null;
    /**
     * Year to offset, kept in a TreeMap so years, and the dates built from them, come out in
     * order.
     */
    private ValueHolderInterface offsets = new ValueHolder(new TreeMap());
    //--------------------------------------------------------------------------------------------
    // * Constructors.

    public MoveableFeastC() {
        super();
    }

    /**
     * Builds a moveable feast date rule given a list of related offsets; only called to set
     * the dates, and the offsets are created based on these dates; therefore RI with dates
     * is moot at this point - RI only for when they set the dates outside of this constructor
     * via accessor.
     */
    public MoveableFeastC(List aList) {
        // The first date in the list becomes the base date.
        this();
        setDates(aList);
        return;
    }

    //--------------------------------------------------------------------------------------------
    // * Public accessors.

    public IdcDate getBaseDate() {

        return baseDate;

    }

    /**
     * Gets the unique set of dates which correspond to this moveable feast, for all known
     * years.  If no years are registered with the mapping, this method will return an empty list.
     */
    public List getDates() {
        // The sorted set removes duplicate dates and orders them by date.
        SortedSet dates = new TreeSet();
        Integer year;

        // add dates via iterating over offsets, and
        // getting real date for each offset year
        Iterator it = getOffsets().keySet().iterator();
        while (it.hasNext()) {
            year = (Integer)it.next();
            try {
                // Years come from the offsets' own keys, so the lookup does not throw here.
                dates.add(moveableFeastDateForYear(year.intValue()));
            } catch (MoveableFeastException e) {
                // cannot happen: the year is taken from the offsets' own keys
            }
        }

        // now pass these dates out.
        List list = new ArrayList();
        for (it = dates.iterator(); it.hasNext();) {
            list.add(it.next());
        }
        return list;
    }

    /**
     * offsets get'er method.
     * @return Map the map which stores the offsets
     */
    public SortedMap getOffsets() {
        return (SortedMap)offsets.getValue();
    }

    /**
     * Returns true if the input date matches to the calculated date for
     * the given year.
     */
    public boolean isMoveableFeast(IdcDate aDate) {
        // A year with no offset entry means the date is not the feast.
        boolean isMF = true;
        try {
            isMF = (aDate.equals(moveableFeastDateForYear(aDate.year())));
        } catch (MoveableFeastException e) {
            isMF = false;
        }
        return isMF;
    }

    /**
     * Returns the moveable feast date, for the given year, on which the feast falls, if any.
     * @return com.galtaren.time.IdcDate
     * @exception com.galtaren.finance.dateGeneration.MoveableFeastException Thrown if no date exists for the given year.
     */
    public IdcDate moveableFeastDateForYear(int anInt) throws MoveableFeastException {
        Integer year = new Integer(anInt);
        if (!getOffsets().containsKey(year)) {
            throw new MoveableFeastException(anInt);
        }
        // The offset is applied to the base month and day in the requested year.
        return ((MoveableFeastOffsetC)getOffsets().get(year)).asDate();
    }

    /**
     * Rejects a malformed moveable feast map entry.
     */
    private void privateFail(String aString) {
        throw new IdcIllegalArgumentException("Moveable Feast Map Error: expected database entry of the form XXXX:X, received " +
            aString);
    }
    //--------------------------------------------------------------------------------------------
    // * Parse methods.

    /**
     * Sets the base date to which the offsets are used for the real dates.
     */
    public void setBaseDate(IdcDate aDate) {

        baseDate = aDate;

    }

    /**
     * Takes the first date as base date and stores, per year, the number of days between
     * that year's date and the base date's month and day in the same year.
     */
    public void setDates(List aList) {
        int offsetAmount = 0;
        boolean baseDateSet = false;
        // Old entries are replaced, not merged. An empty list leaves no offsets and keeps the
        // earlier base date.
        setOffsets(new TreeMap()); // regardless of our state, blow out current values
        // and then add the new values
        Iterator it = aList.iterator();
        int baseMonth = 0, baseDay = 0;
        while (it.hasNext()) {
            IdcDate nextDate = (IdcDate)it.next(); // acquire the next date
            if (!baseDateSet) {
                baseDateSet = true; // and lock in our base date, if necessary
                baseDate = nextDate;
                baseMonth = baseDate.month();
                baseDay = baseDate.dayOfMonth();
            }
            // Days from the base month and day to this date in the same year. Example: base Mar
            // 27, date Apr 4 gives 8, and the base year gives 0. A repeated year keeps only the
            // last date.
            offsetAmount = nextDate.asDays() - DateTimeFactory.newDate(baseMonth, baseDay, nextDate.year()).asDays();
            // and create a new offset mapping using this offset information
            MoveableFeastOffsetC mfo = new MoveableFeastOffsetC(this, nextDate.year(), offsetAmount);
            // add to list
            getOffsets().put(new Integer(mfo.getYear()), mfo);
        }
    }

    /**
     * offsets setter comment method.
     * @param aMap the set of date offsets to use for moveable feast date manipulations
     */
    public void setOffsets(SortedMap aMap) {
        offsets.setValue(aMap);
    }
}
