/*
 * Holds one dated value in plain fields and keeps the related entity inside an EclipseLink value
 * holder, which the entity getter and setter unwrap and fill.
 */
package com.galtaren.finance.curve;

import com.galtaren.persistence.Entity;
import com.galtaren.persistence.EntityC;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class DateDoubleCurvePointC extends EntityC implements
		DateDoubleCurvePoint {

	protected int dateAsDays;

	protected double value;

	protected ValueHolderInterface entityHolder;

	/**
	 * Installs an empty holder so that getEntity and setEntity work on a new point; getEntity
	 * returns null until an entity is set.
	 */
	public DateDoubleCurvePointC() {
		setEntityHolder(new ValueHolder());
	}

	public int getDateAsDays() {
		return dateAsDays;
	}

	public Entity getEntity() {
		return (Entity) getEntityHolder().getValue();
	}

	public ValueHolderInterface getEntityHolder() {
		return entityHolder;
	}

	public double getValue() {
		return value;
	}

	public void setDateAsDays(int aDateAsDays) {
		dateAsDays = aDateAsDays;
	}

	public void setEntity(Entity anEntity) {
		getEntityHolder().setValue(anEntity);
	}

	public void setEntityHolder(ValueHolderInterface aHolder) {
		entityHolder = aHolder;
	}

	public void setValue(double aValue) {
		value = aValue;
	}
}
