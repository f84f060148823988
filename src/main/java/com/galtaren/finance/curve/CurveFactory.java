/*
 * Creates curve points and point collections through one replaceable factory object. Each public
 * static method forwards to the matching protected instance method on the shared current factory,
 * which the static initializer sets to a plain CurveFactory. A subclass can override the protected
 * _new methods and install itself with setInstance, after which every static creation call returns
 * its objects. Most argument-taking variants first create an empty object and then fill it from
 * the arguments.
 */
package com.galtaren.finance.curve;

import com.galtaren.persistence.Entity;
import com.galtaren.time.DatePeriod;
import com.galtaren.util.Factory;

import java.util.Iterator;
import java.util.List;

public class CurveFactory extends Factory {
	/**
	 * Every static method reads this field, so replacing it changes what all later static calls
	 * return.
	 */
	protected static CurveFactory current = null;

	static {
		CurveFactory.current = new CurveFactory();
	}

	protected DateDoubleCurvePoint _newDateDoubleCurvePoint() {
		return new DateDoubleCurvePointC();
	}

	protected DateDoubleCurvePoint _newDateDoubleCurvePoint(
			int dateAsDays, double aValue, Entity anEntity) {
		// Goes back through the static entry point and so through the current factory, which means
		// an installed subclass's no-argument point is the one filled here; the period-point
		// variant below instead constructs its class directly.
		DateDoubleCurvePoint result = CurveFactory.newDateDoubleCurvePoint();
		result.setDateAsDays(dateAsDays);
		result.setValue(aValue);
		result.setEntity(anEntity);
		return result;
	}

	protected DateDoubleCurvePointCollection _newDateDoubleCurvePointCollection() {
		return new DateDoubleCurvePointCollectionC();
	}

	protected DatePeriodDoubleCurvePoint _newDatePeriodDoubleCurvePoint() {
		return new DatePeriodDoubleCurvePointC();
	}

	protected DatePeriodDoubleCurvePoint _newDatePeriodDoubleCurvePoint(
			DatePeriod datePeriod, double aValue, Entity entity) {
		DatePeriodDoubleCurvePoint point = new DatePeriodDoubleCurvePointC();
		point.setDatePeriod(datePeriod);
		point.setValue(aValue);
		point.setEntity(entity);
		return point;
	}

	protected DatePeriodDoubleCurvePointCollection _newDatePeriodDoubleCurvePointCollection() {
		return new DatePeriodDoubleCurvePointCollectionC();
	}

	protected DatePeriodDoubleCurvePointCollection _newDatePeriodDoubleCurvePointCollection(
			List dpDoublePoints) {
		// Each list element is cast to DatePeriodDoubleCurvePoint, so an element of any other type
		// throws ClassCastException, and a null list throws NullPointerException at iterator().
		DatePeriodDoubleCurvePointCollection pointCollection = _newDatePeriodDoubleCurvePointCollection();
		Iterator walker = dpDoublePoints.iterator();
		while (walker.hasNext()) {
			pointCollection.add((DatePeriodDoubleCurvePoint) walker.next());
		}
		return pointCollection;
	}

	public static DateDoubleCurvePoint newDateDoubleCurvePoint() {
		return CurveFactory.current._newDateDoubleCurvePoint();
	}

	public static DateDoubleCurvePoint newDateDoubleCurvePoint(
			int dateAsDays, double aValue, Entity anEntity) {
		return CurveFactory.current._newDateDoubleCurvePoint(dateAsDays,
				aValue, anEntity);
	}

	public static DateDoubleCurvePointCollection newDateDoubleCurvePointCollection() {
		return CurveFactory.current._newDateDoubleCurvePointCollection();
	}

	public static DatePeriodDoubleCurvePoint newDatePeriodDoubleCurvePoint() {
		return CurveFactory.current._newDatePeriodDoubleCurvePoint();
	}

	public static DatePeriodDoubleCurvePoint newDatePeriodDoubleCurvePoint(
			DatePeriod datePeriod, double aValue, Entity entity) {
		return CurveFactory.current._newDatePeriodDoubleCurvePoint(datePeriod,
				aValue, entity);
	}

	public static DatePeriodDoubleCurvePointCollection newDatePeriodDoubleCurvePointCollection() {
		return CurveFactory.current._newDatePeriodDoubleCurvePointCollection();
	}

	public static DatePeriodDoubleCurvePointCollection newDatePeriodDoubleCurvePointCollection(
			List dpDoublePoints) {
		return CurveFactory.current._newDatePeriodDoubleCurvePointCollection(dpDoublePoints);
	}

	/**
	 * Although this is an instance method, it replaces the shared static factory for every caller.
	 */
	protected void setInstance(CurveFactory factoryInstance) {
		CurveFactory.current = factoryInstance;
	}
}
