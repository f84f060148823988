/*
 * Stores date-to-value entries in a TreeMap ordered by DateOnlyComparatorC and serves them either
 * as map lookups or as two parallel arrays of day counts and values built from the map. The
 * mutating methods set a dirty flag, and the array getters rebuild both arrays while it is set.
 * For persistence, the map is expanded into DateDoubleCurvePoint entities through CurveFactory.
 * Initializing from such a vector clears the map and reloads it.
 */
package com.galtaren.finance.curve;

import com.galtaren.persistence.DependentC;
import com.galtaren.persistence.Entity;
import com.galtaren.time.DateOnlyComparatorC;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;

public class DateDoubleCurvePointCollectionC extends DependentC implements
		DateDoubleCurvePointCollection {

	/**
	 * Values are stored boxed as Double, and rebuildCache unboxes them.
	 */
	protected SortedMap points = new TreeMap(new DateOnlyComparatorC());

	private transient int[] datesAsDays;

	private transient double[] values;

	/**
	 * Starts true so that the first array request builds the arrays.
	 */
	private transient boolean isCacheDirty = true;

	public DateDoubleCurvePointCollectionC() {
	}

	public void addDateDoubleCurvePersistencePointsToVector(
			Vector resultVector, Entity anEntity) {
		// For example, entries day 100 → 1.5 and day 101 → 2.0 add two points, (100, 1.5,
		// anEntity) and (101, 2.0, anEntity), in date order.
		int[] datesAsDaysTemp = getDatesAsDays();
		double[] valuesTemp = getValues();
		for (int i = 0; i < datesAsDaysTemp.length; i++) {
			DateDoubleCurvePoint point = CurveFactory.newDateDoubleCurvePoint(
					datesAsDaysTemp[i], valuesTemp[i], anEntity);
			resultVector.addElement(point);
		}
	}

	protected Object basicPut(int dateAsDays, double value) {
		return basicPut(DateTimeFactory.newDate(dateAsDays), value);
	}

	protected Object basicPut(IdcDate date, double value) {
		// Returns the previous Double for an equal date, or null. It does not touch the dirty
		// flag, so its callers must set it.
		return getPoints().put(date, new Double(value));
	}

	public void clear() {
		setCacheDirty(true);
		getPoints().clear();
	}

	public boolean containsDate(IdcDate date) {
		return getPoints().containsKey(date);
	}

	public Object get(IdcDate date) {
		return getPoints().get(date);
	}

	public int[] getDatesAsDays() {
		if (isCacheDirty()) {
			rebuildCache();
		}
		return datesAsDays;
	}

	public IdcDate getFirstDate() {
		IdcDate firstDate = null;
		// Guards firstKey, which throws NoSuchElementException on an empty map, so an empty
		// collection yields null instead.
		if (! isEmpty()) {
			firstDate = (IdcDate) getPoints().firstKey();
		}
		return firstDate;
	}

	public IdcDate getFirstDateOnOrAfter(IdcDate date) {
		IdcDate firstDateOnOrAfter = null;
		// tailMap includes its key, so the date itself is part of the result
		SortedMap onOrAfterMap = getPoints().tailMap(date);
		if (! onOrAfterMap.isEmpty()) {
			firstDateOnOrAfter = (IdcDate) onOrAfterMap.firstKey();
		}
		return firstDateOnOrAfter;
	}

	public IdcDate getLastDate() {
		IdcDate lastDate = null;
		if (! isEmpty()) {
			lastDate = (IdcDate) getPoints().lastKey();
		}
		return lastDate;
	}

	public IdcDate getLastDateOnOrBefore(IdcDate date) {
		IdcDate lastDateOnOrBefore = null;
		// headMap excludes its key, so use the following day to include the date itself
		IdcDate successorDate = date.addDays(1);
		SortedMap onOrBeforeMap = getPoints().headMap(successorDate);
		if (! onOrBeforeMap.isEmpty()) {
			lastDateOnOrBefore = (IdcDate) onOrBeforeMap.lastKey();
		}
		return lastDateOnOrBefore;
	}

	public SortedMap getPoints() {
		return points;
	}

	public double[] getValues() {
		if (isCacheDirty()) {
			rebuildCache();
		}
		return values;
	}

	public void initializeFromVectorDateDoubleCurvePersistencePoints(
			Vector vectorOfPoints) {
		clear();
		// A later point with the same date overwrites an earlier one. The dirty flag is still set
		// from clear, so the arrays are rebuilt on the next read.
		for (int i = 0; i < vectorOfPoints.size(); i++) {
			DateDoubleCurvePoint point = (DateDoubleCurvePoint) (vectorOfPoints
					.elementAt(i));
			basicPut(point.getDateAsDays(),
					point.getValue());
		}
	}

	protected boolean isCacheDirty() {
		return isCacheDirty;
	}

	public boolean isEmpty() {
		return getPoints().isEmpty();
	}

	public Object put(IdcDate date, double value) {
		setCacheDirty(true);
		return basicPut(date, value);
	}

	protected void rebuildCache() {
		Map.Entry point;
		SortedMap points = getPoints();
		int numberOfPoints = points.size();
		datesAsDays = new int[numberOfPoints];
		values = new double[numberOfPoints];
		Set pointSet = points.entrySet();
		Iterator pointsIterator = pointSet.iterator();
		// The entry set iterates in key order, so index i of both arrays describes the same entry,
		// in ascending date order.
		for (int i = 0; i < numberOfPoints; i++) {
			point = (Map.Entry) pointsIterator.next();
			datesAsDays[i] = ((IdcDate) point.getKey()).asDays();
			values[i] = ((Double) point.getValue()).doubleValue();
		}
	}

	protected void setCacheDirty(boolean dirtyFlag) {
		isCacheDirty = dirtyFlag;
	}

	public int size() {
		return getPoints().size();
	}
}
