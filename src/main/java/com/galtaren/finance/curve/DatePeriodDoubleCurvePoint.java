package com.galtaren.finance.curve;

import com.galtaren.persistence.Entity;
import com.galtaren.time.DatePeriod;

/**
 * One value keyed by a date period, optionally qualified by an entity.
 */
public interface DatePeriodDoubleCurvePoint extends Entity {

	/**
	 * Return the key of this data point.
	 */
	public DatePeriod getDatePeriod();

	/**
	 * Return the dependent entity for which this point's data is qualifying.  This may
	 * be null.
	 */
	public Entity getEntity();

	/**
	 * Return the data field of this point.
	 */
	public double getValue();

	/**
	 * Set the datePeriod that identifies this point.
	 */
	public void setDatePeriod(DatePeriod period);

	/**
	 * Set the dependent entity for which this point's data is qualifying.
	 */
	public void setEntity(Entity anEntity);

	/**
	 * Set the data field of this point.
	 */
	public void setValue(double aValue);
}
