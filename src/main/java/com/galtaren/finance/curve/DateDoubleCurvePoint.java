/*
 * Persistable point pairing a date held as a day count with a double value and an optional related
 * entity.
 */
package com.galtaren.finance.curve;

import com.galtaren.persistence.Entity;

public interface DateDoubleCurvePoint extends Entity {

	public int getDateAsDays();

	public Entity getEntity();

	public double getValue();

	public void setDateAsDays(int aDateAsDays);

	public void setEntity(Entity anEntity);

	public void setValue(double aValue);
}
