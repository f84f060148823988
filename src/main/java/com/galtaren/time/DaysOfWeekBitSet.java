package com.galtaren.time;

import com.galtaren.persistence.Dependent;

import java.util.List;

/**
 * This interface provides the methods needed to manipulate the days of the
 * week on which a business object, such as, a schedule, it's active.
 */
public interface DaysOfWeekBitSet extends Dependent {
    /**
     * Returns true if sunday, otherwise false
     */
    public boolean isSunday();
    
    /**
     * Sets sunday accordingly.
     */
    public void setSunday(boolean isSunday);
    
    /**
     * Returns true if monday, otherwise false
     */
    public boolean isMonday();
    
    /**
     * Sets monday accordingly.
     */
    public void setMonday(boolean isMonday);

    /**
     * Returns true if tuesday, otherwise false
     */
    public boolean isTuesday();
    
    /**
     * Sets tuesday accordingly.
     */
    public void setTuesday(boolean isTuesday);
    
    /**
     * Returns true if wednesday, otherwise false
     */
    public boolean isWednesday();
    
    /**
     * Sets wednesday accordingly.
     */
    public void setWednesday(boolean isWednesday);
    
    /**
     * Returns true if thursday, otherwise false
     */
    public boolean isThursday();
    
    /**
     * Sets thursday accordingly.
     */
    public void setThursday(boolean isThursday);
    
    /**
     * Returns true if friday, otherwise false
     */
    public boolean isFriday();
    
    /**
     * Sets friday accordingly.
     */
    public void setFriday(boolean isFriday);
    
    /**
     * Returns true if saturday, otherwise false
     */
    public boolean isSaturday();
    
    /**
     * Sets saturday accordingly.
     */
    public void setSaturday(boolean isSaturday);
    
    /**
     * Returns true if at least one day is set and can be calculated,
     * otherwise false.
     */
    public boolean isAnyDaySet();
    
    /**
     * Returns true if the day specified, in int, is the day to be calculated,
     * otherwise false.
     */
    public boolean isDayOfWeekSet(int dayinWeek);
    
    /**
     * Returns a list of the names of the active days.
     */
    public List getActiveDays();
    
    /**
     * Sets no active days.
     */
    public void setNoActiveDays();
    
    /**
     * Returns the number of days until the next active day given one as today.
     */
    public int getDaysDifference(int day);
}
