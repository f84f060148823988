package com.galtaren.finance.volatility;

import com.galtaren.finance.dayCount.DayCount;
import com.galtaren.persistence.DependentC;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * The day count sits in a value holder for persistence indirection; the volatility is a plain
 * double.
 */
public class VolatilityRateC
	extends DependentC
	implements VolatilityRate
{
    private ValueHolderInterface dayCount;	
    private double volatility;

    /**
	 * VolatilityRateC constructor.
	 */
	public VolatilityRateC()
	{
		super();
        // The holder must exist before any setter runs, because setDayCount writes through it.
        dayCount = new ValueHolder();
        volatility = 0.0;
	}
    
	/**
	 * VolatilityRateC constructor.
	 */
	public VolatilityRateC( DayCount dayCount, double volatility )
	{
		// Calls the no-argument constructor first so the day count holder is ready before the
		// setters are used.
		this();

        setDayCount( dayCount );
        setVolatility( volatility );
       
	}

    /**
     * Gets the day count basis for the volatility rate.
     * @return com.galtaren.finance.dayCount.DayCount
     */
    public DayCount getDayCount()
    {
        return (DayCount)dayCount.getValue();
    }
    
    /**
     * Gets the volatility rate.
     * @return double volatility.
     */
    public double getVolatility()
    {
        return volatility;
    }
    
    /**
     * Sets the day count basis for the volatility rate.
     * @param aDayCount com.galtaren.finance.dayCount.DayCount
     */
    public void setDayCount( DayCount aDayCount )
    {
        dayCount.setValue( aDayCount );
    }
    
    /**
     * Sets the volatility rate.
     * @param volatility double
     */
    public void setVolatility( double volatility )
    {
        this.volatility = volatility;
    }
}
