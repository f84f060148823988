package com.galtaren.finance.volatility;

import com.galtaren.persistence.Entity;
import com.galtaren.time.DatePeriod;

/**
 * Within one surface, a point is identified by its tenor and strike correction, compared with
 * exact equality.
 */
public interface VolatilityCorrectionPoint extends Entity {
/**
 * Gets the owning entity.
 * @return com.galtaren.persistence.Entity
 */
public Entity getEntity();
/**
 * Gets the StrikeCorrection.
 * @return double
 */
public double getStrikeCorrection();
/**
 * Gets the tenor.
 * @return com.galtaren.time.DatePeriod
 */
public DatePeriod getTenor();
/**
 * Accessor function for instance variable 'VolatilityCorrection'
 */
public double getVolatilityCorrection();
/**
 * Sets the owning entity.
 * @param anEntity com.galtaren.persistence.Entity
 */
public void setEntity(Entity anEntity);
/**
 * Sets the StrikeCorrection.
 * @param strikeCorrectionValue double
 */
public void setStrikeCorrection(double strikeCorrectionValue);
/**
 * Sets the Tenor.
 */
public void setTenor(DatePeriod newTenor);
/**
 * Mutator function for instance variable 'VolatilityCorrection'
 */
public void setVolatilityCorrection(double VolatilityCorrection);
}
