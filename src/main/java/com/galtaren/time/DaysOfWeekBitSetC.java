/*
 * Keeps the days of the week on which something is active as bits of one int, using the DayFlags
 * values from Sunday in bit 0 up to Saturday in bit 6. Setters OR a flag in or mask it out,
 * getters test single bits, and getActiveDays and getDaysDifference read the whole mask.
 */
package com.galtaren.time;

import com.galtaren.persistence.DependentC;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class DaysOfWeekBitSetC extends DependentC implements DaysOfWeekBitSet {
    /**
     * Bit mask of active days. It starts at 0, which means no day is active.
     */
    private int daysOfWeekBitSet;
    
    public void DaysOfWeekBitSet() {
        this.daysOfWeekBitSet = 0;
    }
    
    public boolean isSunday() {
        return ((this.daysOfWeekBitSet & DayFlags.SUN) > 0 ? true : false);
    }
    
    public void setSunday(boolean isSunday) {
        // Clearing ANDs with the complement of the flag, so the other day bits keep their values.
        this.daysOfWeekBitSet = isSunday ? 
                this.daysOfWeekBitSet | DayFlags.SUN : this.daysOfWeekBitSet & ~DayFlags.SUN;
    }
    
    public boolean isMonday() {
        return ((this.daysOfWeekBitSet & DayFlags.MON) > 0 ? true : false);
    }
    
    public void setMonday(boolean isMonday) {
        this.daysOfWeekBitSet = isMonday ? 
                this.daysOfWeekBitSet | DayFlags.MON : this.daysOfWeekBitSet & ~DayFlags.MON;
    }

    public boolean isTuesday() {
        return ((this.daysOfWeekBitSet & DayFlags.TUE) > 0 ? true : false);
    }
    
    public void setTuesday(boolean isTuesday) {
        this.daysOfWeekBitSet = isTuesday ? 
                this.daysOfWeekBitSet | DayFlags.TUE : this.daysOfWeekBitSet & ~DayFlags.TUE;
    }

    public boolean isWednesday() {
        return ((this.daysOfWeekBitSet & DayFlags.WED) > 0 ? true : false);
    }
    
    public void setWednesday(boolean isWednesday) {
        this.daysOfWeekBitSet = isWednesday ? 
                this.daysOfWeekBitSet | DayFlags.WED : this.daysOfWeekBitSet & ~DayFlags.WED;
    }
    
    public boolean isThursday() {
        return ((this.daysOfWeekBitSet & DayFlags.THU) > 0 ? true : false);
    }
    
    public void setThursday(boolean isThursday) {
        this.daysOfWeekBitSet = isThursday ? 
                this.daysOfWeekBitSet | DayFlags.THU : this.daysOfWeekBitSet & ~DayFlags.THU;
    }
    
    public boolean isFriday() {
        return ((this.daysOfWeekBitSet & DayFlags.FRI) > 0 ? true : false);
    }
    
    public void setFriday(boolean isFriday) {
        this.daysOfWeekBitSet = isFriday ? 
                this.daysOfWeekBitSet | DayFlags.FRI : this.daysOfWeekBitSet & ~DayFlags.FRI;
    }
    
    public boolean isSaturday() {
        return ((this.daysOfWeekBitSet & DayFlags.SAT) > 0 ? true : false);
    }
    
    public void setSaturday(boolean isSaturday) {
        this.daysOfWeekBitSet = isSaturday ? 
                this.daysOfWeekBitSet | DayFlags.SAT : this.daysOfWeekBitSet & ~DayFlags.SAT;
    }
    
    public boolean isAnyDaySet() {
        return (this.daysOfWeekBitSet != 0 ? true : false);
    }
    
    public boolean isDayOfWeekSet(int day) {
        // Takes a 1-based day, Sunday = 1 through Saturday = 7, which is not the IdcDate numbering
        // where Monday is 0. For example, day 4 tests the bit with value 8, Wednesday.
        return ((this.daysOfWeekBitSet & (1 << (day - 1))) > 0 ? true : false);
    }
    
    public List getActiveDays() {
        // Names come out in Sunday-to-Saturday order. With no day set, the list is empty.
        List daysArr = new ArrayList();
        if (isAnyDaySet()) {
            if (isSunday()) {
                daysArr.add(DayFlags.SUNDAY);
            }
            if (isMonday()) {
                daysArr.add(DayFlags.MONDAY);
            }
            if (isTuesday()) {
                daysArr.add(DayFlags.TUESDAY);
            }
            if (isWednesday()) {
                daysArr.add(DayFlags.WEDNESDAY);
            }
            if (isThursday()) {
                daysArr.add(DayFlags.THURSDAY);
            }
            if (isFriday()) {
                daysArr.add(DayFlags.FRIDAY);
            }
            if (isSaturday()) {
                daysArr.add(DayFlags.SATURDAY);
            }
        }
        return (daysArr);
    }
    
    public void setNoActiveDays() {
        this.daysOfWeekBitSet = 0;
    }

    public int getDaysDifference(int day) {
        // Shifting right by day - 1 moves today's bit to bit 0, so the lowest set bit is the
        // number of days to the next active day, and 0 when today is active. With Monday and
        // Thursday set (mask 18) and day 3, 18 >> 2 = 4, so the answer is 2.
        int restOfWeekBits = this.daysOfWeekBitSet >> (day - 1);
        
        int diff = BigInteger.valueOf(restOfWeekBits).getLowestSetBit();
        // Past the last active day, the result is the days left in the week plus the offset of the
        // first active day. With mask 18 and day 6, 8 - 6 + 1 = 3, which lands on Monday. An empty
        // mask gives 7 - day.
        if (diff == -1) {
            // no active day left this week, wrap around to the first active day of next week
            diff = 8 - day + BigInteger.valueOf(this.daysOfWeekBitSet)
                    .getLowestSetBit();
        }
        
        return (diff);
    }
}
