package com.galtaren.finance.dateGeneration;

import com.galtaren.persistence.NamedEntityC;
import com.galtaren.persistence.OwnedEntityCollectionC;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Answers holiday queries from a lazily built bit cache with one bit per day, starting on December
 * 31 of the begin year. Dates outside the cache are computed directly.
 */
public class HolidayCalendarC extends NamedEntityC implements HolidayCalendar {
    private transient Object cacheSynch = null;
    private synchronized Object getCacheSynch() {
        if (cacheSynch == null)
            cacheSynch = new Object();
        return cacheSynch;
    }
	private ValueHolderInterface holidays;
	private BitSet nonBusinessDays;

	private int holidayCacheBeginYear = 1990;
	private int holidayCacheEndYear = 2070;

	private transient volatile BitSet holidayCache;
	private transient OwnedEntityCollectionC oHolidays;
	private transient IdcDate cacheBeginDate;
	private transient IdcDate cacheEndDate;
	
	{	holidays = new ValueHolder(new ArrayList());
	}

	public HolidayCalendarC() {
		super();
	}
	public void resetTransients() {
		super.resetTransients();
		oHolidays = null;
		holidayCache = null;
		cacheBeginDate = null;
		cacheEndDate = null;
	}
	protected BitSet defaultNonBusinessDays() {
	// Override this method to change the default non-business days (indices 5 and 6)
		BitSet bs = new BitSet(7);
		bs.set(5);
		bs.set(6);
		return bs;
	}
	public Collection getHolidays() {
		if (oHolidays == null) {
			// Wraps the persisted list once so that added holidays get this calendar as their
			// owner.
			oHolidays = new OwnedEntityCollectionC(this, (Collection) holidays.getValue());
		}
		return oHolidays;
	}
	public void setHolidays(Collection holidays) {
		getHolidays().clear();
		if (holidays != null) {
			getHolidays().addAll(holidays);
		}
		// Without this, a previously built cache would keep returning the old holidays.
		clearHolidayCache();
	}
/**
 * Return the collection of integers:
 * the day-of-week indices (0 through 6) of the bits on in nonBusinessDays.
 * @return java.util.Collection
 */
@Override
public Collection getNonBusinessDaysOfWeek() {
	BitSet bs = getNonBusinessDays();
	List nbd = new ArrayList();
	for (int i = 0; i < 7; i++) {
		if (bs.get(i)) {
			nbd.add(new Integer(i));
		}
	}
	return nbd;
}
/**
 * @param date com.galtaren.time.IdcDate
 * @return com.galtaren.time.IdcDate
 */
@Override
public IdcDate getBusinessDate(IdcDate date) {
	// Returns the date itself when it is a business day. It never ends if every day of the week is
	// non-business.
	while (! isBusinessDate(date)) {
		date = date.nextDate();
	}
	return date;
}
/**
 * @param date com.galtaren.time.IdcDate
 * @return com.galtaren.time.IdcDate
 */
@Override
public IdcDate getNextBusinessDate(IdcDate date) {
	date = date.nextDate();
	while (! isBusinessDate(date)) {
		date = date.nextDate();
	}
	return date;
}
/**
 * @param date com.galtaren.time.IdcDate
 * @return com.galtaren.time.IdcDate
 */
@Override
public IdcDate getPrevBusinessDate(IdcDate date) {
	date = date.previousDate();
	while (! isBusinessDate(date)) {
		date = date.previousDate();
	}
	return date;
}
protected void clearHolidayCache() {
	if (log.isInfoEnabled()) log.info("Clearing holiday cache for " + this);
	holidayCache = null;
}
protected IdcDate dateForIndexInHolidayCache(int anIndex) {
	return getHolidayCacheBeginDate().addDays(anIndex);
}
/**
 * @return BitSet
 */
protected BitSet getHolidayCache() {
    // Double-checked locking: the unsynchronised null check avoids the lock once the cache exists.
    if (holidayCache == null) {
        synchronized (getCacheSynch()) {
            if (holidayCache == null) {
                refreshHolidayCache();
            } 
        }
    }
	return holidayCache;
}
/**
 * @return IdcDate
 */
public IdcDate getHolidayCacheBeginDate() {
	if (cacheBeginDate == null) {
		// the cache begins on the last day of the begin year
		cacheBeginDate = DateTimeFactory.newDate(12, 31, getHolidayCacheBeginYear());
	}
	return cacheBeginDate;
}
/**
 * @return int
 */
public int getHolidayCacheBeginYear() {
	return holidayCacheBeginYear;
}
/**
 * @return IdcDate
 */
public IdcDate getHolidayCacheEndDate() {
	if (cacheEndDate == null) {
		cacheEndDate = DateTimeFactory.newDate(12, 31, getHolidayCacheEndYear());
	}
	return cacheEndDate;
}
/**
 * @return int
 */
public int getHolidayCacheEndYear() {
	return holidayCacheEndYear;
}
/**
 * @param beginYear int
 */
public void setHolidayCacheBeginYear(int beginYear) {
	clearHolidayCache();
	holidayCacheBeginYear = beginYear;
	cacheBeginDate = null;
}
/**
 * @param endYear int
 */
public void setHolidayCacheEndYear(int endYear) {
	clearHolidayCache();
	holidayCacheEndYear = endYear;
	cacheEndDate = null;
}
protected BitSet getNonBusinessDays() {
	if (nonBusinessDays == null) {
		nonBusinessDays = defaultNonBusinessDays();
	}
	return nonBusinessDays;
}

/**
 * Marks each weekly non-business day across the cache. Bit 0 is the cache's first day, so day d
 * falls at index d - cacheBeginDay in the first week. Each later pass starts where a week begins
 * at day index 0. Example: cacheBeginDay 1 with days {5,6} sets bits 4 and 5, then starts the next
 * week at index 6.
 */
private void setNonBusinessDaysInHolidayCache(BitSet holidayCache) {
	int[] nbdArray = getNonBusinessDaysIndices();
	if (nbdArray.length == 0) {
		return;
	}
	int nbdArraySize = nbdArray.length;
	int firstNBD = nbdArray[0];
	int lastNBD = nbdArray[nbdArraySize - 1];
	int daysPerWeek = 7;
	int remainingDaysOfWeek = daysPerWeek - 1 - lastNBD;
	int hcSize = holidayCache.size();
	int hcIndex = 0;
	int cacheBeginDay = getHolidayCacheBeginDate().dayOfWeek();
	if (cacheBeginDay <= firstNBD) {
		for (int i = 0; i < nbdArraySize; i++) {
			hcIndex = (nbdArray[i] - cacheBeginDay);
			holidayCache.set(hcIndex);
		}
		hcIndex = hcIndex + remainingDaysOfWeek + 1;
	} else {
		for (int j = 0; j < nbdArraySize; j++) {
			if (nbdArray[j] >= cacheBeginDay) {
				hcIndex = (nbdArray[j] - cacheBeginDay);
				holidayCache.set(hcIndex);
			}
		}
		// Here hcIndex becomes 7 - cacheBeginDay, the offset of the next week's day 0.
		hcIndex = daysPerWeek - 1 - cacheBeginDay + 1;
	}
	int bitIndex;
	while (hcIndex < hcSize) {
		for (int k = 0; k < nbdArraySize; k++) {
			bitIndex = hcIndex + nbdArray[k];
			if (bitIndex < hcSize) {
				holidayCache.set(bitIndex);
			}
		}
		// lastNBD + remainingDaysOfWeek + 1 always equals 7, so this advances exactly one week.
		hcIndex = hcIndex + lastNBD + remainingDaysOfWeek + 1;
	}
}
/**
 * Store designatedDays in nonBusinessDays.
 * @param designatedDays a Collection containing Integers 0 through 6
 */
@Override
public void setNonBusinessDaysOfWeek(Collection designatedDays) {
	nonBusinessDays = new BitSet(7);
	Iterator it = designatedDays.iterator();
	while (it.hasNext()) {
		int day = ((Integer) it.next()).intValue();
		if (day >= 0 && day <= 6) {
			nonBusinessDays.set(day);
		}
	}
	// An empty collection clears all non-business days, and the old cache is dropped as well.
	clearHolidayCache();
}
/**
 * @param beginDate com.galtaren.time.IdcDate
 * @param endDate com.galtaren.time.IdcDate
 * @return java.util.List
 */
@Override
public List getNonBusinessDates(IdcDate beginDate, IdcDate endDate) {
	List holidays = new ArrayList(16);
	if(beginDate == null || endDate == null)
		return holidays;
	// A bound outside the cache gives index -1; then each date is checked directly.
	if (indexOfDateInHolidayCache(beginDate) < 0 || indexOfDateInHolidayCache(endDate) < 0) {
		for (IdcDate date = beginDate; date.isEarlierThanOrEqualTo(endDate); date = date.nextDate()) {
			if (isHolidayDate(date)) {
				holidays.add(date);
			}
		}
		return holidays;
	}
	for (int i = indexOfDateInHolidayCache(beginDate); i <= indexOfDateInHolidayCache(endDate); i++) {
		if (getHolidayCache().get(i)) {
			holidays.add(dateForIndexInHolidayCache(i));
		}
	}
	return holidays;
}
/**
 * @return true if aDate is a holiday in this HolidayCalendar
 */
@Override
public boolean isHolidayDate(IdcDate aDate) {
	int index = indexOfDateInHolidayCache(aDate);
	return index < 0
		? isComputedHolidayDate(aDate)
		: getHolidayCache().get(index);
}
/**
 * @param aDate com.galtaren.time.IdcDate
 * @return true if aDate is not a holiday in this HolidayCalendar
 */
public boolean isBusinessDate(IdcDate aDate) {
	return ! isHolidayDate(aDate);
}
/**
 * @return integer index of date in holiday cache, or -1 if outside the cache
 * @param date com.galtaren.time.IdcDate
 */
protected int indexOfDateInHolidayCache(IdcDate date) {
	int index = date.asDays() - getHolidayCacheBeginDate().asDays();
	// The range check uses the BitSet's size, which can be larger than holidayCacheSize, so dates
	// shortly after the end year still index the cache.
	return (index >= 0 && index < getHolidayCache().size()) ? index : -1;
}
/**
 * Returns integer array corresponding to the bits which are 
 * turned on in nonBusinessDays.  Say bits 5 and 6 are on;
 * this method would return [5, 6].  Say bits 0, 5 and 6
 * are on.  This method returns [0, 5, 6].
 * @return int[]
 */
private int[] getNonBusinessDaysIndices() {
	BitSet nbd = getNonBusinessDays();
	int[] nbdArray = {-1, -1, -1, -1, -1, -1, -1};
	int arrayIndex = 0;
	// Indices above 6 would overflow the 7-slot array. setNonBusinessDaysOfWeek never sets them,
	// but setNonBusinessDaysBitSet does no such check.
	for (int i = 0; i < nbd.size(); i++) {
		if (nbd.get(i)) {
			nbdArray[arrayIndex] = i;
			arrayIndex++;
		}
	}	
	int[] newNBDArray = new int[arrayIndex];
	int k = 0; 
	for (int j = 0; j < nbdArray.length; j++) {
		if (nbdArray[j] >= 0) {
			newNBDArray[k] = nbdArray[j];
			k++;
		}
	}
	return newNBDArray;
}
public void setNonBusinessDaysBitSet(BitSet aBitSet) {
	nonBusinessDays = aBitSet;
	clearHolidayCache();
}
/**
 * @return int number of days in holiday cache
 */
private int holidayCacheSize() {
	return getHolidayCacheEndDate().asDays() - getHolidayCacheBeginDate().asDays() + 1;
}

protected void refreshHolidayCache() {
	if (log.isInfoEnabled()) log.info("Building holiday cache for " + this.toString());
	// The new cache is filled in a local first and published only after the weekly bits are
	// added.
	BitSet tempHolidayCache = new BitSet(holidayCacheSize());
	Iterator it = getHolidayDates(getHolidayCacheBeginDate(), getHolidayCacheEndDate()).iterator();
	while (it.hasNext()) {
		// This relies on cacheBeginDate having been set by the getHolidayCacheBeginDate call just
		// above.
		tempHolidayCache.set(
			((IdcDate) it.next()).asDays() - cacheBeginDate.asDays());
	}
	setNonBusinessDaysInHolidayCache(tempHolidayCache);
	holidayCache =  tempHolidayCache;
}
/**
 * @return true if date falls on a non-business day of the week or matches a holiday.
 */
protected boolean isComputedHolidayDate(IdcDate date) {
	Iterator it = getHolidays().iterator();
	boolean isHoliday = false;
	// The weekly non-business check runs first because it needs no scan of the holidays.
	if (getNonBusinessDays().get(date.dayOfWeek())) {
		isHoliday = true;
	} else {
		while (! isHoliday && it.hasNext()) {
			isHoliday = ((Holiday) it.next()).getDate().equals(date);
		}
	}
	return isHoliday;
}
/**
 * Answer a sorted List of the IdcDates of the holidays between beginDate and endDate, inclusive
 * @param beginDate com.galtaren.time.IdcDate
 * @param endDate com.galtaren.time.IdcDate
 * @return java.util.List
 */
@Override
public List getHolidayDates(IdcDate beginDate, IdcDate endDate) {
	Iterator it = getHolidays().iterator();
	ArrayList list = new ArrayList(16);
	Holiday holiday;
	while (it.hasNext()) {
		holiday = (Holiday) it.next();
		if (holiday.getDate().isLaterThanOrEqualTo(beginDate) && holiday.getDate().isEarlierThanOrEqualTo(endDate)) {
			list.add(holiday.getDate());
		}
	}
	Collections.sort(list);
	return list;
}
/**
 * @return true if hc is this calendar, or a collection that includes this calendar
 */
@Override
public boolean includes(HolidayCalendar hc) {
	if (hc instanceof HolidayCalendarCollection) {
		// Hands the check to the collection, which decides whether it contains this calendar.
		return hc.includes(this);
	} else {
		return hc == this;
	}
}
public void initTransients() {
	super.initTransients();
	getHolidays();
	// Forces the holiday cache to be built during initialisation instead of on the first query.
	isBusinessDate(DateTimeFactory.newDate());
}
}
