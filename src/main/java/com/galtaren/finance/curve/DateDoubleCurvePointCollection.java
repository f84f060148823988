/*
 * Collection of doubles keyed by date, readable through sorted date lookups or as parallel arrays
 * of day counts and values, and convertible to and from vectors of DateDoubleCurvePoint entities
 * for persistence.
 */
package com.galtaren.finance.curve;

import com.galtaren.persistence.Dependent;
import com.galtaren.persistence.Entity;
import com.galtaren.time.IdcDate;

import java.util.SortedMap;
import java.util.Vector;

public interface DateDoubleCurvePointCollection extends Dependent {

	/**
	 * Appends one point per date, each linked to anEntity; the initialize method reads such a
	 * vector back.
	 */
	public void addDateDoubleCurvePersistencePointsToVector(
			Vector aVector, Entity anEntity);

	public void clear();

	public boolean containsDate(IdcDate date);

	public Object get(IdcDate aDate);

	public int[] getDatesAsDays();

	public IdcDate getFirstDate();

	public IdcDate getFirstDateOnOrAfter(IdcDate date);

	public IdcDate getLastDate();

	public IdcDate getLastDateOnOrBefore(IdcDate date);

	public SortedMap getPoints();

	public double[] getValues();

	public void initializeFromVectorDateDoubleCurvePersistencePoints(
			Vector vectorOfPoints);

	public boolean isEmpty();

	public Object put(IdcDate date, double value);

	public int size();
}
