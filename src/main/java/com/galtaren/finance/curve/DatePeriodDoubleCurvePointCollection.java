/*
 * Collection of curve points keyed by date period, with lookup by period, removal and retrieval of
 * all points.
 */
package com.galtaren.finance.curve;

import com.galtaren.persistence.Dependent;
import com.galtaren.time.DatePeriod;

import java.util.List;

public interface DatePeriodDoubleCurvePointCollection extends Dependent {

	public void add(DatePeriodDoubleCurvePoint newPoint);
	public void clear();
	public List getAllPoints();
	public Object getValue(DatePeriod datePeriod);
	public boolean isEmpty();
	public void remove(DatePeriodDoubleCurvePoint aPoint);
	public int size();
	
}
