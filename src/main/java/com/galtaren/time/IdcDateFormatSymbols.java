package com.galtaren.time;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.ListIterator;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Class content symbols needed for locale management.
 * This class extends DateFormatSymbols class to add additionnal symbols. Static
 * values are loaded from IdcCoreResource resource bundle. Not all static values are
 * defined in resource bundle, in such case default values are applied.
 * The syntax of those static values is an array of string separated by comma.
 */
public class IdcDateFormatSymbols extends DateFormatSymbols {

  /**
   * Defaults kept when the resource bundle lacks the matching Locale key or cannot be loaded.
   */
  private String        yearAbbreviations[] = { "Y", "yr" };
  private String        monthAbbreviations[] = { "M", "m" };
  private String        dayAbbreviations[] = { "D", "day" };
  private String        weekAbbreviations[] = { "W", "wk" };
  /**
   * Default periodic rule symbols; a bundle value replaces the whole array, not single entries.
   */
  private String        periodicDateRuleSymbols[] = { "PA", "SA", "QTR",
			  								    		"MON", "BiM", "WK"
								                        };
  
  /**
   * Created per instance using the runtime class, so subclasses log under their own name.
   */
  protected Log log = LogFactory.getLog(this.getClass());
  
  /**
   * Constructor
   */
  protected IdcDateFormatSymbols(Locale locale) {
    super(locale);
    // Bundle values are applied after the superclass has filled in the locale's own symbols, so
    // any key found overrides them.
    loadResourceBundle(locale);
    displaySymbolsValue();
  }

  /**
   * Constructor
   */
  protected IdcDateFormatSymbols() {
    // The implicit super() uses the default locale, and a null locale loads the bundle for the
    // default locale as well.
    this.loadResourceBundle(null);
    displaySymbolsValue();
  }
  
  /** 
   * Sets up a default string array by using a string containing elements 
   * separated by comma (each element is trimmed).
   * @param textToParse the string List as a String
   * @return the List object as array of string
   */
  private String [] stringToArray(String textToParse) {
    try {
      ArrayList wordList = new ArrayList();
      
      int startPos = 0; 
      int commaPos = 0; 
      while (commaPos != -1) {
        String word; 
        // Each pass takes the text up to the next comma; the last pass takes the rest. "a, ,b"
        // gives three elements, the middle one empty.
        commaPos = textToParse.indexOf(',',startPos);
        if (commaPos != -1) {
          word = textToParse.substring(startPos, commaPos).trim();
        }
        else {
          word = textToParse.substring(startPos).trim();
        } 
        wordList.add(word);
        // When no comma is left, commaPos is -1, so startPos becomes 0, but the loop then ends.
        startPos = commaPos +1;
      }
      String[] wordArray = new String[wordList.size()];
      int i = 0;
      ListIterator iterator = wordList.listIterator();
      while (iterator.hasNext()) {
        wordArray[i] = (String) iterator.next();
        i++;
      }
      return wordArray;
    }
    catch (Exception e) {
      // A null input ends up here, so callers get null instead of an exception.
      return null;
    }
  }

  /** 
   * Gets the string value from resource bundle.
   * @param bundle the resource bundle
   * @param bundleName name of the property
   * @return the bundle value as string object
   */
  private String getBundleValue(ResourceBundle bundle, String bundleName) {
    
    String bundleValue = null;
    try {
      bundleValue = bundle.getString(bundleName);

    }
    catch (Exception e) {
      // A missing key returns null, which tells the caller to keep the current value.
      log.warn("No Locale bundle property defined for "+ bundleName + ". Default value is used.");
    }  
    return bundleValue;
  }
  
  /**
   * Formats those values using a comma separator (e.g. "a, b, c")
   * @param arrayString the array of string as input argument
   * @return the string String 
   */
  private String arrayToString(String[] arrayString) {

    StringBuilder buf = new StringBuilder(64);

    // A null array would throw here; the log call in displaySymbolsValue depends on every getter
    // returning an array.
    for (int i = 0; i < arrayString.length; i++) {
      // Add separator if not first element
      if (i > 0) {
        buf.append(", ");
      }

      // add value
      if ((null == arrayString[i]) ||  (0 == arrayString[i].trim().length())) {
    	  buf.append("<empty>");
      }
      else {
    	  buf.append(arrayString[i]);
      }
    }
    return buf.toString();
  }
  
