package com.galtaren.finance.volatility;

import com.galtaren.persistence.Entity;
import com.galtaren.persistence.EntityC;
import com.galtaren.time.DatePeriod;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * The owning entity is held in a value holder, which starts empty, so getEntity returns null until
 * setEntity is called.
 */
public class VolatilityCorrectionPointC extends EntityC implements VolatilityCorrectionPoint {

    protected DatePeriod tenor;
    protected double strikeCorrection;
    protected double volCorrection;
    protected ValueHolderInterface entity = new ValueHolder();

/**
 * Creates a new VolatilityCorrectionPointC.
 */
public VolatilityCorrectionPointC() {
	super();
}                                          

/**
 * Resets the transient state, including that of the tenor.
 */
public void resetTransients() {
	super.resetTransients();
    // The tenor may be null, for example on a point that has not been set up yet, so it is checked
    // before the call.
    if (tenor != null) {
	    tenor.resetTransients();
    }
}

 /**
  * Gets the owning entity.
  * @return Entity
  */
public Entity getEntity() {
 	 return (Entity) entity.getValue();
}  

/**
 * Gets the StrikeCorrection.
 * @return double
 */
public double getStrikeCorrection() {
	return strikeCorrection;
}

/**
 * Gets the tenor.
 * @return com.galtaren.time.DatePeriod
 */
public DatePeriod getTenor() {
	return tenor;
}                                                 

/**
 * Accessor function for instance variable 'VolatilityCorrection'
 */
public double getVolatilityCorrection() {
	return volCorrection;
}

/**
 * Sets the owning entity.
 * @param anEntity Entity
 */
public void setEntity(Entity anEntity) {
	 entity.setValue(anEntity);
}  
   
/**
 * Sets the StrikeCorrection.
 * @param strikeCorrectionValue double
 */
public void setStrikeCorrection(double strikeCorrectionValue) {
	strikeCorrection = strikeCorrectionValue;
}

/**
 * Sets the Tenor.
 */
public void setTenor(DatePeriod newTenor) {
	tenor = newTenor;
}
/**
 * Mutator function for instance variable 'VolatilityCorrection'
 */
public void setVolatilityCorrection(double VolatilityCorrection) {
	volCorrection = VolatilityCorrection;
}
}
