package com.galtaren.time;

/**
 * Flags for weekdays. Used by classes that need to maintain the days
 * of week for which their operations are valid.
 * Sunday occupies the lowest bit, Saturday the highest.
 */
 public interface DayFlags {
     /**
      * Each day is its own power of two, so any set of days can be combined with bitwise OR into
      * one short. Day n (Sunday = 1) uses bit n - 1.
      */
     public static final short SUN = 1;
     public static final String SUNDAY = "Sunday";
     public static final short MON = 2;
     public static final String MONDAY = "Monday";
     public static final short TUE = 4;
     public static final String TUESDAY = "Tuesday";
     public static final short WED = 8;
     public static final String WEDNESDAY = "Wednesday";
     public static final short THU = 16;
     public static final String THURSDAY = "Thursday";
     public static final short FRI = 32;
     public static final String FRIDAY = "Friday";
     public static final short SAT = 64;
     public static final String SATURDAY = "Saturday";
}