  /**
   * Prints symbol values.
   */
  private void displaySymbolsValue() {
    
    log.info("Symbols loaded in IdcDateFormatSymbols:\n"
    		+ "YearAbbreviations=" +arrayToString(this.getYearAbbreviations()) +"\n"
    		+ "MonthAbbreviations=" +arrayToString(this.getMonthAbbreviations()) +"\n"
    		+ "DayAbbreviations=" +arrayToString(this.getDayAbbreviations()) +"\n"
    		+ "WeekAbbreviations=" +arrayToString(this.getWeekAbbreviations()) +"\n"
            + "PeriodicDateRuleSymbols=" +arrayToString(this.getPeriodicDateRuleSymbols()) +"\n"
    		+ "LocalPatternChars=" + getLocalPatternChars() +"\n"
    		+ "AmPmStrings=" +arrayToString(this.getAmPmStrings()) +"\n"
    		+ "Eras=" +arrayToString(this.getEras()) +"\n"
    		+ "Months=" +arrayToString(this.getMonths()) +"\n"
    		+ "ShortMonths=" +arrayToString(this.getShortMonths()) +"\n"
    		+ "ShortWeekdays=" +arrayToString(this.getShortWeekdays()) +"\n"
    		+ "Weekdays=" +arrayToString(this.getWeekdays())
    		);
  }
  
  /**
   * Take values for symbols from a resource bundle.
   * @param locale the Locale
   */
  private void loadResourceBundle(Locale locale) {
    try {
      ResourceBundle bundle = null;
      // Without a locale the bundle is looked up for the JVM default locale.
      if (null == locale) {
        bundle = ResourceBundle.getBundle("IdcCoreResource");
      }
      else {
        bundle = ResourceBundle.getBundle("IdcCoreResource", locale);
      }
      String bundleValue = null;
      
      // Set YearAbbreviations 
      bundleValue = getBundleValue(bundle,"LocaleYearAbbreviations");
      if (null != bundleValue) {
        setYearAbbreviations(stringToArray(bundleValue));
      }
      
      // Set MonthAbbreviations 
      bundleValue = getBundleValue(bundle,"LocaleMonthAbbreviations");
      if (null != bundleValue) {
        setMonthAbbreviations(stringToArray(bundleValue));
      }
      
      // Set DayAbbreviations 
      bundleValue = getBundleValue(bundle,"LocaleDayAbbreviations");
      if (null != bundleValue) {
        setDayAbbreviations(stringToArray(bundleValue));
      }
      
      // Set WeekAbbreviations 
      bundleValue = getBundleValue(bundle,"LocaleWeekAbbreviations");
      if (null != bundleValue) {
        setWeekAbbreviations(stringToArray(bundleValue));
      }
      
      // Set PeriodicDateRuleSymbols 
      bundleValue = getBundleValue(bundle,"LocalePeriodicDateRuleSymbols");
      if (null != bundleValue) {
        setPeriodicDateRuleSymbols(stringToArray(bundleValue));
      }

      // Set AmPmStrings 
      bundleValue = getBundleValue(bundle,"LocaleAmPmStrings");
      if (null != bundleValue) {
        // Each setter replaces the whole array with however many elements the bundle gave; nothing
        // checks the count against what DateFormatSymbols expects.
        setAmPmStrings(stringToArray(bundleValue));
      }
      
      // Set Eras 
      bundleValue = getBundleValue(bundle,"LocaleEras");
      if (null != bundleValue) {
        setEras(stringToArray(bundleValue));
      }
      
      // Set Months 
      bundleValue = getBundleValue(bundle,"LocaleMonths");
      if (null != bundleValue) {
    	  setMonths(stringToArray(bundleValue));
      }
      
      // Set ShortMonths 
      bundleValue = getBundleValue(bundle,"LocaleShortMonths");
      if (null != bundleValue) {
        setShortMonths(stringToArray(bundleValue));
      }
      
      // Set ShortWeekdays 
      bundleValue = getBundleValue(bundle,"LocaleShortWeekdays");
      if (null != bundleValue) {
        setShortWeekdays(stringToArray(bundleValue));
      }
      
      // Set Weekdays 
      bundleValue = getBundleValue(bundle,"LocaleWeekdays");
      if (null != bundleValue) {
        setWeekdays(stringToArray(bundleValue));
      }
    }
    catch (Exception e) {
      // Any failure, including a missing bundle, leaves the defaults and the symbols already set
      // in place; setters that ran before the failure stay in effect.
      log.warn("No resource bundle loaded because the following error : " + e + ". Default setup is used.");
    }
  }

