package com.galtaren.user;

import com.galtaren.exception.IdcIllegalArgumentException;
import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.EntityC;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.time.IdcDateTime;
import com.galtaren.util.FormatFactory;

import java.sql.Time;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.eclipse.persistence.descriptors.DescriptorEvent;

/**
 * Specifies the preferred way to display data.
 *
 */

public class DisplayPreferenceC
  extends EntityC
  implements DisplayPreference {

  /**
   * Country
   */
  private String country;

  /**
   * Language
   */
  private String language;

  /**
   * Variant
   */
  private String variant;

  /**
   * Date format pattern to use for SimpleDateFormat
   */
  private String dateFormatPattern;

  /**
   * Time format pattern to use for SimpleDateFormat
   */
  private String timeFormatPattern;

  /**
   * DateTime format pattern to use for SimpleDateFormat
   */
  private String dateTimeFormatPattern;

  /**
   * Negative amount indicator to use for DecimalFormat
   */
  private String negativeAmountIndicator = null;

  /**
   * Thousands amount separator to use for DecimalFormat
   */
  private String thousandsAmountSeparator = null;

  /**
   * Decimal separator to use for DecimalFormat
   */
  private String decimalAmountSeparator = null;

  /**
   * List separator to use for arrays and lists
   */
  private String listSeparator = null;

      /**
   * Time zone ID
   */
  private String timeZoneID = null;
    /**
     * The number of digits between grouping separators in a string representation of a specific value
     */
    private int groupingSize = 3;

  /**
   * Time zone
   */
  transient private TimeZone timeZone;

      /**
       * The preferred Locale.
       */
      transient private Locale locale;

  /**
   * Constructs a blank display preference
   */
  public DisplayPreferenceC() {
      super();
      // With the date-time pattern left null, these defaults combine to "yyyy/MM/dd HH:mm:ss".
      this.dateFormatPattern = "yyyy/MM/dd";
      this.timeFormatPattern = "HH:mm:ss";
      this.dateTimeFormatPattern = null;  //means that getDateTimeFormatPattern uses dateFormatPattern + ' ' + timeFormatPattern
      this.negativeAmountIndicator = AMOUNT_NEGATIVE_PARENTHESIS;
      this.thousandsAmountSeparator = ",";
      this.decimalAmountSeparator = ".";
      // The list separator defaults to a period, the same character as the decimal separator.
      this.listSeparator = ".";
      // The default zone's ID is copied at construction, so a later change of default does not
      // move this preference.
      this.timeZoneID = DateTimeFactory.getDefaultTimeZone().getID();
  }

  /**
   * The cached TimeZone and Locale are transient, and clearing them makes the getters rebuild both
   * from the persisted ID and locale fields.
   */
  public void resetTransients() {
      super.resetTransients();
      timeZone = null;
      locale=null;
  }

  /**
   * Returns the time zone ID value.
   */
  public String getTimeZoneID() {
    // A null ID is not stored back; each call returns the current default zone's ID.
    if ( timeZoneID == null ) {
      return DateTimeFactory.getDefaultTimeZone().getID();
    } else {
      return timeZoneID;
    }
  }
  /**
   * Sets the time zone ID value.
   */
  public void setTimeZoneID(String aTimeZoneID){
      this.timeZoneID = aTimeZoneID;
      // allow a log message to be printed for early detection of problem
      getTimeZone();
  }

  /**
   * @return The prefered timezone.
   */
  public TimeZone getTimeZone() {
      // Built once and cached. TimeZone.getTimeZone returns GMT for an unrecognised ID instead of
      // throwing, so the catch and the default-zone fallback only cover exceptional failures.
      if ( timeZone == null ) {
          try {
              timeZone = TimeZone.getTimeZone(getTimeZoneID());
          } catch ( Exception e) {
              if ( log.isInfoEnabled() ) {
                  log.info
                  ("DisplayPreferenceC: unable to construct timezone using "
                   + " id=" + getTimeZoneID()
                   + " for display preference #" + this.getObjectID()
                   + ", defaulting to " + DateTimeFactory.getDefaultTimeZone());
              }
          }
          if (timeZone == null) {
              timeZone = DateTimeFactory.getDefaultTimeZone();
          }
      }
      return timeZone;
  }

  /**
   * Sets the time zone value.
   */
  public void setTimeZone(TimeZone aTimeZone){
    // Sets the cache and the persisted ID together so they agree.
    timeZone = aTimeZone;
    this.timeZoneID = aTimeZone.getID();
  }

  /**
   * @return The preferred lanugage.
   */
  public String getLanguage() {
      return this.language;
  }

  /**
   * Set the preferred lanugage.
   */

  public void setLanguage(String language) {
      this.language = language;
      // The cache is cleared so getLocale rebuilds it with the new language; country and variant
      // do the same.
      this.locale=null;
      // allow a log message to be printed for early detection of problem
      getLocale();
  }

  /**
   * @return The preferred country.
   */
  public String getCountry() {
      return this.country;
  }

  /**
   * Set the preferred country.
   */
  public void setCountry(String country) {
      this.country=country;
      this.locale=null;
      // allow a log message to be printed for early detection of problem
      getLocale();
  }

  /**
   * @return The preferred variant.
   */
  public String getVariant() {
      return this.variant;
  }

  /**
   * Set the preferred variant.
   */

  public void setVariant(String variant) {
      this.variant = variant;
      this.locale=null;
      // allow a log message to be printed for early detection of problem
      getLocale();
  }

  /**
   * @return The prefered Locale.
   */
  public Locale getLocale() {
      // The Locale constructors throw NullPointerException on a null language or country, so an
      // unset part ends in the catch and falls back to Locale.getDefault(). An empty variant uses
      // the two-argument constructor.
      if ( locale == null ) {
          try {
              if ( this.variant==null || this.variant.length()==0 ) {
                  locale = new Locale(this.language,this.country);
              } else {
                  locale = new Locale(this.language,this.country,this.variant);
              }
          } catch ( Exception e) {
              if ( log.isInfoEnabled() ) {
                  log.info
                  ("DisplayPreferenceC: unable to construct locale using "
                   +" language="+this.language
                   +" country="+this.country
                   +" variant="+this.variant
                   +" for display preference #" + this.getObjectID()
                   +", defaulting to " + Locale.getDefault());
              }
          }
          if (locale == null) {
              locale = Locale.getDefault();
          }
      }
      return locale;
  }
  /**
   * Set the new Locale preference.
   */
  public void setLocale(Locale locale) {
      // Copies the parts back so the persisted fields match the cached Locale; a part the Locale
      // lacks is stored as an empty string, not null.
      this.locale = locale;
      this.country = locale.getCountry();
      this.language = locale.getLanguage();
      this.variant = locale.getVariant();
  }

  /**
   * Set the date format pattern
   */

  public void setDateFormatPattern( String pattern ) {
  this.dateFormatPattern = pattern;
  }

  /**
   * Return a date format pattern to use
   * @return String
   */
  public String getDateFormatPattern() {
  return this.dateFormatPattern;
  }

  /**
   * Return a date format to use
   * @return SimpleDateFormat
   */
  public SimpleDateFormat getDateFormat() {
  // A new instance each call, because SimpleDateFormat is not thread-safe. Non-lenient parsing
  // rejects values such as month 13. Unlike the time and date-time formats, this format gets no
  // time zone.
  SimpleDateFormat df = new SimpleDateFormat(getDateFormatPattern());
  df.setLenient(false);
  return df;
  }

    /**
     * Returns the current date, considers the preferred time zone
     * @return IdcDate
     */
    public IdcDate getCurrentDate(){
      // The current instant is converted to the preferred zone before the date is taken, so near
      // midnight the result can differ from the server's local date.
      return DateTimeFactory.newDateTime().getDateTime(getTimeZone()).getDate();
    }

  /**
   * Return a time format pattern to use
   * @return String
   */
  public String getTimeFormatPattern() {
  return this.timeFormatPattern;
  }

  public void setTimeFormatPattern( String pattern ) {
  this.timeFormatPattern = pattern;
  }

  /**
   * Return a time format to use
   * @return SimpleDateFormat
   */
  public SimpleDateFormat getTimeFormat() {
  SimpleDateFormat df = new SimpleDateFormat(getTimeFormatPattern());
  df.setLenient(false);
      df.setTimeZone(getTimeZone());
  return df;
  }

  /**
   * Return a date time format pattern to use
   * @return String
   */
  public String getDateTimeFormatPattern() {
      // Without an explicit pattern, the date and time patterns are joined by one space and read
      // at each call, so later changes to either part carry through.
      if ( this.dateTimeFormatPattern == null ) {
          return getDateFormatPattern() + ' ' + getTimeFormatPattern();
      }
      return this.dateTimeFormatPattern;
  }

  public void setDateTimeFormatPattern( String pattern ) {
  this.dateTimeFormatPattern = pattern;
  }

  /**
   * Return a date time format to use
   * @return SimpleDateFormat
   */
  public SimpleDateFormat getDateTimeFormat() {
  SimpleDateFormat df = new SimpleDateFormat(getDateTimeFormatPattern());
  df.setLenient(false);
      df.setTimeZone(getTimeZone());
  return df;
  }

    /**
     * Gets the number of digits between grouping separators in a string representation of a specific value
     * @return The grouping size
     */
    public int getGroupingSize() {
        return this.groupingSize;
    }

    /**
     * Sets the grouping size in a string representation of a specific value
     *@param groupingSize - The grouping size.
     */
    public void setGroupingSize(int groupingSize){
        this.groupingSize = groupingSize;
    }

  /**
   * Return a decimal format pattern to use
   * @return String
   */
  public String getDecimalFormatPattern() {
     // Read back from the configured format, so the pattern includes the grouping size and the
     // negative prefix and suffix applied there.
     return getDecimalFormat().toPattern();
  }

  /**
   * Return a decimal format to use
   * @return DecimalFormat
   */
  public DecimalFormat getDecimalFormat() {
  return getDecimalFormat(null);
  }

  /**
   * Return a decimal format pattern to use
   * @return String
   */
  public String getDecimalFormatPattern(String aPattern) {
     return getDecimalFormat(aPattern).toPattern();
  }

  /**
   * Return a decimal format to use with a specific pattern
   * @param aPattern
   * @return DecimalFormat
   */
  public DecimalFormat getDecimalFormat(String aPattern) {
  // A null pattern starts from the default-locale DecimalFormat.
  DecimalFormat df = aPattern==null ? new DecimalFormat() : new DecimalFormat(aPattern);
  DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
  // Each separator string must be non-empty; only its first character is used.
  dfs.setGroupingSeparator(this.thousandsAmountSeparator.charAt(0));
  dfs.setDecimalSeparator(this.decimalAmountSeparator.charAt(0));
  // The monetary separator is set too, so currency patterns use the same decimal character.
  dfs.setMonetaryDecimalSeparator(this.decimalAmountSeparator.charAt(0));
  df.setDecimalFormatSymbols(dfs);
  // This overrides the grouping in the pattern: with size 3 and ",", 1234567 prints as
  // "1,234,567".
  df.setGroupingSize(this.getGroupingSize());
  // The prefix and suffix are set after the pattern, so they replace the pattern's own negative
  // subpattern: "#,##0.00;-#,##0.00" still prints -5 as "(5.00)" by default.
  if ( this.negativeAmountIndicator.equals(AMOUNT_NEGATIVE_TRAILING_MINUS) ) {
      df.setNegativePrefix("");
      df.setNegativeSuffix("-");
  } else if ( this.negativeAmountIndicator.equals(AMOUNT_NEGATIVE_LEADING_MINUS) ) {
      df.setNegativePrefix("-");
      df.setNegativeSuffix("");
  } else {
      // Default to AMOUNT_NEGATIVE_PARENTHESIS
      df.setNegativePrefix("(");
      df.setNegativeSuffix(")");
  }
  return df;
  }

  /**
   * Return a decimal amount separator to use
   * @return String
   */
  public String getDecimalAmountSeparator() {
      return this.decimalAmountSeparator;
  }

  /**
   * Return a parsing decimal format to use
   * @return DecimalFormat
   */
  public DecimalFormat getParsingDecimalFormat() {
      // The explicit leading-minus subpattern means parsing expects "-1,234.56" whatever the
      // display indicator is.
      return getParsingDecimalFormat("#,##0.00;-#,##0.00");
  }

  /**
   * Return a parsing decimal format to use
   * @param aPattern
   * @return DecimalFormat
   */
  public DecimalFormat getParsingDecimalFormat(String aPattern) {
      // Unlike getDecimalFormat, the negative form and the monetary separator stay as the pattern
      // and locale give them.
      DecimalFormat df = new DecimalFormat(aPattern);
      DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
      dfs.setGroupingSeparator(this.thousandsAmountSeparator.charAt(0));
      dfs.setDecimalSeparator(this.decimalAmountSeparator.charAt(0));
      df.setDecimalFormatSymbols(dfs);
      df.setGroupingSize(this.getGroupingSize());
      return df;
  }

      /**
   * Return a list separator with default of period.
   * @return String
   */
  public String getListSeparator() {
      return this.listSeparator;
  }

  /**
   * Return a negative amount indicator
   * @return String
   */
  public String getNegativeAmountIndicator() {
      return this.negativeAmountIndicator;
  }

  /**
   * Return a thousands amount separator to use
   * @return String
   */
  public String getThousandsAmountSeparator() {
      return this.thousandsAmountSeparator;
  }

  /**
   * Set a decimal amount separator
   * @param aSep
   */
  public void setDecimalAmountSeparator(String aSep) {
      this.decimalAmountSeparator = aSep;
  }

      /**
   * Set a list separator
   * @param aSep
   */
  public void setListSeparator(String aSep) {
      this.listSeparator = aSep;
  }

  /**
   * Set a negative amount indicator
   * @param aString
   */
  public void setNegativeAmountIndicator(String aString) {
      this.negativeAmountIndicator = aString;
  }

  /**
   * Set a thousands amount separator
   * @param aSep
   */
  public void setThousandsAmountSeparator(String aSep) {
      this.thousandsAmountSeparator = aSep;
  }

  protected boolean supportsCustomFieldFeature() {
    return true;
  }

  /**
   * Custom fields on display preferences are created as user preference custom fields.
   */
  public CustomField newCustomField(String aKey, Object aValue){
    return UserFactory.newUserPreferenceCustomField(aKey, aValue);
  }

  /**
   * Returns the format to use for the specific class
   * @param aClass Class for the defined Format
   * @return Format for specified class
   */
  public Format getFormat(Class aClass){
      Format format = null;
      // Double is tested before Number, so doubles get two decimals while other numbers get none.
      // A class that matches nothing returns null.
      if ( IdcDate.class.isAssignableFrom(aClass) ){
          format = getDateFormat();
      }else if ( IdcDateTime.class.isAssignableFrom(aClass) ){
          format = getDateTimeFormat();
      }else if ( Time.class.isAssignableFrom(aClass) ){
          format = getTimeFormat();
      }else if ( Double.class.isAssignableFrom(aClass) ){
          format = getDecimalFormat("#,##0.00;-#,##0.00");
      }else if ( Number.class.isAssignableFrom(aClass) ){
          // No fraction digits, so 1234.7 formats as "1,235" with the default half-even rounding.
          format = getDecimalFormat("#,##;-#,##");
      }
      return format;
  }
  /**
   * Returns the format to use for the specific class and specified pattern
   * @param aClass Class for the defined Format
   * @param aPattern Pattern to describe the format
   * @return Format for specified class and pattern
   */
  public Format getFormat(Class aClass, String aPattern) throws IdcIllegalArgumentException{
      Format format = null;
      // Only numbers get this preference's separators, grouping and negative indicator; other
      // classes go to FormatFactory without them.
      if ( Number.class.isAssignableFrom(aClass) ){
          format = getDecimalFormat(aPattern);
      } else {
          //let FormatFactory try to create the format
          format = FormatFactory.getFormat(aClass, aPattern);
      }
      return format;
  }

  public void postMerge(DescriptorEvent event) {
    super.postMerge(event);

    // A failure while building the log text is caught so it cannot abort the merge.
    try {
      if (log.isDebugEnabled()) {
        log.debug("UserPreferenceC: updated user preference " + this +
                        " new dateFormatPattern = " + getDateFormatPattern());
      }
    } catch (Exception e) {
      log.error("UserPreferenceC: error when printing change message", e);
    }
  }
}
