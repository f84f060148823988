package com.galtaren.time;

import com.galtaren.exception.IdcIllegalResultException;
import com.galtaren.persistence.DependentC;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Comparator;
import java.util.Objects;

/**
 * DatePeriod is encapsulation of a time period.  That is, a unit and the number of units.  Therefore, typically
 * you might say that the DatePeriod is 1M. The 1 would be considered the length and the M the unit.
 *
 */
public class DatePeriodC extends DependentC 
    implements DatePeriod 
{
    

    /**
     * These are the only unit letters accepted by parsing and by the char constructor.
     */
    private static final String ALL_UNITS = "" + YEAR + MONTH + WEEK + DAY + HOUR + MINUTE + SECOND;
    private static final char DEFAULT_UNIT = DAY;
    /**
     * This value is the char 0, which is not in ALL_UNITS. A term with no letter therefore fails
     * the unit check and raises ParseException.
     */
    private static final char DEFAULT_LENGTH = 0;
    private static final Character DAY_CH = new Character(DAY);
    private static final Character MONTH_CH = new Character(MONTH);
    private static final Character SECOND_CH = new Character(SECOND);
    private static final Character YEAR_CH = new Character(YEAR);    

    /**
     * Statically defined spotDate period.
     */
    public static final DatePeriod SPOT_DATE_PERIOD = new DatePeriodC(0, DAY);
    
    /**
     * Statically defined today's date period
     */
    public static final DatePeriod TODAY_DATE_PERIOD = new DatePeriodC(-2, DAY);
    
    /**
     * Statically defined tomorrow's date period
     */
    public static final DatePeriod TOMORROW_DATE_PERIOD = new DatePeriodC(-1, DAY);
    
    /**
     * Statically defined spot next's date period
     */
    public static final DatePeriod SPOT_NEXT_DATE_PERIOD = new DatePeriodC(1, DAY);
    
    private Integer length;
    private Character unit;
    
    /**
     * Orders periods by compareTo, which measures length in hours. Periods such as 1M and 30D
     * therefore sort as equal.
     */
    class DatePeriodComparatorC 
        implements Comparator, Serializable
    {
        public int compare(Object object1, Object object2)
        {
            return ((DatePeriod)object1).compareTo(object2);
        }
    }
    
    public DatePeriodC() {
        
    }

    /**
     * Builds a period in months, or in seconds (months converted
     * to seconds) when seconds are given.
     *
     * @param months     the number of months
     * @param seconds    the number of seconds
     */
    protected DatePeriodC(int months, int seconds) {
        // Any nonzero seconds switch the unit to seconds so that no seconds are lost. For example,
        // 1 month and 5 seconds gives 2,592,005S.
        if (seconds == 0) {
            unit = MONTH_CH ;
            length = months;
        }
        else {
            unit = SECOND_CH ;
            length = (months * this.SECONDS_PER_MONTH) + seconds;
        }
    }


    /**
     * Builds a period in days if days are given, otherwise in months
     * if months are given, otherwise in years.
     *
     * @param years    Nb. of years
     * @param months   Nb. of months
     * @param days     Nb. of days
     */
    protected DatePeriodC(int years, int months, int days) {
        // The smallest unit with a nonzero count wins. 1Y 2M 0D becomes 14M, and 1Y 0M 3D becomes
        // 363D.
        if (days != 0) {
            unit = DAY_CH ;
            length = (years * this.DAYS_PER_YEAR) + (months * this.DAYS_PER_MONTH) + days;
        }
        else if (months != 0) {
            unit = MONTH_CH ;
            length = (years * 12) + months;
        }
        else {
            unit = YEAR_CH ;
            length = years;
        }
    }


    /**
     * Parses the term (ex. 1M, 5D).
     *
     * @param term  a number followed by a unit letter e.g. 2M, 3Y, 7D
     *
     * @throws  ParseException
     *          If the passed parameter is improperly formatted, doesn't have a valid time unit, or
     *          has more than one time unit
     */
    protected DatePeriodC(String term) throws java.text.ParseException {
        super();

        term = term.trim(); // remove the leading and trailing spaces

        char unitChar = DEFAULT_LENGTH;
        int unitIndex = 0;

        // find the time unit and its position
        for (unitIndex = 0; unitIndex <  term.length(); unitIndex++) {
            // Only the first letter is taken as the unit. Any later letter makes the check below
            // fail.
            if ( Character.isLetter(term.charAt(unitIndex)) )  {
                unitChar = term.charAt(unitIndex);
                break;
            }
        }

        // Lower-case unit letters are accepted, so "3m" parses as 3M.
        unitChar = Character.toUpperCase(unitChar);

        // is unitChar valid?, is it the last character?
        if ( (ALL_UNITS.indexOf(unitChar) != -1) && (unitIndex == (term.length() - 1))) {
            try {
                // The text before the letter must be an integer. For "M" alone this is an empty
                // string, which fails the parse and is reported as ParseException.
                length = Integer.parseInt( term.substring(0,unitIndex).trim());
                unit = unitChar;
            }
            catch(NumberFormatException ex) {
                throw new java.text.ParseException(term, 0);
            }
        }
        else {
            throw new java.text.ParseException(term, 0);
        }
    }



    /**
     * Add a date period and return a date period
     */
    public DatePeriod add(DatePeriod aDatePeriod)
    {
        // Both periods are converted to the finer unit before adding, so 1M plus 1W becomes 30 + 7
        // = 37D.
        char GCF = getGCFUnit(getUnit(), aDatePeriod.getUnit());
        // The sum is truncated to an int, so any fraction left after conversion is dropped.
        return new DatePeriodC((int)(lengthAsUnit(GCF) + aDatePeriod.lengthAsUnit(GCF)),
                GCF);
    }
    
    public IdcDate add(IdcDate aDate)
    {
         // Month and year periods move by calendar months. Other units move by whole days, so any
         // sub-day part is dropped here.
         if((getUnit() == MONTH) || (getUnit() == YEAR))
             return aDate.addMonths((int)asMonths());
         else
           return aDate.addDays(asDays());
    }
    
    public IdcDateTime add(IdcDateTime aDateTime)
    {
        if((getUnit() == MONTH) || (getUnit() == YEAR))
            return aDateTime.addMonths((int)asMonths());
        else
            try {
                return aDateTime.addSeconds(asSeconds());
            } catch (IdcIllegalResultException ex) {
                // When asSeconds throws because the total exceeds the int range, the shift is
                // split into whole days plus the remaining hours, minutes and seconds.
                return aDateTime.addDays(asDays()).addSeconds((int)Math.round(asHours() % HOURS_PER_DAY * SECONDS_PER_HOUR));
            }
    }
        
    public int asDays()
    {   // call the non integer version and truncate                                
            // The fractional day is dropped, so 36H gives 1.
            return (int) asDaysUntruncated();
    }
    /**
     * @return double
     */
    public double asMonths()
    {
        return (asHours()/HOURS_PER_MONTH);
    }
    /**
     * @return int
     */
    public int asSeconds() throws IdcIllegalResultException
    {
        long result =0;
        switch (getUnit()) {
        case YEAR:
        	result = (long) getLength() * SECONDS_PER_YEAR;
                break;
            case MONTH:
            	result = (long) getLength() * SECONDS_PER_MONTH;
                break;
            case WEEK:
            	result = (long) getLength() * SECONDS_PER_WEEK;
                break;
            case DAY:
            	result = (long) getLength() * SECONDS_PER_DAY;
                break;
            case HOUR:
            	result = (long) getLength() * SECONDS_PER_HOUR;
            	break;    
            case MINUTE:
            	result = (long) getLength() * SECONDS_PER_MINUTE;
            	break;   
            case SECOND:
            	result = getLength();
                break;
            default:
        }
        // The result is rejected at Integer.MAX_VALUE and above so that the narrowing cast below
        // cannot wrap.
        if(result >=Integer.MAX_VALUE)
        	throw new IdcIllegalResultException("integer overflow");
        else
        	return (int)result;
    }
    /**
     * @return double
     */
    public double asWeeks()
    {
        return asHours()/HOURS_PER_WEEK;
    }

    /**
     * @return double
     */
    public double asYears()
    {
        return asHours()/HOURS_PER_YEAR;
    }
    
    /**
    * Compares the two periods by their length in hours.
    */
    public int compareTo(DatePeriod that)
    {
        // Periods are compared by total hours, so 1Y and 12M compare as equal even though equals()
        // treats them as different.
        double delta = this.asHours() - that.asHours();
        return (delta > 0) ? 1 : (delta < 0) ? -1 : 0;
    }
    
    /**
     *  A wrapper for compareTo() for use with other non-java.lang
     *  classes, such as DatePeriod.
     */
    public int compareTo(Object compareToObject) throws ClassCastException
    {
        return this.compareTo((DatePeriod) compareToObject);
    }

    /**
         * Determines whether two DatePeriod objects are equal.
         */
    public boolean equals(Object object)
    {
        // Equality requires the same class, the same length and the same unit, so 12M does not
        // equal 1Y.
        if ((object != null) && (object.getClass() == this.getClass()))
        {
            DatePeriodC castObject = (DatePeriodC) object;
            return (Objects.equals(length, castObject.length) && Objects.equals(unit, castObject.unit));
        }
        else
        {
           return false;
        }
    }
    
    /**
     * Create a DatePeriod from the time elapsed between two IdcDates - in days.
     * No check is performed to make sure the dates are in order.
     */
    public static DatePeriod fromDaysBetweenDates(IdcDate firstDate, IdcDate secondDate)
    {
        // A negative result is kept when secondDate comes before firstDate.
        return new DatePeriodC(firstDate.daysTo(secondDate), DAY);
    }
    
    public Comparator getComparator()
    {
        return new DatePeriodComparatorC();
    }
    
    public int getDays()
    {
        // Returns the days left after whole 30-day months, so 45D gives 15.
        return asDays()%DAYS_PER_MONTH;
    }
    
    /**
     * @return int
     */
    public int getHours()
    {
       // Returns the hours left after whole days, so 30H gives 6.
       return  (int)asHours() % HOURS_PER_DAY;
    }
    
    /**
     * @return int
     */
    public int getMinutes()
    {
        return  (int)asMinutes() % MINUTES_PER_HOUR;
    }
    
    /**
     * @return int
     */
    public int getMonths()
    {
        // Returns the months left after whole years, so 14M gives 2.
        return  (int)asMonths() % 12;
    }
    
    /**
     * given a period of 13 months, @return 13;
     */
    public int getMonthsAmount(){
        return (int)asMonths();
    }
    
    /**
     * @return int
     */
    public int getSeconds()
    {
        int result = 0;
        switch (getUnit()) {
            case YEAR:
            case MONTH:
            case WEEK:
            case DAY:
            case HOUR:
            {
                double m = asMinutes();                
                // The seconds are taken from the fractional minute and rounded. For a SECOND
                // period the length modulo one minute is returned instead.
                result = (int)Math.round((m-(int)m)*SECONDS_PER_MINUTE);
                break;
            }
           
            case SECOND:
                result = getLength() % SECONDS_PER_MINUTE;
                break;                        

            default:
        }    
       return result;
    }
    
    /**
     * @return int
     */
    public int getSecondsAmount()
    {
        double m = asMonths();
        // The fractional month is converted to seconds and rounded. For example, 45D is 1.5
        // months, which gives 1,296,000 seconds.
        return (int)Math.round((m-(int)m)*SECONDS_PER_MONTH);
    }
    
    /**
     * @return int
     */
    public int getYears()
    {
        return  (int)asYears();
    }
    
  
        
    public int hashCode()
    {
        // Built from the same length and unit that equals() compares, so equal objects always
        // produce equal hashes.
        return (getLength()+getUnit());
    }

    public boolean isGreaterThan(DatePeriod otherDatePeriod)
    {
        return (compareTo(otherDatePeriod) > 0);
    }
    /**
     * Determine if this date period is less than the passed date period
     * @param otherDatePeriod to check against
     * @return true if this date period is less than otherDatePeriod
     */
    public boolean isLessThan(DatePeriod otherDatePeriod)
    {
        return (compareTo(otherDatePeriod) < 0);
    }
    
    /**
     * 
     * isSameAs
     *  
     * @param aDatePeriod
     * @return boolean
     */
    public boolean isSameAs(DatePeriod aDatePeriod) 
    {
        return  (compareTo(aDatePeriod) == 0);
    }
    
    public DatePeriod multiplyDatePeriod(int numberOfTimes)
    {
        // The unit is unchanged. An int overflow in the product is not detected.
        return new DatePeriodC(getLength()*numberOfTimes,getUnit());
    }
    
    /**
     * 
     * subtract a date period from this one
     * 
     * @param aDatePeriod
     */
    public DatePeriod subtract(DatePeriod aDatePeriod)
    {
        char GCF = getGCFUnit(getUnit(), aDatePeriod.getUnit());
        // The difference uses the finer unit, as in add(), and may be negative.
        return new DatePeriodC( (int)(lengthAsUnit(GCF) - aDatePeriod.lengthAsUnit(GCF)), GCF);
    }
    
    public IdcDate subtract(IdcDate aDate)
    {
         if((getUnit() == MONTH) || (getUnit() == YEAR))
             return aDate.subtractMonths((int)asMonths());
         else
           return aDate.subtractDays(asDays());
    }
    
    public IdcDateTime subtract(IdcDateTime aDateTime)
    {
    	if((getUnit() == MONTH) || (getUnit() == YEAR))
            return aDateTime.subtractMonths((int)asMonths());
        else{
            try {
                    return aDateTime.subtractSeconds(asSeconds());
            } catch (IdcIllegalResultException ex) {
                    // This mirrors add(IdcDateTime): an out-of-range seconds count is applied as
                    // days plus the remainder.
                    return aDateTime.subtractDays(asDays()).subtractSeconds((int)Math.round(asHours() % HOURS_PER_DAY * SECONDS_PER_HOUR));
            }
        }
    }
    
    public String toString()
    {
        return toString(true);
    }
    
    /**
    * length ex. 1M, 1Y, etc.
    * An unknown unit falls back to days.
    */
    protected DatePeriodC(int len, char unitChar) {
        // An unknown unit letter falls back to days while the length is kept, so (5, 'X') gives
        // 5D.
        if(ALL_UNITS.indexOf(unitChar) == -1)
            unitChar = DEFAULT_UNIT;
        unit = unitChar;
        length = len;
    }

    /**
     * @return double
     */
    private double asDaysUntruncated()
    {
        return asHours() / HOURS_PER_DAY;
    }    
    /**
     * @return double
     */
    public double asHours()
    {
        switch (getUnit()) {
        case YEAR:
            return getLength() * HOURS_PER_YEAR;
        	
        case MONTH:
            return getLength() * HOURS_PER_MONTH;
            
        case WEEK:
            return getLength() * HOURS_PER_WEEK;
        case DAY:
            return getLength()* HOURS_PER_DAY;
        
        case HOUR:
            return getLength();
        
        case MINUTE:
            return getLength()/(double)MINUTES_PER_HOUR;
        
        case SECOND:
            return getLength()/(double)SECONDS_PER_HOUR;
            
        default:
            return 0;
        }                             
    }
    
    /**
     * @return double
     */
    public double asMinutes()
    {
       // Goes through asSeconds, so it throws when the total seconds exceed the int range.
       return asSeconds()/SECONDS_PER_MINUTE;
    }
    
    /**
     * Getter
     * @return int
     */
    public int getLength() {
        // A period with no length set reads as length 0.
        if( length == null) {
            return 0;
        }

        return  length.intValue();
    }
    

    /**
     * Setter
     * @param aLength
     */
    public void setLength(int aLength) {
        length = new Integer(aLength);
    }
    
    
    /**
     * Getter
     * @return char
     */
    public char getUnit() {
        // A period with no unit set reads as days.
        if( unit == null) {
            return DEFAULT_UNIT;
        }

        return unit.charValue();
    }
    
    
    /**
     * Setter
     * @param aUnit
     */
    public void setUnit(char aUnit) {
        unit = new Character( aUnit);
    }
    
    public double lengthAsUnit(char unit)
    {
         switch (unit) {
            case YEAR:
                return asYears();
            
            case MONTH:
                return asMonths();
            
            case WEEK:
                return asWeeks();
            
            case DAY:
                 return asDaysUntruncated();
             
            case HOUR:
                 return asHours();
            case MINUTE:
                 return asMinutes();
            
            case SECOND:
                 return asSeconds();
                
            default:
                 return 0;
            }  
    }
    
    public String toString(boolean expand)
    {
       // The expanded form adds "s" only when the length is above 1, giving "1 Month" but "2
       // Months" and "0 Month".
       StringBuilder repr = new StringBuilder(30).append(length.toString());
       switch (getUnit()) {
              case YEAR:
                  repr.append(expand ? " Year" : "Y");
                  break;              
              case MONTH:
                  repr.append(expand ? " Month" : "M");
                  break; 
              case WEEK:
                  repr.append(expand ? " Week" : "W");
                  break;          
              case DAY:
                  repr.append(expand ? " Day" : "D");
                  break;
              case HOUR:
                  repr.append(expand ? " Hour" : "H");
                  break;                 
              case MINUTE:
                  repr.append(expand ? " Minute" : "T");
                  break;                 
                  
              case SECOND:
                  repr.append(expand ? " Second" : "S");
                  break;
          } 
          if (getLength() > 1 && expand)
              repr.append('s');
              
          return repr.toString();
    }
    
    public String toSegmentedString()
    {
        // Each field is the remainder below the next larger unit, so 400D gives "1Y 1M 10D ". Zero
        // fields are left out, and a zero period gives an empty string.
        int y = getYears();
        int m = getMonths();
        int d = getDays();
        int h = getHours();
        int min = getMinutes();
        int s = getSeconds();
        
        return "" +
                ((y == 0) ? "" : y+"Y ") + 
                ((m == 0) ? "" : m+"M ") +
                ((d == 0) ? "" : d+"D ") +
                ((h == 0) ? "" : h+"H ") +
                ((min == 0) ? "" : min+"T ") +
                ((s == 0) ? "" : s+"S ");
    }

	/**
     * Return the greatest common divisor unit.  This is used when determining how to ADD two period units together.
     * @param unit1
     * @param unit2
     * @return
     */
    private static char getGCFUnit(char unit1, char unit2)
    {
        // SECOND and MINUTE are checked first because either unit divides every other unit.
        if (unit1 == SECOND || unit2 == SECOND)
            return SECOND;
        if (unit1 == MINUTE || unit2 == MINUTE)
            return MINUTE;
        else if (unit1 == HOUR || unit2 == HOUR)
            return HOUR;
        else if (unit1 == DAY || unit2 == DAY)
            return DAY;
        else if (unit1 == WEEK  || unit2 == WEEK )
            return unit1 == unit2 ? WEEK : DAY;
        else if (unit1 == MONTH || unit2 == MONTH)
            return MONTH;
        else
            return YEAR;
    }

	

}
