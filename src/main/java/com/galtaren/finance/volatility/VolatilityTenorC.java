/*
 * Stores a volatility tenor's date period and its owning surface definition, the latter kept in an
 * EclipseLink value holder rather than a plain reference, so the surface getter and setter read
 * and write through the holder.
 */
package com.galtaren.finance.volatility;

import com.galtaren.persistence.EntityC;
import com.galtaren.time.DatePeriod;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 *
 * Represents a Volatility Tenor within a Volatility Surface.
 *
 */
public class VolatilityTenorC extends EntityC implements VolatilityTenor {
    
	DatePeriod tenorValue;
	/**
	 * Created non-null so the surface setter can store into it without any earlier setup.
	 */
	ValueHolderInterface volSurfaceDefinition = new ValueHolder();
	
	
    /**
     * {@inheritDoc}
     */
    public DatePeriod getDatePeriod (){
        return tenorValue;
    }
    
    /**
     * {@inheritDoc}
     */
    public VolatilitySurfaceDefinition getVolatilitySurfaceDefinition() {
        // The cast fails if the holder contains any other type.
        return (VolatilitySurfaceDefinition) volSurfaceDefinition.getValue();
    }
    
    /**
     * {@inheritDoc}
     */
    public void setDatePeriod(DatePeriod aDatePeriod){
        tenorValue = aDatePeriod;
    }
    
    
    /**
     * {@inheritDoc}
     */
    public void setVolatilitySurfaceDefinition(VolatilitySurfaceDefinition newVolatilitySurfaceDefinition) {
        volSurfaceDefinition.setValue(newVolatilitySurfaceDefinition);
    }
    
}