	/**
	 * This method returns all the periodic date rule symbols.
	 * @return the periodicDateRuleSymbols
	 */
	public String[] getPeriodicDateRuleSymbols() {
	  // The stored array itself is returned, so changes made by the caller reach this object.
	  return periodicDateRuleSymbols;
	}

	/**
	 * This method sets the periodic date rule symbols array.
	 * @param periodicDateRuleSymbols the periodicDateRuleSymbols to set
	 */
	public void setPeriodicDateRuleSymbols(String[] periodicDateRuleSymbols) {
	  // The array is stored as given, with no copy and no null check.
	  this.periodicDateRuleSymbols = periodicDateRuleSymbols;
	}
	
  /**
   * Method to return the symbol for Year
   * @return Year symbol as array of string
   */
  public String[] getYearAbbreviations() {
    return this.yearAbbreviations;
  }

  /**
   * Method to set the symbol for Year
   * @param newYearAbbreviations as array of string
   */
  public void setYearAbbreviations(String[] newYearAbbreviations) {
    this.yearAbbreviations = newYearAbbreviations;
  }

  /**
   * Method to set the symbol for Year
   * @param newYearAbbreviations as string
   */
  public void setYearAbbreviations(String newYearAbbreviations) {
    // The single-string form wraps the value in a one-element array.
    this.yearAbbreviations = new String[1];
    this.yearAbbreviations[0] = newYearAbbreviations;
  }

  /**
   * Method to return the symbol for Month
   * @return Month symbol as array of string
   */
  public String[] getMonthAbbreviations() {
    return this.monthAbbreviations;
  }

  /**
   * Method to set the symbol for Month
   * @param newMonthAbbreviations as array of string
   */
  public void setMonthAbbreviations(String[] newMonthAbbreviations) {
    this.monthAbbreviations = newMonthAbbreviations;
  }

  /**
   * Method to set the symbol for Month
   * @param newMonthAbbreviations as string
   */
  public void setMonthAbbreviations(String newMonthAbbreviations) {
    this.monthAbbreviations = new String[1];
    this.monthAbbreviations[0] = newMonthAbbreviations;
  }

  /**
   * Method to return the symbol for Day
   * @return Day symbol as array of string
   */
  public String[] getDayAbbreviations() {
    return this.dayAbbreviations;
  }

  /**
   * Method to set the symbol for Day
   * @param newDayAbbreviations as array of string
   */
  public void setDayAbbreviations(String[] newDayAbbreviations) {
    this.dayAbbreviations = newDayAbbreviations;
  }

  /**
   * Method to set the symbol for Day
   * @param newDayAbbreviations as String
   */
  public void setDayAbbreviations(String newDayAbbreviations) {
    this.dayAbbreviations = new String[1];
    this.dayAbbreviations[0] = newDayAbbreviations;
  }

  /**
   * Method to return the symbol for Week
   * @return Week symbol as array of string
   */
  public String[] getWeekAbbreviations() {
    return this.weekAbbreviations;
  }

  /**
   * Method to set the symbol for Week
   * @param newWeekAbbreviations as array of string
   */
  public void setWeekAbbreviations(String[] newWeekAbbreviations) {
    this.weekAbbreviations = newWeekAbbreviations;
  }

  /**
   * Method to set the symbol for Week
   * @param newWeekAbbreviations as string
   */
  public void setWeekAbbreviations(String newWeekAbbreviations) {
    this.weekAbbreviations = new String[1];
    this.weekAbbreviations[0] = newWeekAbbreviations;
  }
}
