package com.galtaren.time;

import java.io.Serializable;
import java.util.Comparator;

/**
 * class common to all the date only classes 
 */
public class DateOnlyComparatorC implements Comparator,
                                            Serializable
{
    /**
     * Orders two IdcDate values by their day count alone, so any time part is ignored. Both
     * arguments must be IdcDate or the cast fails.
     */
    public int compare (Object o1, Object o2) {
        int d1 = ((IdcDate)o1).asDays();
        int d2 = ((IdcDate)o2).asDays();
       // A negative result means o1 falls on an earlier day.
       return d1 - d2;
    }
}
