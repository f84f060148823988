/*
 * Static helpers that turn loader text values into date-generation inputs: month strings become
 * lists of Integer, and a year range string becomes a SimpleIntervalYearRule, falling back to the
 * factory's default holiday-cache years when no range is given.
 */
package com.galtaren.dbms.loader;

import com.galtaren.finance.dateGeneration.DateGenerationFactory;
import com.galtaren.finance.dateGeneration.SimpleIntervalYearRule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Util {

   private static void addToList(List l, String s)
   {
      // A value that is not a decimal integer, including null or an empty string, makes the
      // Integer constructor throw NumberFormatException, which reaches the caller.
      l.add(new Integer(s));
   }

   public static SimpleIntervalYearRule defaultYearRule()
   {
      return yearRule(holidayCacheBeginYear(), holidayCacheEndYear());
   }

   private static int holidayCacheBeginYear()
   {
      return DateGenerationFactory.getDefaultHolidayCacheBeginYear();
   }

   private static int holidayCacheEndYear()
   {
      return DateGenerationFactory.getDefaultHolidayCacheEndYear();
   }

   public static List monthList(String aMonth)
   {
      List months = new ArrayList();
      addToList(months, aMonth);
      return months;
   }

   public static List monthList(List aList)
   {
      List months = new ArrayList();
      Iterator iter = aList.iterator();
      while (iter.hasNext()) {
         // Each element is cast to String, so a list holding any other type fails with
         // ClassCastException.
         addToList(months, (String) iter.next());
      }
      return months;
   }

   private static SimpleIntervalYearRule yearRule(int firstYear, int lastYear)
   {
      return DateGenerationFactory.newSimpleIntervalYearRule(firstYear, lastYear,
            true);
   }

   public static SimpleIntervalYearRule yearRule(String yearRangeString)
   {
      SimpleIntervalYearRule yr = null;
      if (yearRangeString != null && yearRangeString.length() > 0) {
         // A dash splits the range, so "2001-2005" yields 2001 and 2005, while "2003" yields 2003
         // for both ends; an empty side such as "-2005" throws NumberFormatException.
         int pos = yearRangeString.indexOf('-');
         int first;
         int last;
         if (pos >= 0) {
            first = new Integer(yearRangeString.substring(0, pos));
            last = new Integer(yearRangeString.substring(pos + 1));
         } else {
            first = new Integer(yearRangeString);
            last = first;
         }
         yr = yearRule(first, last);
      } else {
         yr = defaultYearRule();
      }
      return yr;
   }
}
