/*
 * Keeps each point in a TreeMap under its own date period. Adding a point whose period is already
 * present replaces the earlier point, and removal goes by period alone.
 */
package com.galtaren.finance.curve;

import com.galtaren.persistence.DependentC;
import com.galtaren.time.DatePeriod;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class DatePeriodDoubleCurvePointCollectionC extends DependentC implements
		DatePeriodDoubleCurvePointCollection {

	/**
	 * Without a comparator, the DatePeriod keys must be Comparable.
	 */
	protected SortedMap points = new TreeMap();

	public DatePeriodDoubleCurvePointCollectionC() {
	}

	public void add(DatePeriodDoubleCurvePoint newPoint) {
		getPoints().put(newPoint.getDatePeriod(), newPoint);
	}

	public void clear() {
		getPoints().clear();
	}

	public List getAllPoints() {
		// Copies the points into a new list in period order, so changing the list leaves the map
		// untouched.
		return new ArrayList(getPoints().values());
	}

	protected SortedMap getPoints() {
		return points;
	}

	public Object getValue(DatePeriod datePeriod) {
		return getPoints().get(datePeriod);
	}

	public boolean isEmpty() {
		return getPoints().isEmpty();
	}

	public void remove(DatePeriodDoubleCurvePoint aPoint) {
		getPoints().remove(aPoint.getDatePeriod());
	}

	public int size() {
		return getPoints().size();
	}
}
