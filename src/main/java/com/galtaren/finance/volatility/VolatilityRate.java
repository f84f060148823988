package com.galtaren.finance.volatility;

import com.galtaren.finance.dayCount.DayCount;
import com.galtaren.persistence.Dependent;

/**
 * A volatility figure together with the day count basis it is quoted on.
 */
public interface VolatilityRate
    extends Dependent
{
    /**
     * Gets the day count basis for the volatility rate.
     * @return com.galtaren.finance.dayCount.DayCount
     */
    DayCount getDayCount();

    /**
     * Gets the volatility rate.
     * @return double volatility.
     */
    double getVolatility();

    /**
     * Sets the day count basis for the volatility rate.
     * @param aDayCount com.galtaren.finance.dayCount.DayCount
     */
    void setDayCount( DayCount aDayCount );

    /**
     * Sets the volatility rate.
     * @param volatility double
     */
    void setVolatility( double volatility );
}
