/*
 * Holds discount factors in a dense array with one slot per day from the first to the last point
 * date, so a lookup is just a subtraction and an index. getDiscountFactor returns zero, which
 * isExceptional recognises, for dates out of range and for in-range days that have no point.
 */
package com.galtaren.finance.zeroCurve;

import com.galtaren.finance.curve.DateDoubleCurvePointCollection;
import com.galtaren.time.IdcDate;

public class DiscountFactorCacheC
        implements DiscountFactorCache {
    static private final double EXCEPTIONAL_DISCOUNT_FACTOR = 0;
    static private final int DEFAULT_FIRST_INDEX_AS_DAYS = 0;
    /**
     * With first 0 and last -1 the range is empty, so isDateInRange rejects every date until build
     * runs.
     */
    static private final int DEFAULT_LAST_INDEX_AS_DAYS = -1;

    private double[] cache = new double[0];
    private int firstIndexAsDays = DEFAULT_FIRST_INDEX_AS_DAYS;
    private int lastIndexAsDays = DEFAULT_LAST_INDEX_AS_DAYS;

public DiscountFactorCacheC() {
	super();
}
public void addDiscountFactor(IdcDate aDate,
                              double discountFactor) {
	// A date outside the built range is ignored; the array is never grown.
	int dateAsDays = aDate.asDays();
	if (isDateInRange(dateAsDays)) {
		cache[dateAsDays - getFirstIndexAsDays()] = discountFactor;
	}
}
public void build(DateDoubleCurvePointCollection discountFactorPoints) {
	if (discountFactorPoints.isEmpty()) {
		clear();
 	}
	else {
		// The first and last entries are taken as the range ends, so the dates must be in
		// ascending order. Example: points on days 100 and 103 give a 4-slot array, and days 101
		// and 102 stay 0.0.
		int[] discountFactorPointsDatesAsDays = discountFactorPoints.getDatesAsDays();
		double[] discountFactorPointsValues = discountFactorPoints.getValues();
		int numberOfPoints = discountFactorPointsDatesAsDays.length;
		int firstDays = discountFactorPointsDatesAsDays[0];
		int lastDays = discountFactorPointsDatesAsDays[numberOfPoints - 1];
		setFirstIndexAsDays(firstDays);
		setLastIndexAsDays(lastDays);
		// One slot per day from the first to the last point
		double[] discountFactorCache = new double[lastDays - firstDays + 1];
		for(int i=0; i < numberOfPoints; i++) {
			discountFactorCache[discountFactorPointsDatesAsDays[i] - firstDays] = discountFactorPointsValues[i];
		}
		setCache(discountFactorCache);
	}
}
public void clear() {
	setCache(new double[0]);
	firstIndexAsDays = DEFAULT_FIRST_INDEX_AS_DAYS;
	lastIndexAsDays = DEFAULT_LAST_INDEX_AS_DAYS;
}
protected double[] getCache() {
	return cache;
}
public double getDiscountFactor(IdcDate aDate) {
	double discountFactor = EXCEPTIONAL_DISCOUNT_FACTOR;
	int dateAsDays = aDate.asDays();
	// Index is the day offset from the first point, e.g. day 101 after a build from days 100 to
	// 103 reads slot 1.
	if (isDateInRange(dateAsDays)) discountFactor = getCache()[dateAsDays - getFirstIndexAsDays()];
	return discountFactor;
}
protected int getFirstIndexAsDays() {
	return firstIndexAsDays;
}
protected int getLastIndexAsDays() {
	return lastIndexAsDays;
}
protected boolean isDateInRange(int aDaysDate) {
	return getFirstIndexAsDays() <= aDaysDate && aDaysDate <= getLastIndexAsDays();
}

/**
 * Exact comparison with zero, so unfilled days and out-of-range dates both count as exceptional.
 */
public boolean isExceptional(double aNumber) {
	return aNumber == EXCEPTIONAL_DISCOUNT_FACTOR;
}
protected void setCache(double[] newCache) {
	cache = newCache;
}
protected void setFirstIndexAsDays(int days) {
	firstIndexAsDays = days;
}
protected void setLastIndexAsDays(int days) {
	lastIndexAsDays = days;
}
}
