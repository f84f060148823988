/*
 * Implements the business calendar over up to three holiday calendars and a roll convention, each
 * held in an EclipseLink value holder, plus a lag and a lag type. Every business-day test goes
 * through a cached HolidayCalendarCollection built on first use from the non-null calendars and
 * dropped whenever a calendar changes, on resetTransients and in clones. Date stepping moves one
 * day at a time past non-business dates, rolling applies the roll convention only to non-business
 * dates, and payment, settlement and quote dates combine lag arithmetic with a final roll.
 */
package com.galtaren.finance.businessCalendar;

import com.galtaren.exception.IdcIllegalArgumentException;
import com.galtaren.finance.dateGeneration.DateGenerationFactory;
import com.galtaren.finance.dateGeneration.HolidayCalendar;
import com.galtaren.finance.dateGeneration.HolidayCalendarCollection;
import com.galtaren.finance.dateGeneration.RollConvention;
import com.galtaren.persistence.DependentC;
import com.galtaren.time.IdcDate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class BusinessCalendarC
        extends DependentC
        implements BusinessCalendar, Cloneable {


    /**
     * Matches the three holder fields; setHolidayCalendars rejects longer lists.
     */
    private static final int MAXIMUM_NUMBER_HOLIDAY_CALENDARS = 3;
    /**
     * Sentinel values until set; with lag -99 both lag loops run zero times, and lag type -99
     * takes the business-day branch because only LAG_TYPE_CALENDAR selects calendar days.
     */
    public static final int LAG_DEFAULT = -99;
    public static final int LAG_TYPE_DEFAULT = -99;

    /**
     * Derived from the three holders and rebuilt on demand by getHolidayCalendarCollection; being
     * transient, it is skipped by Java serialization.
     */
    private transient HolidayCalendarCollection holidayCalendarCollection;


    /**
     * Slots filled in list order by setHolidayCalendars; a null value marks an unused slot, which
     * is skipped when the cache is built.
     */
    private ValueHolderInterface holidayCalendar1;
    private ValueHolderInterface holidayCalendar2;
    private ValueHolderInterface holidayCalendar3;

    private int lag = LAG_DEFAULT;
    private int lagType = LAG_TYPE_DEFAULT;
    private ValueHolderInterface rollConvention;



    /**
     * Empty holders are created up front so the getters return null rather than failing on a null
     * field.
     */
    public BusinessCalendarC() {
        holidayCalendar1 = new ValueHolder();
        holidayCalendar2 = new ValueHolder();
        holidayCalendar3 = new ValueHolder();

        rollConvention = new ValueHolder();
    }

    public BusinessCalendarC(Collection holidayCalendars, int lag,
                             int lagType, RollConvention rollConvention) {
        // Runs the no-argument constructor first so the holders exist before the setters write
        // into them.
        this();

        setHolidayCalendars(holidayCalendars);
        setRollConvention(rollConvention);
        this.lag = lag;
        this.lagType = lagType;
    }
    
     @Override
     public void resetTransients() {
         super.resetTransients();
         this.holidayCalendarCollection = null;
     }
 

    /**
     * Each step lands strictly after or before the previous result; with weekends as non-business
     * days, 2 from a Friday gives Monday then Tuesday, while 0 returns aDate even if it is not a
     * business date.
     */
    public IdcDate addBusinessDays(int aNumber, IdcDate aDate){
      int cond = (aNumber < 0) ? -1 : 1;
      // Math.abs(Integer.MIN_VALUE) stays negative, so that input makes no steps and returns
      // aDate.
      int num = Math.abs(aNumber);
      IdcDate resultDate = aDate;

      for (int iter = 0; iter < num; iter++) {
         if (cond > 0){
           resultDate = businessDateAfter(resultDate);
         } else {
           resultDate = businessDateBefore(resultDate);
         }
      }
      return resultDate;
    }

    public IdcDate addBusinessDaysTo(int aNumber, IdcDate aDate){
        return addBusinessDays(aNumber, aDate);
    }

    /**
     * Starts from the following day, so the result is always later than aDate, even when aDate is
     * itself a business date.
     */
    public IdcDate businessDateAfter(IdcDate aDate) {
        IdcDate resultDate = aDate.nextDate();

        while (!isBusinessDate(resultDate)) {
            resultDate = resultDate.nextDate();
        }
        return resultDate;
    }

    public IdcDate businessDateBefore(IdcDate aDate) {
        IdcDate resultDate = aDate.previousDate();

        while (!isBusinessDate(resultDate)) {
            resultDate = resultDate.previousDate();
        }
        return resultDate;
    }


    public IdcDate addLagTo(IdcDate aDate) {
        return addLagTo(aDate, true);
    }

    /**
     * If the target date is not a business date then adjust it using the roll
     * criteria for the calendar.
     */
    public
    IdcDate businessDateFor(IdcDate aDate) {
        IdcDate resultDate = aDate;

        // Business dates come back unchanged; a non-business date is returned unrolled when no
        // roll convention is set.
        if ( !(isBusinessDate(resultDate)) ) {
            RollConvention rollConvention = getRollConvention();
            if (rollConvention != null) {
                resultDate = rollConvention.rollDate(resultDate, getHolidayCalendarCollection());
      }
        }
        return resultDate;
    }


    public IdcDate getBusinessDate(IdcDate date) {
        return businessDateFor(date);
    }
    public IdcDate getNextBusinessDate(IdcDate date) {
        return businessDateAfter(date);
    }
    public IdcDate getPrevBusinessDate(IdcDate date) {
        return businessDateBefore(date);
    }


    public void clearHolidayCalendarCollection() {
      this.holidayCalendarCollection = null;
    }

    /**
     * Object.clone copies fields shallowly, so the copy gets fresh holders around the same
     * calendar and roll convention objects, and replacing a calendar on the copy leaves the
     * original unchanged; its cache is cleared so it builds its own. Returns null if cloning is
     * refused.
     */
    public Object clone() {
      BusinessCalendarC aCheckoutCopy = null;

      try {
        aCheckoutCopy = (BusinessCalendarC)super.clone();
      }
      catch (CloneNotSupportedException e) {
        aCheckoutCopy = null;
      }
      if (aCheckoutCopy != null) {
        aCheckoutCopy.holidayCalendar1 = new ValueHolder(getHolidayCalendar1());
        aCheckoutCopy.holidayCalendar2 = new ValueHolder(getHolidayCalendar2());
        aCheckoutCopy.holidayCalendar3 = new ValueHolder(getHolidayCalendar3());
        
        aCheckoutCopy.rollConvention = new ValueHolder(getRollConvention());

        aCheckoutCopy.holidayCalendarCollection = null;
      }
      return aCheckoutCopy;
    }

    public HolidayCalendar getHolidayCalendar1() {
        return (HolidayCalendar)holidayCalendar1.getValue();
    }

    public HolidayCalendar getHolidayCalendar2() {
        return (HolidayCalendar)holidayCalendar2.getValue();
    }

    public HolidayCalendar getHolidayCalendar3() {
        return (HolidayCalendar)holidayCalendar3.getValue();
    }

    /**
     * Builds the cache on first use and again after a setter, resetTransients or clone has cleared
     * it.
     */
    public HolidayCalendarCollection getHolidayCalendarCollection() {
        if (holidayCalendarCollection == null) {
            initializeHolidayCalendarCollection();
        }
      return holidayCalendarCollection;
    }


    public Collection getHolidayCalendars() {
        return getHolidayCalendarCollection().getHolidayCalendars();
    }


    public int getLag() {
      return lag;
    }

    public int getLagType() {
      return lagType;
    }

    public RollConvention getRollConvention() {
        return (RollConvention)rollConvention.getValue();
    }

    public ValueHolderInterface getRollConventionHolder() {
      return rollConvention;
    }


    /**
     * Example: calendars in slots 1 and 3 only give a two-element list in slot order.
     */
    protected void initializeHolidayCalendarCollection() {
        Collection holidays = new ArrayList();
        HolidayCalendar hc;

        if ((hc = getHolidayCalendar1()) != null) {
            holidays.add(hc);
        }
        if ((hc = getHolidayCalendar2()) != null) {
            holidays.add(hc);
        }
        if ((hc = getHolidayCalendar3()) != null) {
            holidays.add(hc);
        }
        HolidayCalendarCollection hcc = DateGenerationFactory.newHolidayCalendarCollection();
        hcc.setHolidayCalendars(holidays);
        holidayCalendarCollection = hcc;
    }


    public boolean isBusinessDate(IdcDate aDate) {
      return getHolidayCalendarCollection().isBusinessDate(aDate);
    }


    protected boolean isBusinessDateForLag(IdcDate aDate) {
      return isBusinessDate(aDate);
    }
    
    
    
    /**
     * Rolls, adds the stored lag, then rolls the result once more; settlementDateFor computes the
     * same date.
     */
    public IdcDate paymentDateFor(IdcDate aDate) {
      return businessDateFor(addLagTo(aDate));
    }

    /**
     * Unlike paymentDateFor, the date is not rolled before the lag is subtracted, only afterward;
     * with business lag 2 and weekends non-business, Monday becomes Thursday.
     */
    public IdcDate quoteDateFor(IdcDate aDate) {
      return businessDateFor(subtractLagFrom(aDate));
    }


    /**
     * Remove the old holidayCalendarCollection, if one exists.
     * The collection structure will be remade when needed.
     */
    public void setHolidayCalendar1(HolidayCalendar aHolidayCalendar) {
        holidayCalendar1.setValue(aHolidayCalendar);
        clearHolidayCalendarCollection();
    }

    /**
     * Remove the old holidayCalendarCollection, if one exists.
     * The collection structure will be remade when needed.
     */
    public void setHolidayCalendar2(HolidayCalendar aHolidayCalendar) {
        holidayCalendar2.setValue(aHolidayCalendar);
        clearHolidayCalendarCollection();
    }

    /**
     * Remove the old holidayCalendarCollection, if one exists.
     * The collection structure will be remade when needed.
     */
    public void setHolidayCalendar3(HolidayCalendar aHolidayCalendar) {
        holidayCalendar3.setValue(aHolidayCalendar);
        clearHolidayCalendarCollection();
    }

    public void addHolidayCalendar(HolidayCalendar hc){
        // A copy of the cached collection's list, so a fourth calendar, which makes
        // setHolidayCalendars throw, leaves the cache as it was.
        Collection hcList = new ArrayList(getHolidayCalendars());
        hcList.add(hc);

        setHolidayCalendars(hcList);
    }
        

    /**
     * Requires a Collection of 3 (or fewer) HolidayCalendars
     *
     * @param aList a List of HolidayCalendars, max of three elements
     * @throws IdcIllegalArgumentException if the List contains more
     *                                     than 3 HolidayCalendars.
     */
    public void setHolidayCalendars(Collection aList) {
        // The size is checked before anything changes, so a rejected list leaves the calendar as
        // it was; a null list fails here with a NullPointerException.
        if (aList.size() > MAXIMUM_NUMBER_HOLIDAY_CALENDARS) {
            throw new IdcIllegalArgumentException("Holiday Calendar collection cannot contain more than three Calendars");
        } else {
          // Clears all three slots so a shorter list keeps no calendar from an earlier, longer
          // one; three calendars replaced by one leave slots 2 and 3 null.
          resetHolidayCalendarValueHolders();
          // Each setter call below clears this cache again, so for a non-empty list the next read
          // rebuilds it from the holders; an empty list leaves it holding the empty list.
          getHolidayCalendarCollection().setHolidayCalendars(aList);
          int count = 1;
          Iterator it = aList.iterator();
          HolidayCalendar hc = null;
          while (it.hasNext()) {
            hc = (HolidayCalendar)it.next();
            // Slots follow the list's iteration order; the size check keeps count at 3 or below.
            switch (count) {
            case 1:
              setHolidayCalendar1(hc);
              break;
            case 2:
              setHolidayCalendar2(hc);
              break;
            case 3:
              setHolidayCalendar3(hc);
              break;
            }
           count++;
          }
        }
    }

    /**
     * Taken as given, with no range check; a negative lag makes the business-day loops in addLagTo
     * and subtractLagFrom run zero times.
     */
    public void setLag(int numberOfDays) {
      this.lag = numberOfDays;
    }

    public void setLagType(int lagTypeParam) {
      this.lagType = lagTypeParam;
    }

    public void setRollConvention(RollConvention newRollConvention) {
        rollConvention.setValue(newRollConvention);
    }

    public IdcDate settlementDateFor(IdcDate aDate) {
      return businessDateFor(addLagTo(aDate));
    }
    
    /**
     * Calendar-type lags subtract days here with no roll; otherwise each lag step moves back to
     * the previous business date, so business lag 1 from Monday with weekends non-business gives
     * Friday.
     */
    public IdcDate subtractLagFrom(IdcDate aDate) {
      IdcDate resultDate = aDate;
      if (getLagType() == LAG_TYPE_CALENDAR) {
        resultDate = resultDate.subtractDays(getLag());
      } else {
        for (int iter = 1; iter <= getLag(); iter++) {
          resultDate = resultDate.previousDate();
          while (!isBusinessDate(resultDate)) {
            resultDate = resultDate.previousDate();
          }
        }
      }
      return resultDate;
    }


    public String toString() {
        StringBuilder buf = new StringBuilder(100)
                .append("HolidayCalendar: ");
        buf.append(getHolidayCalendarCollection());
        if (getRollConvention() != null) {
            buf.append(" RollConvention: ")
                    .append(getRollConvention());
        }
        buf.append(" Lag: ")
                .append(getLag());
        buf.append(" LagType: ")
                .append(getLagType());
        return buf.toString();
    }

    /**
     * Add a lag using the lag internally set
     */
    public IdcDate addLagTo(IdcDate aDate, boolean rollDateBeforeAddingLag){
        return addLagTo(getLag(), aDate, rollDateBeforeAddingLag);
    }

    /**
     * The lag argument replaces the stored lag, but the lag type is still read from the field.
     * Calendar-type lags add days and then roll; business-type lags step forward one business date
     * per unit, so lag 2 from Thursday with weekends non-business gives Monday.
     */
    public IdcDate addLagTo(int lag, IdcDate aDate, boolean rollDateBeforeAddingLag) {
        IdcDate resultDate = aDate;
        if (rollDateBeforeAddingLag) {
          resultDate = businessDateFor(resultDate);
        }

        if (getLagType() == LAG_TYPE_CALENDAR){
            resultDate = resultDate.addDays(lag);
            return businessDateFor(resultDate);
        } else {
          for (int iter = 0; iter < lag; iter++) {
            resultDate = resultDate.nextDate();
            while (!isBusinessDate(resultDate)) {
              resultDate = resultDate.nextDate();
            }
          }
        }
        return resultDate;

    }


    public IdcDate subtractBusinessDays(int aNumber, IdcDate aDate){
      return addBusinessDays(-aNumber, aDate);
    }


    /**
     * Sets values without clearing the cache; setHolidayCalendars, its only caller, updates the
     * cache itself.
     */
    private void resetHolidayCalendarValueHolders(){
      holidayCalendar1.setValue(null);
      holidayCalendar2.setValue(null);
      holidayCalendar3.setValue(null);
    }


}
