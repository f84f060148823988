package com.galtaren.finance.curve;

import com.galtaren.persistence.Entity;
import com.galtaren.persistence.EntityC;
import com.galtaren.time.DatePeriod;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * The entity reference sits behind a ValueHolder for indirect loading by the persistence layer.
 */
public class DatePeriodDoubleCurvePointC extends EntityC implements DatePeriodDoubleCurvePoint {
	protected DatePeriod datePeriod;
	protected double value;
	protected ValueHolderInterface entity;
	
	public DatePeriodDoubleCurvePointC() {
		// Created up front so setEntity and getEntity never meet a null holder.
		entity = new ValueHolder();
	}
	/**
	 * Return the key of this data point.
	 */
	public DatePeriod getDatePeriod() {
		// Collections of these points use this period as the map key, so changing it on a point
		// already stored makes it unreachable by lookup.
		return datePeriod;
	}
	
	/**
	 * Return the dependent entity for which this point's data is qualifying.  This may
	 * be null.
	 */
	public Entity getEntity() {
		return (Entity) entity.getValue();
	}

	/**
	 * Return the data field of this point.
	 */
	public double getValue() {
		return value;
	}
	
	/**
	 * Set the datePeriod that identifies this point.
	 */
	public void setDatePeriod(DatePeriod period) {
		this.datePeriod = period;
	}

	/**
	 * Set the dependent entity for which this point's data is qualifying.
	 */
	public void setEntity(Entity anEntity) {
		entity.setValue(anEntity);
	}
	
	/**
	 * Set the data field of this point.
	 */
	public void setValue(double aValue) {
		this.value = aValue;
	}
}
