/*
 * Represents a calendar date as a count of days since 1 January 1900 (day 0), together with its
 * year, zero-based month and day of month. It converts between that count, the year-month-day
 * triplet, seconds, JDK dates and SQL dates. The nested DateYearInfoC gives each year its first
 * day number and shared month tables. A static array of these, indexed by year minus 1900, grows
 * on demand and serves both triplet-to-days and days-to-triplet conversion. Dates that fall on a
 * whole day are kept in a cache of 512-day rows, so the static factories hand back one shared
 * instance per day. Separate lock objects guard the year table and the cache, and the shared
 * calendar is locked on itself.
 */
package com.galtaren.time;

import com.galtaren.exception.IdcAssertionException;
import com.galtaren.exception.IdcIllegalArgumentException;
import com.galtaren.exception.IdcIllegalResultException;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.system.configuration.ConfigurationFactory;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class IdcDateC implements IdcDate, Serializable {
	/**
	 * Per-instance logger used by instance methods; the static slog below serves the static
	 * factory and cache methods, which have no instance.
	 */
	protected Log log = LogFactory.getLog(getClass());
    protected static Log slog = LogFactory
            .getLog("com.galtaren.time.IdcDateC");

	protected static final byte BASE_DATE_MONTH = 1;
	protected static final byte BASE_DATE_DAY = 1;
	protected static final short BASE_DATE_YEAR = 1900;
	protected static final short BASE_DATE_DAY_OF_WEEK_INDEX = 0;
	protected static final boolean BASE_DATE_IS_LEAP_YEAR = false;

	/**
	 * Day number of the base date: 1 January 1900 is day 0, and every asDays value counts whole
	 * days from it.
	 */
	protected static final int BASE_DATE_AS_DAYS = 0;

	/**
	 * The static block builds the year table up to this year at class load, so later lookups up to
	 * it never need to grow the table.
	 */
	protected static final short INITIAL_INFO_YEAR = 2050;

	/**
	 * Number of days in each row of s_dateCache; a day number d lives in row d / 512 at column d %
	 * 512.
	 */
	protected static final int DATE_CACHE_BLOCK_SIZE = 512;

	/** Helper class to facilitate conversion from triplet to days and back */
	protected static class DateYearInfoC {
		/** Length of months for a normal year */
		private static final byte[] s_monthLengths = {31, /* Jan */
				28, /* Feb */
				31, /* Mar */
				30, /* Apr */
				31, /* May */
				30, /* Jun */
				31, /* Jul */
				31, /* Aug */
				30, /* Sep */
				31, /* Oct */
				30, /* Nov */
				31}; /* Dec */

		/** Length of months for a leap year */
		private static final byte[] s_monthLengthsLeap = {31, /* Jan */
				29, /* Feb */
				31, /* Mar */
				30, /* Apr */
				31, /* May */
				30, /* Jun */
				31, /* Jul */
				31, /* Aug */
				30, /* Sep */
				31, /* Oct */
				30, /* Nov */
				31}; /* Dec */

		/** Month offsets for a normal year */
		private static final short[] s_monthOffsets = new short[12];

		/** Month offsets for a leap year */
		private static final short[] s_monthOffsetsLeap = new short[12];

		/** Map from day of a normal year to month index for that day */
		private static final byte[] s_dayToMonthIndexMap = new byte[365];

		/** Map from day of a leap year to month index for that day */
		private static final byte[] s_dayToMonthIndexMapLeap = new byte[366];

		/** Map from day of a normal year to day of month for that day */
		private static final byte[] s_dayToDayOfMonthMap = new byte[365];

		/** Map from day of a leap year to day of month for that day */
		private static final byte[] s_dayToDayOfMonthMapLeap = new byte[366];

		/**
		 * Plain year, for example 1901.
		 */
		private short year;
		private int firstDateAsDays; /* from base date as day 0 */
		/**
		 * Computed once from the Gregorian rule in the constructor; it selects which set of shared
		 * tables the fields below point to.
		 */
		private boolean isLeapYear;
		private byte[] monthLengths;
		private short[] monthOffsets;
		private byte[] dayToMonthIndexMap;
		private byte[] dayToDayOfMonthMap;

		static {
			// Offsets are cumulative month lengths, so March (index 2) starts at 31 + 28 = 59 in a
			// normal year and at 60 in a leap year.
			s_monthOffsets[0] = 0;
			s_monthOffsetsLeap[0] = 0;

			for (int month = 1; month < 12; month++) {
				s_monthOffsets[month] = (short) (s_monthOffsets[month - 1] + s_monthLengths[month - 1]);
				s_monthOffsetsLeap[month] = (short) (s_monthOffsetsLeap[month - 1] + s_monthLengthsLeap[month - 1]);
			}

			// Runs after the offsets are filled; both steps must finish before any DateYearInfoC
			// is built, because the constructor only copies references to these arrays.
			initializeAllYearMaps();
		}

		/**
		 * Initialize monthIndex and dayOfMonth maps
		 */
		private static void initializeSingleYearMap(byte[] monthLengthsParam,
				byte[] dayToMonthIndexMap, byte[] dayToDayOfMonthMap) {
			// Walks the year day by day, recording for each zero-based day of the year its
			// zero-based month and one-based day; for example, day 31 maps to month 1 and day 1,
			// that is 1 February.
			int dayOfYearIndex = 0;
			byte daysInMonth;

			for (byte monthIndex = 0; monthIndex < 12; monthIndex++) {
				daysInMonth = monthLengthsParam[monthIndex];

				for (byte dayOfMonthIndex = 0; dayOfMonthIndex < daysInMonth; dayOfMonthIndex++) {
					dayToMonthIndexMap[dayOfYearIndex] = monthIndex;
					dayToDayOfMonthMap[dayOfYearIndex] = (byte) (dayOfMonthIndex + 1); /*
																						 * 1-based
																						 */
					dayOfYearIndex++;
				}
			}

			// After the walk the count must equal the map length: 365 for the normal tables, 366
			// for the leap ones. This checks that the month lengths add up to the year length.
			IdcAssertionException
					.assertTrue(dayOfYearIndex == dayToMonthIndexMap.length,
							"dayOfYearIndex should be equal to the length of dayToMonthIndexMap");
		}

		private static void initializeAllYearMaps() {
			initializeSingleYearMap(s_monthLengths, s_dayToMonthIndexMap,
					s_dayToDayOfMonthMap);
			initializeSingleYearMap(s_monthLengthsLeap,
					s_dayToMonthIndexMapLeap, s_dayToDayOfMonthMapLeap);
		}

		public static boolean isLeapYear(short year) {
			// Gregorian rule: divisible by 4, except century years, which must also be divisible
			// by 400. So 1900 is not a leap year and 2000 is.
			return (year % 4 == 0) && ((year % 100 != 0) || (year % 400 == 0));
		}

		/** Constructor */
		public DateYearInfoC(short newYear, int newFirstDateAsDays) {
			// newFirstDateAsDays must be the day number of 1 January of newYear; extendYearInfo
			// supplies the previous year's last day plus one.
			year = newYear;
			firstDateAsDays = newFirstDateAsDays;

			isLeapYear = isLeapYear(newYear);

			// The four references below all follow isLeapYear, so lookups through this instance
			// always use one consistent set of tables.
			monthLengths = (isLeapYear) ? s_monthLengthsLeap : s_monthLengths;
			monthOffsets = (isLeapYear) ? s_monthOffsetsLeap : s_monthOffsets;
			dayToMonthIndexMap = (isLeapYear) ? s_dayToMonthIndexMapLeap
					: s_dayToMonthIndexMap;
			dayToDayOfMonthMap = (isLeapYear) ? s_dayToDayOfMonthMapLeap
					: s_dayToDayOfMonthMap;
		}

		public int getFirstDateAsDays() {
			return firstDateAsDays;
		}

		public short getYear() {
			return year;
		}

		public boolean isLeapYear() {
			return isLeapYear;
		}

		/**
		 * monthIndex is zero-based (0 = January); an index outside 0..11 raises
		 * ArrayIndexOutOfBoundsException.
		 */
		public byte monthLength(int monthIndex) {
			return monthLengths[monthIndex];
		}

		public short monthOffset(int monthIndex) {
			return monthOffsets[monthIndex];
		}

		/** Returns the zero-based indexes for the specified day. */
		public byte getMonthIndexForDay(int dayOfYear) {
			return dayToMonthIndexMap[dayOfYear];
		}

		/** Returns the one-based indexes for the specified day. */
		public byte getDayOfMonthForDay(int dayOfYear) {
			return dayToDayOfMonthMap[dayOfYear];
		}

		public short lengthInDays() {
			return (isLeapYear) ? (short) 366 : (short) 365;
		}

		public int lastDateAsDays() {
			// Inclusive last day number of the year; for 1900 (not leap) it is 0 + 365 - 1 = 364,
			// so 1901 starts at 365.
			return firstDateAsDays + lengthInDays() - 1;
		}
	}

	/**
	 * Shared GMT calendar used by asJdkDate and newDate(Date, TimeZone). Each user synchronizes on
	 * it and sets its own time zone first, because the zone left by the previous user is
	 * arbitrary.
	 */
	protected static Calendar s_dateFactoryCalendar = new GregorianCalendar(
			new SimpleTimeZone(0, "GMT"));

	/**
	 * Set in the static block to 1 January 1900. Its asDays is 0 by the tripletToDays formula, so
	 * Excel-style numbers here equal asDays.
	 */
	protected static IdcDateC s_excelBaseDate;

	/**
	 * The dynamic local cache of DateYearInfo structs. INITIAL_INFO_YEAR is
	 * filled explicitly but more years may be added later on.
	 */
	protected static DateYearInfoC s_baseYearInfo = new DateYearInfoC(
			BASE_DATE_YEAR, BASE_DATE_AS_DAYS);

	/**
	 * Year descriptors indexed by year - 1900, so index 0 is always s_baseYearInfo. Growth
	 * replaces the whole array rather than filling it in place.
	 */
	protected static DateYearInfoC[] s_yearInfo;

	/**
	 * Returns -1 before the static block has built the table, and the number of registered years
	 * after that.
	 */
	public static int getDateYearInfoSize() {
		return s_yearInfo == null ? -1 : s_yearInfo.length;
	}

	/** The largest year currently registered in s_yearInfo */
	protected static short s_maxKnownYear = 0;

	/**
	 * Lock object for growing s_yearInfo; it is initialized before the static block below that
	 * first takes it.
	 */
	protected static Integer s_yearInfoLock = new Integer(0);

	/**
	 * Local cache of unique IdcDate objects. The cached dates are divided into
	 * rows that can grow dynamically by one row at a time.
	 */
	protected static IdcDateC[][] s_dateCache;

    /**
     * Lock object for replacing s_dateCache and for allocating rows that are still missing;
     * filling a single cell locks that row instead.
     */
    static Integer s_dateCacheLock = new Integer(0);

	/**
	 * Days since 1 January 1900; equality, hashing and ordering depend only on this field.
	 */
	protected int asDays;
	protected short year;
	/**
	 * Zero-based month (0 = January); month() adds one for callers.
	 */
	protected byte monthIndex;
	/**
	 * One-based day of the month.
	 */
	protected byte dayOfMonth;

	/**
	 * Transient, so it is null after deserialization; asJdkDate then rebuilds it on demand.
	 */
	protected transient Date jdkDate;

	/**
	 * Leaves every date field at zero and the string table unfilled, so getFormattedDate returns
	 * null for each index on such an instance.
	 */
	public IdcDateC() {
		super();
		jdkDate = null;
	}

	/**
	 * Precomputed renderings indexed by format number; initializeDateAsStrings fills slots 0 to
	 * 10, and slot 11 stays null.
	 */
	private String[] datesAsStrings = new String[12];

	private String cachedDefaultFormatString;

	/**
	 * Pivot date for two-digit year parsing, applied by flipOverDateFormat.
	 */
	public static final int FLIP_OVER_YEAR = 1970;
	public static final int FLIP_OVER_MONTH = Calendar.JANUARY;
	public static final int FLIP_OVER_DATE = 1;

	static {
		// Must run after the static fields above are initialized, because extendYearInfo uses
		// s_baseYearInfo, s_yearInfoLock and s_maxKnownYear. The year 2050 must also pass the
		// limit in getMaxYearAllowed.
		extendYearInfo(INITIAL_INFO_YEAR);
		// Created through the caching factory, so the base date is also the first entry in
		// s_dateCache.
		s_excelBaseDate = newDate(1, 1, BASE_DATE_YEAR);
	}

	/**
	 * Formats through asJdkDate in the same default time zone that asJdkDate uses to build local
	 * midnight, so the digits match year, monthIndex and dayOfMonth.
	 */
	private void initializeDateAsStrings() {

		SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
		formatter.setTimeZone(DateTimeFactory.getDefaultTimeZone());
		Date jdkDate = asJdkDate();

		datesAsStrings[0] = formatter.format(jdkDate);
		// Each odd slot repeats the previous pattern with slashes in place of dashes; for example,
		// slot 0 "dd-MM-yyyy" becomes "dd/MM/yyyy" in slot 1.
		datesAsStrings[1] = datesAsStrings[0].replaceAll("-", "/");

		formatter.applyPattern("dd-MMM-yyyy");
		datesAsStrings[2] = formatter.format(jdkDate);
		datesAsStrings[3] = datesAsStrings[2].replaceAll("-", "/");

		formatter.applyPattern("MM-dd-yyyy");
		datesAsStrings[4] = formatter.format(jdkDate);
		datesAsStrings[5] = datesAsStrings[4].replaceAll("-", "/");

		formatter.applyPattern("MMM-dd-yyyy");
		datesAsStrings[6] = formatter.format(jdkDate);
		datesAsStrings[7] = datesAsStrings[6].replaceAll("-", "/");

		formatter.applyPattern("yyyyMMdd");
		datesAsStrings[8] = formatter.format(jdkDate);

		formatter.applyPattern("dd MMM yyyy");
		datesAsStrings[9] = formatter.format(jdkDate);

		formatter.applyPattern("yyyy-MM-dd");
		datesAsStrings[10] = formatter.format(jdkDate);

	}

    /**
     * format indexes the table filled by initializeDateAsStrings. An index outside 0..11 is caught
     * here, logged and answered with null, and index 11 returns null without logging.
     */
    public String getFormattedDate (int format) {
		try {
			return datesAsStrings[format];
		} catch (Exception ex) {
			log
					.error("IdcDateC.getFormattedDate Failed for format " + format
							+ ". Value of datesAsStrings is " + datesAsStrings);
			return null;
		}
	}

	/**
	 * The upper year bound is the configured number of forward years plus the current year in GMT.
	 * If reading the configuration throws for any reason, 100 forward years are used instead.
	 */
	private static int getMaxYearAllowed() {
		int maxForwardYears = 0;
		
		try {
			maxForwardYears = ConfigurationFactory.getServerMBean()
					.getMaxForwardYearsForIdcDate();
		} catch (Exception e) {
			maxForwardYears = 100;
		}
		
		return maxForwardYears + Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.YEAR);
	}

	/**
	 * Builds a date from an already computed day number and triplet. The assertions reject years
	 * above the limit, month indexes outside 0..11, days below 1, years before 1900, and a day
	 * number that differs from tripletToDays for the same triplet.
	 */
	protected IdcDateC(int asDaysParam, int monthParam, int dayOfMonthParam,
			int yearParam) {
		super();
		int maxYearAllowed = getMaxYearAllowed();
		
		IdcAssertionException.assertTrue(yearParam <= maxYearAllowed, 
				yearParam
					+ " Year is greater than max allowed equal  to "
					+ maxYearAllowed);
		
		
        IdcAssertionException.assertTrue(monthParam >= 0 && monthParam < 12,
                "Invalid month index ", monthParam);
        IdcAssertionException.assertTrue(dayOfMonthParam >= 1,
                "Invalid day of month ", dayOfMonthParam);
        IdcAssertionException.assertTrue(yearParam >= BASE_DATE_YEAR,
                "Invalid: year ", yearParam, " is less than 1900");
        IdcAssertionException.assertTrue(asDaysParam == tripletToDays(
						monthParam, dayOfMonthParam, yearParam),
                "asDays does not agree with MMYYDD triplet");

		asDays = asDaysParam;
        monthIndex = (byte) monthParam;
		dayOfMonth = (byte) dayOfMonthParam;
        year = (short) yearParam;

		// Runs last because formatting reads year, monthIndex and dayOfMonth through asJdkDate.
		initializeDateAsStrings();

	}

	/**
	 * Builds the date containing the given second since the base; any time-of-day remainder is
	 * dropped by the integer division below.
	 */
	protected IdcDateC(long seconds) {
		super();

		int maxYearAllowed = getMaxYearAllowed();
		
		
		if(seconds < 0) {
			throw new IdcIllegalResultException("the argument must be a positive long");
		}
		
		int dateAsDays = (int) (seconds / 86400L);

		IdcAssertionException.assertTrue(dateAsDays >= 0, "Invalid: dateAsDays is negative");

		// Every year has at least 365 days, so days / 365 is never below the true year offset, and
		// the loop below only steps down. For example, day 400 gives index 1 (1901, first day
		// 365), so no step is needed, and day 400 is 35 days into 1901.
		int yearIndex = dateAsDays / 365; /*
										 * upper estimate, corrected below
										 */
		int newKnownYear = yearIndex + BASE_DATE_YEAR;
		
		IdcAssertionException.assertTrue(newKnownYear <= maxYearAllowed, 
				newKnownYear
					+ " Year is greater than max allowed equal  to "
					+ maxYearAllowed);
		
	
		// Makes sure the estimated year's descriptor exists before the array is indexed;
		// extendYearInfo also enforces the year limit.
		if (newKnownYear > s_maxKnownYear) {
			extendYearInfo(newKnownYear);
		}
		while (dateAsDays < s_yearInfo[yearIndex].getFirstDateAsDays()) {
			yearIndex--;
		}

		DateYearInfoC yearInfo = s_yearInfo[yearIndex];

		IdcAssertionException
				.assertTrue(
						(dateAsDays >= yearInfo.getFirstDateAsDays() && dateAsDays <= yearInfo
								.lastDateAsDays()),
						"Incorrect conversion from asDays to year -- day {0,number} does not occur in year {1,number}");

		// With day 400 in 1901 this is 35. The maps give month index 1 and day 5, since January
		// uses days 0 to 30 of the year.
		short dayInYear = (short) (dateAsDays - yearInfo.getFirstDateAsDays());

		this.asDays = dateAsDays;
		this.monthIndex = yearInfo.getMonthIndexForDay(dayInYear);
		this.dayOfMonth = yearInfo.getDayOfMonthForDay(dayInYear);
		this.year = yearInfo.getYear();

		initializeDateAsStrings();
	}


	/**
	 * The DatePeriod performs the arithmetic and calls back into this date.
	 */
	public IdcDate addDatePeriod(DatePeriod deltaAsDatePeriod) {
		return deltaAsDatePeriod.add(this);
	}

	/**
	 * Works in seconds. A result before day 0 gives negative seconds, which newDate(long) rejects
	 * with IdcIllegalArgumentException.
	 */
	public IdcDate addDays(int deltaInDays) {
		return newDate(asSeconds() + deltaInDays
				* 86400L);
	}

    public IdcDate addMonths(int deltaInMonths) {
        // Java's % keeps the sign of the dividend, so negative month totals need the else branch.
        // Example: January (0) minus 1 gives newMonth -1 and remainder -1, so the result is the
        // previous year, index 12 - 1 = 11.
        int newMonth = monthIndex + deltaInMonths;
        int newMonthMod12 = newMonth % 12;
        int newMonthIndex;
		int newYear;

        // A remainder of 0 from a negative total, such as -12, takes this branch: -12 / 12 = -1
        // year at month index 0.
        if (newMonthMod12 >= 0) {
            newYear = year + (newMonth / 12);
            newMonthIndex = newMonthMod12;
		} else {
            newYear = year + (newMonth / 12) - 1;
            newMonthIndex = 12 + newMonthMod12;
        }

        // Clamps the day to the target month's length, so 31 January plus one month lands on the
        // last day of February (28 or 29).
        int newDay = Math.min(getYearInfo(newYear)
                .monthLength(newMonthIndex), dayOfMonth);
        return newDate(newMonthIndex + 1, newDay, newYear);
	}

	/**
	 * inserts the newDateToCache into the s_dateCache array and returns the
	 * unique IdcDate instance
	 * 
	 * @param cacheBlockIndex
	 *            which row
	 * @param dayInBlockIndex
	 *            which column
	 * @param newDateToCache
	 *            possible new unique date
	 * @return the unique IdcDate instance
	 */
	private static IdcDateC addNewDateToCache(int cacheBlockIndex,
			int dayInBlockIndex, IdcDateC newDateToCache) {

		IdcAssertionException.assertTrue(
				s_dateCache[cacheBlockIndex] != null,
				"row in cache block should have been allocated before adding new date");

		// Another thread may fill the same cell after getCachedDate saw it empty. Checking again
		// under the row's lock keeps the first stored instance and drops the caller's new one, so
		// every caller gets the same object for a day.
		IdcDateC result;
        synchronized (s_dateCache[cacheBlockIndex]) {
			// the code here can race -- so we check again that
			// s_dateCache[cacheBlockIndex][dayInBlockIndex] is null
            result = s_dateCache[cacheBlockIndex][dayInBlockIndex];
			if (result == null) {
				s_dateCache[cacheBlockIndex][dayInBlockIndex] = newDateToCache;
				result = newDateToCache;
			}
		}
        return result;
	}

	public IdcDate addYears(int deltaInYears) {
		// A deltaInYears that reaches a year before 1900 fails the year check in getYearInfo. The
		// day is clamped, so 29 February moved to a non-leap year becomes 28 February.
		int newYear = year + deltaInYears;
		int newDayOfMonth = Math.min(getYearInfo(newYear).monthLength(monthIndex),
				dayOfMonth);

		return newDate(monthIndex + 1, newDayOfMonth, newYear);
	}

	public int asDays() {
		return asDays;
	}

	public int asExcelDate() {
		// The difference from the stored base date; since that base is day 0, this equals asDays.
		return asDays - s_excelBaseDate.asDays;
	}

	public Date getJdkDate()
	{
		return asJdkDate();
	}

	public Date asJdkDate() {
        // The first call builds and caches the value; later calls return the same Date object.
        if (jdkDate == null) {
            synchronized (s_dateFactoryCalendar) {
				// Clears leftover milliseconds from earlier uses of the shared calendar; set()
				// below only overwrites year through seconds.
				s_dateFactoryCalendar.clear(Calendar.MILLISECOND);

                s_dateFactoryCalendar.setTimeZone(DateTimeFactory
                        .getDefaultTimeZone());
				// Local midnight in the default time zone; monthIndex is already zero-based, as
				// Calendar expects.
				s_dateFactoryCalendar.set(year, monthIndex, dayOfMonth, 0, 0, 0);

				jdkDate = new Date(s_dateFactoryCalendar.getTime().getTime());
			}
		}

		return jdkDate;
	}

	public long asSeconds()
	{
		// A long multiplier prevents int overflow, and the result is always a multiple of 86400,
		// so newDate(long) caches it.
		return asDays * 86400L;
	}
	
	public long getSeconds()
	{
		return asSeconds();
	}

	public java.sql.Date getSqlDate()
	{
		return asSqlDate();
	}

	public java.sql.Date asSqlDate() {
		// The deprecated java.sql.Date(int, int, int) constructor takes the year minus 1900 and a
		// zero-based month, matching the stored fields.
		return new java.sql.Date(year - 1900, monthIndex, dayOfMonth);
	}


	public int compare(IdcDate that) {
		// A plain day difference, whose sign gives the ordering; for example, day 10 compared with
		// day 3 gives 7.
		int diff = (this.asDays() - that.asDays());
		return diff;

	}

    /**
     * The Object overload lets Comparator-style callers pass any IdcDate; the cast requires the
     * argument to implement IdcDate.
     */
    public int compare(Object other) {
        IdcDate that = (IdcDate) other;
		int diff = (this.asDays() - that.asDays());
		return diff;

	}

    public int compareTo(Object otherObject) {
        IdcDate theOtherObject = (IdcDate) otherObject;
		int diff = (this.asDays - theOtherObject.asDays());
		return diff;
	}

    /**
     * A later date equal to this one gives a zero-day period; only a laterDate that is actually
     * earlier is rejected.
     */
    public DatePeriod datePeriodTo(IdcDate laterDate) {
        if (this.isLaterThan(laterDate)) {
            throw new IdcIllegalArgumentException("IdcDateC"
					+ ".datePeriodTo(IdcDate)" + " does not support"
                    + " negative date periods");
		}

		return DateTimeFactory.newDatePeriod(laterDate.asDays()
				- this.asDays(), 'D');
	}

	public int dayOfMonth() {
		return dayOfMonth;
	}

	public int dayOfWeek() {
		return dayOfWeek(asDays);
	}

	public static int dayOfWeek(int dateAsDays) {
		// Day 0 gets weekday index 0, and getCalendarDayOfWeek maps index 0 to Calendar.MONDAY;
		// each following day advances the index by one, modulo 7.
		return (dateAsDays + BASE_DATE_DAY_OF_WEEK_INDEX) % 7;
	}

	public int dayOfYear() {
		// Zero-based: 1 January gives 0, and 31 December gives 364 or 365.
		return asDays - myYearInfo().getFirstDateAsDays();
	}

	public int daysInMonth() {
		return myYearInfo().monthLength(monthIndex);
	}

	/**
	 * Takes a one-based month, unlike the instance method, which works from the stored zero-based
	 * index.
	 */
	public static int daysInMonth(int month, int year) {
		return getYearInfo(year).monthLength(month - 1);
	}

	public int daysInYear() {
		return myYearInfo().lengthInDays();
	}

	public int daysTo(IdcDate otherDate) {
		return otherDate.asDays() - asDays;
	}

	/**
	 * @see Object#equals
	 */
	public boolean equals(Object otherObject) {
        // Compares by day number only, consistent with hashCode returning asDays.
        return otherObject == null ? false : this.compare(otherObject) == 0;
	}

	/**
	 * Extends the size of the s_dateCache array . The old block stays in place
	 * and the new array has its new entries initialized as null
	 * 
	 * @param newBlockCount
	 *            =number of block rows that will be in the new s_dateCache
	 *            array
	 * @param allocateNewRow
	 *            indicates if the last new row should be allocated (empty,
	 *            without actual dates)
	 */
	private static void extendDateCache(int newBlockCount, boolean allocateNewRow) {
		// The new row array is fully copied before the assignment publishes it, so readers see
		// either the old array or a complete new one.
		synchronized (s_dateCacheLock) {
			int oldBlockCount = (s_dateCache == null) ? 0 : s_dateCache.length;
			if (newBlockCount > oldBlockCount) {
				IdcDateC[][] newDateCache = new IdcDateC[newBlockCount][];
				for (int i = 0; i < oldBlockCount; i++) // this is safe as long
														// as we hold the lock
														// and do not publish
														// s_dateCache until we
														// are done with it
					newDateCache[i] = s_dateCache[i];
				s_dateCache = newDateCache; // publishes the new cache to
											// other threads

				if (allocateNewRow)
					s_dateCache[newBlockCount - 1] = new IdcDateC[DATE_CACHE_BLOCK_SIZE];
			}
		}
	}

	/**
	 * @param newLargestYear
	 *            year which will be registered in s_yearInfo
	 */
	private static void extendYearInfo(int newLargestYear) {
		// The limit is checked before the lock, so a year beyond it fails before the table
		// changes.
		int maxYearAllowed = getMaxYearAllowed();
		
		IdcAssertionException.assertTrue(newLargestYear <= maxYearAllowed, 
				newLargestYear
					+ " Year is greater than max allowed equal  to "
					+ maxYearAllowed);
		
		
		// Number of descriptors needed to reach newLargestYear; for the initial year 2050 this is
		// 1 + 2050 - 1900 = 151.
		int newYearInfoSize = 1 + newLargestYear - BASE_DATE_YEAR;

		synchronized (s_yearInfoLock) {
			int oldYearInfoSize = (s_yearInfo == null) ? 0 : s_yearInfo.length;

			// Checked again under the lock, since another thread may have grown the table after
			// the caller's test.
			if (newYearInfoSize <= oldYearInfoSize) {
				return; // the years are already registered
			}

			DateYearInfoC[] newYearInfo = new DateYearInfoC[newYearInfoSize];
			newYearInfo[0] = s_baseYearInfo;

			int yearIndex = 1;

			// the local newYearInfo should never contain null DateYearInfo
			// values
			for (; yearIndex < oldYearInfoSize; yearIndex++)
				newYearInfo[yearIndex] = s_yearInfo[yearIndex];

			// Each new year starts the day after the previous one ends; for example, 1901 gets 364
			// + 1 = 365.
			for (; yearIndex < newYearInfoSize; yearIndex++) {
				newYearInfo[yearIndex] = new DateYearInfoC((short) (BASE_DATE_YEAR
						+ yearIndex),
						newYearInfo[yearIndex - 1].lastDateAsDays() + 1);
			}

			// The complete array is assigned in one step, so readers that index s_yearInfo never
			// see a partly built table.
			s_yearInfo = newYearInfo; // publishes the new year info to
										// other threads
			s_maxKnownYear = (short) newLargestYear;
		}
	}

	public IdcDate firstDateOfMonth() {
		return newDate(monthIndex + 1, 1, year);
	}

	public IdcDate firstDateOfYear() {
		// Goes through the day-number factory, so the cached instance for 1 January is returned.
		return newDate(myYearInfo().getFirstDateAsDays());
	}

	public int firstDateOfYearAsExcelDate() {
		return firstDateOfYear().asExcelDate();
	}

	public static Comparator getAscendingComparator() {
		return new Comparator() {
			public int compare(Object o1, Object o2) {
				// Delegates to compare(Object), so both list elements must implement IdcDate.
				return ((IdcDate) o1).compare(o2);
			}
		};
	}

	/**
	 * 
	 * @param cacheBlockIndex
	 *            which row
	 * @param dayInBlockIndex
	 *            which column
	 * @return the unique IdcDate instance
	 */
	private static IdcDateC getCachedDate(int cacheBlockIndex,
			int dayInBlockIndex) {
		long start = System.currentTimeMillis();
		// A row index past the end grows the row array to cacheBlockIndex + 1 and allocates that
		// row.
		if (s_dateCache == null || cacheBlockIndex >= s_dateCache.length) { // row
																				// not
																				// present
			extendDateCache(cacheBlockIndex + 1, true);
			// the cache will have the right size even if
			// 2 threads race inside this
			// thanks to the locking inside extendDateCache()

			IdcAssertionException.assertTrue(
					s_dateCache[cacheBlockIndex] != null,
					"error in implementation of allocateNewRow in extendDateCache()");
		}

		// The row may still be null when an earlier growth allocated only a later row; the second
		// check under the lock keeps two threads from each allocating it.
		if (s_dateCache[cacheBlockIndex] == null) {
			synchronized (s_dateCacheLock) {
				if (s_dateCache[cacheBlockIndex] == null)
					s_dateCache[cacheBlockIndex] = new IdcDateC[DATE_CACHE_BLOCK_SIZE];
			}
		}
		long end = System.currentTimeMillis();
		// Logs a warning when growing the cache took more than 10 ms.
		if (end - start > 10)
			slog.warn("System IdcDateC: getting cached date took "
					+ (end - start) + "msec");

		// A null return means the day is not cached yet; newDate(long) then builds it and stores
		// it through addNewDateToCache.
		return s_dateCache[cacheBlockIndex][dayInBlockIndex];
	}

	public static Comparator getDescendingComparator() {
		return new Comparator() {
			public int compare(Object o1, Object o2) {
				// Arguments are swapped relative to the ascending comparator, which reverses the
				// order.
				return ((IdcDate) o2).compare(o1);
			}
		};
	}

	/**
	 * 
	 * @param year
	 *            the plain year (e.g. 2001)
	 * @return DateYearInfo instance for the year
	 */
	private static DateYearInfoC getYearInfo(int year) {
		try {
			// An index past the end grows the table and retries. A year below 1900 gives a
			// negative index and fails the assertion below.
			return s_yearInfo[year - BASE_DATE_YEAR];
		} catch (IndexOutOfBoundsException exc) {
			IdcAssertionException.assertTrue(year >= BASE_DATE_YEAR, "Invalid year - " + year);
			extendYearInfo(year);
            // After extendYearInfo has grown the table to include year, the retried lookup finds
            // it.
            return getYearInfo(year);
		}
	}

	/**
	 * @see Object#hashCode
	 */
	public int hashCode() {
		return asDays;
	}

	public boolean isEarlierThan(IdcDate otherDate) {
		return this.compare(otherDate) < 0;
	}

	public boolean isEarlierThanOrEqualTo(IdcDate otherDate) {
		return this.compare(otherDate) <= 0;
	}

	public boolean isLaterThan(IdcDate otherDate) {
		return this.compare(otherDate) > 0;
	}

	public boolean isLaterThanOrEqualTo(IdcDate otherDate) {
		return this.compare(otherDate) >= 0;
	}

	public boolean isLeapYear() {
		return myYearInfo().isLeapYear();
	}

	public boolean isSameAs(IdcDate otherDate) {
		return this.compare(otherDate) == 0;
	}

	public IdcDate lastDateOfMonth() {
		return newDate(monthIndex + 1, myYearInfo().monthLength(monthIndex), year);
	}

	public IdcDate maximum(IdcDate otherDate) {
		// On equal dates the argument is returned, not this.
		return this.isLaterThan(otherDate) ? this : otherDate;
	}

	public IdcDate minimum(IdcDate otherDate) {
		return this.isEarlierThan(otherDate) ? this : otherDate;
	}

	public int month() {
		// Converts the stored zero-based index to a one-based month.
		return monthIndex + 1;
	}

	protected DateYearInfoC myYearInfo() {
		return getYearInfo(year);
	}

	public static IdcDateC newDate(int dateAsDays) {
		// Day numbers become seconds that are whole multiples of a day, so this path always uses
		// the cache.
		return newDate(dateAsDays * 86400L);
	}

    public static IdcDateC newDate(int month, int dayOfMonth, int year) {
        IdcAssertionException.assertTrue(year >= BASE_DATE_YEAR, "Invalid year - " + year);

        int monthIndex = month - 1;
		// tripletToDays validates month and day and grows the year table when needed before
		// computing the day number.
		int dateAsDays = tripletToDays(monthIndex, dayOfMonth, year);

		return newDate(dateAsDays);
	}

    public static IdcDateC newDate(
            int month,
			int dayOfMonth, 
			int year,
            int secondsOfDay) {
        IdcAssertionException.assertTrue(year >= BASE_DATE_YEAR, "Invalid year - " + year);

        int monthIndex = month - 1;
        int dateAsDays = tripletToDays(monthIndex, dayOfMonth, year);

		IdcDateC result = null;

		// A nonzero secondsOfDay only changes which path is taken: the date is built uncached from
		// the triplet, and the seconds value itself is not stored.
		if (secondsOfDay != 0) {
			try {
				// The exception is thrown and caught only so the debug log records a stack trace
				// of the caller.
				throw new Exception("IdcDate creation with seconds");
			} catch (Exception e) {
				slog.debug(
						"System IdcDateC: create IdcDateC with seconds ", e);
				result = new IdcDateC(dateAsDays, monthIndex, dayOfMonth, year);
			}
		} else {
			result = newDate(dateAsDays);
		}
		return result;
	}

	/**
	 * Gets THE unique instance corresponding to the date
	 * 
	 * @param dateAsSeconds
	 *            the date to get
	 * @return the unique instance of IdcDate corresponding to the date
	 */
	private static IdcDateC newDate(long dateAsSeconds) {

        if (dateAsSeconds < 0) {
            throw new IdcIllegalArgumentException("argument must be positive");
        }

        // The int cast holds for any year allowed by getMaxYearAllowed, since that bounds the day
        // count far below the int limit.
        int dateAsDays = (int) (dateAsSeconds / 86400L);

        IdcDateC result;

        // Seconds that are not a whole number of days build a separate, uncached instance of the
        // same date, because the constructor drops the remainder.
        if (dateAsSeconds != dateAsDays * 86400L) {
            // dates with a time-of-day part are not cached
			try {
				throw new Exception("IdcDate creation with seconds");
			} catch (Exception e) {
				slog.debug(
						"System IdcDateC: create IdcDateC with seconds ", e);
				result = new IdcDateC(dateAsSeconds);
			}
		} else {
            // For example, day 1000 goes to row 1 (1000 / 512) and column 488 (1000 % 512).
            int cacheBlockIndex = dateAsDays / DATE_CACHE_BLOCK_SIZE;
			int dayInBlockIndex = dateAsDays % DATE_CACHE_BLOCK_SIZE;

			result = getCachedDate(cacheBlockIndex, dayInBlockIndex);

			if (result == null) {
				result = addNewDateToCache(cacheBlockIndex, dayInBlockIndex,
						new IdcDateC(dateAsSeconds));
			}
		}

		return result;
	}

    public static IdcDateC newDate(Date jdkDate) {
        return newDate(jdkDate, DateTimeFactory.getDefaultTimeZone());
	}

    public static IdcDateC newDate(Date jdkDate, TimeZone tz) {
        int monthIndexArg;
        int dayOfMonthArg;
        int yearArg;

        synchronized (s_dateFactoryCalendar) {
			// Setting the time before the zone is harmless: Calendar keeps the instant, and get()
			// recomputes the fields in tz.
			s_dateFactoryCalendar.setTime(jdkDate);
            s_dateFactoryCalendar.setTimeZone(tz);

			monthIndexArg = s_dateFactoryCalendar.get(Calendar.MONTH);
			dayOfMonthArg = s_dateFactoryCalendar.get(Calendar.DAY_OF_MONTH);
			yearArg = s_dateFactoryCalendar.get(Calendar.YEAR);
		}

        return newDate(monthIndexArg + 1, dayOfMonthArg, yearArg);
	}

	public static IdcDateC newDateFromExcelDate(int excelDate) {
		// Uses the stored base date's day number, which is 0, so the Excel number is used as the
		// day number directly.
		return newDate(excelDate + s_excelBaseDate.asDays);
	}

	public IdcDate nextDate() {
		return addDays(1);
	}

	public IdcDate previousDate() {
		return addDays(-1);
	}

	public IdcDate rollToDay(int dayOfMonth) {
		int newDayOfMonth = Math.min(dayOfMonth, getYearInfo(year).monthLength(
				monthIndex));
		return newDate(monthIndex + 1, newDayOfMonth, year);
	}

	public IdcDate rollToDayAndMonth(int dayOfMonth, int monthOfYear) {
		int newYear;
		// Months are one-based here. A target month earlier than the current one rolls into the
		// next year; for example, from November a target of 2 gives February of the following
		// year.
		if (monthOfYear >= getMonth())
			newYear = getYear();
		else
			newYear = getYear() + 1;
		// The day is clamped to the target month's length in that year, so 31 on a February target
		// becomes 28 or 29.
		int newDayOfMonth = Math.min(dayOfMonth, daysInMonth(monthOfYear,
				newYear));
		return newDate(monthOfYear, newDayOfMonth, newYear);

	}

	public IdcDate rollToDayOfMonth(IdcDate dateWhoseDayToUse) {
		// The cast requires the argument to be an IdcDateC, because the field is read directly.
		int newDayOfMonth = Math.min(
				((IdcDateC) dateWhoseDayToUse).dayOfMonth, getYearInfo(year)
						.monthLength(monthIndex));
		return newDate(monthIndex + 1, newDayOfMonth, year);
	}

	public IdcDate rollToWeekday(int weekdayIndex) throws IdcIllegalArgumentException {
		if (weekdayIndex < 0 || weekdayIndex > 6) {
			throw new IdcIllegalArgumentException("Illegal weekday index "
					+ weekdayIndex);
		}
		int myDayOfWeek = this.dayOfWeek();

		IdcDateC result;
		if (myDayOfWeek == weekdayIndex) {
			result = this;
		} else {
			// Always moves forward by 0 to 6 days; for example, weekday 5 with target 1 gives -4 +
			// 7 = 3 days ahead.
			int rollForwardDelta = weekdayIndex - myDayOfWeek;
			if (rollForwardDelta < 0) {
				rollForwardDelta += 7;
			}
			result = newDate(this.asDays + rollForwardDelta);

			IdcAssertionException.assertTrue(result.dayOfWeek() == weekdayIndex, 
					"Calculated weekday index {0,number} != target index {1,number}");

		}
		return result;
	}

	public IdcDate subtractDatePeriod(DatePeriod deltaAsDatePeriod) {
		return deltaAsDatePeriod.subtract(this);
	}

	public IdcDate subtractDays(int deltaInDays) {
		// A negative deltaInDays moves forward; a result before day 0 is rejected by
		// newDate(long).
		return newDate(asDays - deltaInDays);
	}

	public IdcDate subtractMonths(int deltaInMonths) {
		return this.addMonths(-deltaInMonths);
	}

	public IdcDate subtractYears(int deltaInYears) {
		return this.addYears(-deltaInYears);
	}

	public IdcDateTime toIdcDateTime() {
		return DateTimeFactory.newDateTime(this.asJdkDate());
	}

	public String toString() {
		// Formatted once per instance with the default locale and zone, so a later change to
		// either does not affect an already cached string; the time part shows local midnight.
		if (cachedDefaultFormatString == null) {
			DateFormat df = DateFormat.getDateTimeInstance(
					DateFormat.LONG, DateFormat.LONG, Locale.getDefault());
			df.setTimeZone(DateTimeFactory.getDefaultTimeZone());
			cachedDefaultFormatString = df.format(asJdkDate());
		}
		return cachedDefaultFormatString;
	}

	protected static int tripletToDays(int monthIndex, int dayOfMonth, int year) {

        IdcAssertionException.assertTrue(monthIndex >= 0 && monthIndex < 12,
                "Invalid month index ", monthIndex);
		IdcAssertionException.assertTrue(dayOfMonth >= 1, "Invalid day of month ",
                dayOfMonth);

		// Grows the year table before the lookup. getYearInfo would also grow it on a miss, but
		// this avoids catching an exception in the common case.
		if (year > s_maxKnownYear)
			extendYearInfo(year);

		DateYearInfoC yearInfo = getYearInfo(year);

		// monthIndex checked in the assert above
		IdcAssertionException.assertTrue(dayOfMonth <= yearInfo.monthLength(monthIndex),
				"Invalid day of month");

		// Example: 1 March 1900 gives 0 + 59 + 1 - 1 = 59.
		int result = yearInfo.getFirstDateAsDays()
				+ yearInfo.monthOffset(monthIndex) + dayOfMonth - 1;
		return result;
	}

	public int year() {
		return year;
	}

	public static void flipOverDateFormat(DateFormat dateFormat) {
        if (dateFormat == null) {
            return;
        }
		
		// Only SimpleDateFormat supports a two-digit year start; other formats and null are left
		// unchanged.
		if(dateFormat instanceof SimpleDateFormat) {
		
			SimpleDateFormat sf = (SimpleDateFormat) dateFormat;
		
			// Uses a default-zone calendar, cleared so no current time fields carry over, to build
			// local midnight on 1 January 1970.
			Calendar calendar = Calendar.getInstance();
			
			calendar.clear();
			
			calendar.set(Calendar.YEAR, FLIP_OVER_YEAR);
			calendar.set(Calendar.MONTH, FLIP_OVER_MONTH);
			calendar.set(Calendar.DATE, FLIP_OVER_DATE);
			
			java.sql.Date flipover = new java.sql.Date(calendar.getTime().getTime());
			
			// Two-digit years now parse into the hundred years starting at the pivot, so "70"
			// becomes 1970 and "69" becomes 2069.
			sf.set2DigitYearStart(flipover);
		}
	}




	public int getMonth()
	{
		return month();
	}

	public int getYear()
	{
		return year();
	}
	
	public int getDays()
	{
		return asDays();
	}
	
	public int getExcelDate()
	{
		return asExcelDate();
	}
	
	public int getDayOfMonth()
	{
		return dayOfMonth();
	}
	
	public int getDayOfWeek()
	{
		return dayOfWeek();
	}
	
	public int getCalendarDayOfWeek() {
        // Maps this class's index (0 = Monday, matching dayOfWeek) to Calendar constants, where
        // SUNDAY is 1 and MONDAY is 2.
        switch (getDayOfWeek()) {
            case 0:
                return Calendar.MONDAY;
            case 1:
                return Calendar.TUESDAY;
            case 2:
                return Calendar.WEDNESDAY;
            case 3:
                return Calendar.THURSDAY;
            case 4:
                return Calendar.FRIDAY;
            case 5:
                return Calendar.SATURDAY;
            case 6:
                return Calendar.SUNDAY;
            // dayOfWeek returns only 0..6 for non-negative day numbers.
            default:
                return -1;
        }
	}
	
	public int getDaysInMonth()
	{
		return daysInMonth();
	}
	
	public int getDaysInYear()
	{
		return daysInYear();
	}

    public IdcDate getFirstDateOfMonth() {
		return firstDateOfMonth();
	}

	public IdcDate getFirstDateOfYear() {
		return firstDateOfYear();
	}

    public IdcDate getLastDateOfMonth() {
		return lastDateOfMonth();
	}

    public IdcDate getLastDateOfYear() {
        // December is month 12 here, and monthLength(11) supplies its 31 days.
        return newDate(12, myYearInfo().monthLength(11), year);
	}

}
