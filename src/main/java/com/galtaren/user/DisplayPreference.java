package com.galtaren.user;

import com.galtaren.persistence.Entity;
import com.galtaren.time.IdcDate;

import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Specifies the preferred way to display data.
 *
 */

public interface DisplayPreference extends Entity {

  /**
   * Values for the negative amount indicator. DisplayPreferenceC writes -1234.5 as "(1,234.50)"
   * with this one, and it treats any value other than the two minus forms the same way.
   */
  public static final String AMOUNT_NEGATIVE_PARENTHESIS = "()";
  /**
   * Gives "-1,234.50" for -1234.5 with pattern "#,##0.00".
   */
  public static final String AMOUNT_NEGATIVE_LEADING_MINUS = "- leading";
  /**
   * Gives "1,234.50-" for -1234.5 with pattern "#,##0.00".
   */
  public static final String AMOUNT_NEGATIVE_TRAILING_MINUS = "- trailing";

  /**
   * Return a date format to use
   * @return SimpleDateFormat
   */
  public SimpleDateFormat getDateFormat();

  /**
   * Return a date format pattern to use
   * @return String
   */
  public String getDateFormatPattern();

  /**
   * Set the date format pattern
   * @param pattern
   */
  public void setDateFormatPattern( String pattern );

  /**
   * Return a decimal format to use
   * @return DecimalFormat
   */
  public DecimalFormat getDecimalFormat();

  /**
   * Return a decimal format pattern to use
   * @return String
   */
  public String getDecimalFormatPattern();

  /**
   * Return a decimal format pattern to use
   * @param aPattern
   * @return String
   */
  public String getDecimalFormatPattern(String aPattern);

  /**
   * Return a decimal format to use
   * @param aPattern
   * @return DecimalFormat
   */
  public DecimalFormat getDecimalFormat(String aPattern);

  /**
   * Return a decimal amount separator
   * @return String
   */
  public String getDecimalAmountSeparator();

  /**
   * Return a parsing decimal format to use
   * @return DecimalFormat
   */
  public DecimalFormat getParsingDecimalFormat();

  /**
   * Return a parsing decimal format to use
   * @param aPattern
   * @return DecimalFormat
   */
  public DecimalFormat getParsingDecimalFormat(String aPattern);

  /**
   * Return the list separator
   * @return String
   */
  public String getListSeparator();

  /**
   * Return a negative amount indicator
   * @return String
   */
  public String getNegativeAmountIndicator();

  /**
   * Return the thousands amount separator
   * @return String
   */
  public String getThousandsAmountSeparator();

  /**
   * Return a time format to use
   * @return SimpleDateFormat
   */
  public SimpleDateFormat getTimeFormat();

  /**
   * Return a time format pattern to use
   * @return String
   */
  public String getTimeFormatPattern();

  /**
   * Set the time format pattern
   * @param pattern
   */
  public void setTimeFormatPattern( String pattern );


  /**
   * Return a date time format to use
   * @return SimpleDateFormat
   */
  public SimpleDateFormat getDateTimeFormat();

  /**
   * Return a date time format pattern to use
   * @return String
   */
  public String getDateTimeFormatPattern();

  /**
   * Set the date time format pattern
   * @param pattern
   */
  public void setDateTimeFormatPattern( String pattern );

  /**
   * Set the decimal amount separator
   * @param aSep
   */
  public void setDecimalAmountSeparator(String aSep);

  /**
   * Set the list separator
   * @param aSep
   */
  public void setListSeparator(String aSep);

  /**
   * Set a negative amount indicator
   * @param aString
   */
  public void setNegativeAmountIndicator(String aString);

  /**
   * Set the thousands amount separator
   * @param aSep
   */
  public void setThousandsAmountSeparator(String aSep);

      /**
       * @return The prefered timezone.
       */
      public TimeZone getTimeZone();

  /**
   * Set the timezone value.
   * @param tz new prefered timezone.
   */
      public void setTimeZone(TimeZone tz);
  /**
   * Return the id of the prefered timezone
   * @return id;
   */
  public String getTimeZoneID();
  /**
   * Set the timezone id value.
   * @param id prefered timezone id.
   */
      public void setTimeZoneID(String id);

  /**
   * Return the current date based on preferred time zone
   * @return IdcDate
   */
      public IdcDate getCurrentDate();

      /**
       * @return The language value.
       */
      public String getLanguage();
      /**
       * Set the language value.
       * @param newLanguage The new language value.
       */
      public void setLanguage(String newLanguage);
      /**
       * @return The country value.
       */
      public String getCountry();
      /**
       * Set the country value.
       * @param newCountry The new country value.
       */
      public void setCountry(String newCountry);
      /**
       * @return The variant value.
       */
      public String getVariant();
      /**
       * Set the variant value.
       * @param newVariant The new variant value.
       */
      public void setVariant(String newVariant);

      /**
       * @return The preferred Locale.
       */
      public Locale getLocale();

      /**
       * Set the preferred Locale.
       * @param newLocale The new Locale preference.
       */
      public void setLocale(Locale newLocale);

  /**
   * Returns the format to use for the specific class
   * @param aClass Class for the defined Format
   * @return Format for specified class
   */
  public Format getFormat(Class aClass);
  /**
   * Returns the format to use for the specific class and specified pattern
   * @param aClass Class for the defined Format
   * @param aPattern Pattern to describe the format
   * @return Format for specified class and pattern
   */
  public Format getFormat(Class aClass, String aPattern);

      /**
       * Get the currently defined grouping size for this display preference.
       * @return The current grouping size.
       */
  public int getGroupingSize();

      /**
       * Set the current grouping size for this display preference.
       * @param newGroupingSize The new grouping size to use.
       */
      public void setGroupingSize(int newGroupingSize);

}
