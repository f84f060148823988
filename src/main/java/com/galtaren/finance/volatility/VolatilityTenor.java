/*
 * Names one tenor of a volatility surface as a date period, tied to the surface definition whose
 * default tenors include it.
 */
package com.galtaren.finance.volatility;

import com.galtaren.persistence.Entity;
import com.galtaren.time.DatePeriod;

public interface VolatilityTenor
	extends Entity
{
    DatePeriod
    getDatePeriod();

    VolatilitySurfaceDefinition
    getVolatilitySurfaceDefinition();

    void
    setDatePeriod( DatePeriod datePeriod );

    void
    setVolatilitySurfaceDefinition( VolatilitySurfaceDefinition volSurfaceDefinition );
}
