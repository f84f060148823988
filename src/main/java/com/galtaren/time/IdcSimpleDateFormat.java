package com.galtaren.time;

import com.galtaren.exception.IdcIllegalResultException;

import java.text.FieldPosition;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Subclass of SimpleDateFormat which does contains some additional Integral
 * extension methods.
 */
public class IdcSimpleDateFormat
    extends SimpleDateFormat
{
    /**
     * Label for the broken-date period (years, months and days all -1).
     */
    public static final String BROKEN_DATE_TERM = "Broken Date";

    /**
     * Short form of the overnight period (days -2).
     */
    public static final String OVER_NIGHT_TENOR_STRING = "ON";

    public static final String OVER_NIGHT_TENOR_EXPANSION = "Today";

    public static final String TOMORROW_NEXT_TENOR_EXPANSION = "Tomorrow";

    /**
     * Short form of the tomorrow-next period (days -3).
     */
    public static final String TOMORROW_NEXT_TENOR_STRING = "TN";

    public static final String FORMAT_DATETIME = "yyyyMMdd HH:mm:ss";

    public static final String FORMAT_DATETIME_DB_1 = "EEE MMM d HH:mm:ss z yyyy";

    public static final String FORMAT_DATETIME_DB_2 = "yyyy-MM-dd HH:mm:ss.S";

    public static final String FORMAT_DATE_ISO = "dd-MMM-yyyy";

    /**
     * Default constructor, for the default timezone. 
     */    
    public IdcSimpleDateFormat()
    {
        super();
    }

    /**
     * Construction using Java SimpleDateFormat syntax string as argument 
     * and initialising the IdcDateFormatSymbols according to the given Locale.
     * @param dateFormat as a String
     * @param locale used for the initialisation (for example, "en_US")
     */
    protected IdcSimpleDateFormat(final String dateFormat, final Locale locale)
    {
        super(dateFormat, locale);
        // This replaces the symbols the superclass built for the locale with the factory's own
        // symbols.
        initDateFormatSymbols(locale);
    }

    /**
     * Construction from a Java SimpleDateFormat syntax string as an argument. 
     * @param dateFormat as a String
     */
    protected IdcSimpleDateFormat(final String dateFormat)
    {
        super(dateFormat);
        initDateFormatSymbols(Locale.getDefault());
    }

    /**
     * The patterns are kept, and only the symbol texts used for names are swapped.
     */
    private void initDateFormatSymbols(final Locale locale)
    {
        IdcDateFormatSymbols symbols 
            = DateTimeFactory.newIdcDateFormatSymbols(locale);
        this.setDateFormatSymbols(symbols);
    }    

    /**
     * Format the given IdcDate according to the rules of this 
     * IdcSimpleDateFormat.
     * @param date the date to be formatted - may not be null
     * @return the date as a String
     */
    public String format(final IdcDate date)
    {
        //
        // If the pattern contains a timezone, it is cut from the pattern
        // and the timezone id is appended to the string instead
        //
        String pattern = toPattern();
        if (reformatPatternWithoutTimezone()) {
            // The pattern is cut before formatting, so the zone abbreviation is replaced by the
            // full zone id, for example "... GMT"; the whole pattern is applied again after.
            try {
                return this.format(date.asJdkDate()) + ' '
                        + getTimeZone().getID();
            } finally {
                applyPattern(pattern);
            }
        }
        return this.format(date.asJdkDate());
    }
    
    /**
     * Format the given IdcDateTime according to the rules of this 
     * IdcSimpleDateFormat. The IdcDateTime will include the time.
     * @param date the date to be formatted - may not be null
     * @return the date as a String
     */
    public String format(final IdcDateTime date)
    {
        //
        // If the pattern contains a timezone, it is cut from the pattern
        // and the timezone id is appended to the string instead
        //
        String pattern = toPattern();
        if (reformatPatternWithoutTimezone())
        {
            try
            {
                return this.format(date.asJdkDate()) + ' '
                        + this.getTimeZone().getID();
            }
            finally
            {
                applyPattern(pattern);
            }
        }
        else
        {
            return this.format(date.asJdkDate());
        }
    }   

    /**
     * Format the given IdcDate according to the rules of this 
     * IdcSimpleDateFormat.
     * @param toAppendTo StringBuffer 
     * @param pos the FieldPosition that has its begin and end index values
     *        set according to the rules of this SimpleDateFormat
     * @return StringBuffer containing the formatted date
     * @pre date != null
     */
    public StringBuffer format(final IdcDate date,
                               final StringBuffer toAppendTo, 
                               final FieldPosition pos)
    {
        // The JDK date of an IdcDate carries its own time of day, and the pattern decides which
        // fields appear.
        return this.format(date.asJdkDate(), toAppendTo, pos);
    }
    
    
    /**
     * Format the given IdcDate according to the rules of this 
     * IdcSimpleDateFormat.
     * @param toAppendTo StringBuilder whose content is copied into the result
     * @param pos the FieldPosition that has its begin and end index values
     *        set according to the rules of this SimpleDateFormat
     * @return StringBuffer containing the formatted date
     * @pre date != null
     */
    public StringBuffer format(final IdcDate date,
                               final StringBuilder toAppendTo, 
                               final FieldPosition pos)
    {
        // The builder's content is copied into a new StringBuffer. The result goes into that copy,
        // and toAppendTo itself is left unchanged.
        return this.format(date.asJdkDate(), 
                new StringBuffer(toAppendTo), pos);
    }
    
    /**
     * Format the given IdcDateTime according to the rules of this
     * IdcSimpleDateFormat. The IdcDateTime will include the time.
     * @param toAppendTo StringBuffer
     * @param pos the FieldPosition that has its begin and end index values
     *        set according to the rules of this SimpleDateFormat
     * @return StringBuffer containing the formatted date
     * @pre date != null
     */
    public StringBuffer format(final IdcDateTime date,
                               final StringBuffer toAppendTo, 
                               final FieldPosition pos)
    {
        return this.format(date.asJdkDate(), toAppendTo, pos);
    }
    
    /**
     * Format the given IdcDateTime according to the rules of this
     * IdcSimpleDateFormat. The IdcDateTime will include the time.
     * @param toAppendTo StringBuilder whose content is copied into the result
     * @param pos the FieldPosition that has its begin and end index values
     *        set according to the rules of this SimpleDateFormat
     * @return StringBuffer containing the formatted date
     * @pre date != null
     */
    public StringBuffer format(final IdcDateTime date,
                               final StringBuilder toAppendTo, 
                               final FieldPosition pos)
    {
        // As in the IdcDate variant, toAppendTo is copied and not modified.
        return this.format(date.asJdkDate(), 
                           new StringBuffer(toAppendTo), 
                           pos);
    }
    
    /**
     * Format the given <i>DatePeriod</i> in its expanded form.
     * @param dp the DatePeriod
     * @return the DatePeriod as a String
     */
    public String format(final DatePeriod dp)
    {
        // This always uses the expanded form, for example "Today" for an overnight period.
        return dp.toString(true);
    }

    /**
     * Format the given <i>DatePeriod</i>, converting the special broken date,
     * overnight and tomorrow-next periods.
     * @param dp the DatePeriod
     * @param expand flag provides conversion of special periods like ON
     * @return the DatePeriod as a String, or null if dp is null
     */
    public static String format(final DatePeriod dp,
                                final boolean expand)
        throws IdcIllegalResultException
    {
        if (dp == null) return null;

        int years = dp.getYears();
        int months = dp.getMonths();
        int days = dp.getDays();

        // Special periods are marked by years and months both being -1, with days as a code: -1
        // broken date, -2 overnight, -3 tomorrow-next. Other day values fall through to the normal
        // text.
        if (years == -1 && months == -1) 
        {
            switch(days) 
            {
                case -1:  return IdcSimpleDateFormat.BROKEN_DATE_TERM;
                case -2:  return expand?IdcSimpleDateFormat.OVER_NIGHT_TENOR_EXPANSION:IdcSimpleDateFormat.OVER_NIGHT_TENOR_STRING;
                case -3:  return expand?IdcSimpleDateFormat.TOMORROW_NEXT_TENOR_EXPANSION:IdcSimpleDateFormat.TOMORROW_NEXT_TENOR_STRING;
                default:
            }
        }
        return dp.toString(expand);
    }
    
    /**
     * Parse the given String as an IdcDate.
     * @param text to be parsed
     * @return the parsed IdcDate, if successful
     * @throws ParseException, if the String cannot be parsed to an IdcDate
     */
    public IdcDate parseDate(final String text)
        throws ParseException
    {
        // The text is parsed with this formatter's pattern, zone and symbols. A ParseException is
        // raised if it does not match.
        java.util.Date date = parse(text);
        return DateTimeFactory.newDate(date);
    }
    

    /**
     * Parse the given String as an IdcDateTime.
     * @param text to be parsed
     * @return the parsed IdcDateTime, if successful
     * @throws ParseException, if the String cannot be parsed to an IdcDateTime
     */
    public IdcDateTime parseDateTime(final String text)
        throws ParseException
    {
        java.util.Date date = parse(text);
        return DateTimeFactory.newDateTime(date);
    }

    /**
     * Parse the given String as a <i>DatePeriod</i>.
     * @param text to be parsed
     * @return the parsed DatePeriod, if successful
     * @throws ParseException if the String cannot be parsed as a DatePeriod
     */
    public DatePeriod parseDatePeriod(final String text)
        throws ParseException
    {
        // The text is not checked against this formatter's pattern. Parsing is done entirely by
        // the factory.
        return DateTimeFactory.newDatePeriod( text );
    }

    /**
     * Used when printing with a timezone, as SimpleDateFormat does
     * not seem to use the timezone id.
     * @param timeString string representing the time
     * @return formatted string either with or without timezone
     */
    private String reformatStringWithTimeZoneId(final String timeString)
    {
        String result = timeString;
        TimeZone tz = this.getTimeZone();
        String timeZoneId = tz.getID();

        // The position found in the pattern is used as the cut position in the formatted string.
        int index = this.toPattern().indexOf(" z");
        if (index != -1)
        {
            result = timeString.substring(0, index + 1) + ' ' + timeZoneId;
        }
        return result;
    }

    /**
     * If the pattern contains a timezone, cuts the pattern at the timezone
     * so that the timezone id can be appended by the caller, which applies
     * the whole pattern again after formatting.
     * @return true if the pattern contained a timezone and was changed
     */
    private boolean reformatPatternWithoutTimezone()
    {
        boolean shouldBeReformatted = false;
        // A zone field is recognised only as " z", with a space before it. applyPattern replaces
        // the pattern of this formatter until the caller applies the whole pattern again.
        int index = toPattern().indexOf(" z");
        if (index != -1)
        {
            shouldBeReformatted = true;
            applyPattern(toPattern().substring(0, index));
        }
        return shouldBeReformatted;
    }


}
